/*
 * List adapter for related games, binding each Tuijianyouxi to a row with icon, name, formatted
 * file size and a download button. The button label comes from the AppInfo stored in mAppInfos
 * under the game's download URL, so setAppInfo must hold an entry for each shown game. setAppInfo
 * does not refresh the list; the caller has to call notifyDataSetChanged. A tap runs the Wi-Fi and
 * SD card checks and passes the AppInfo to the registered listener. A long press opens the
 * download manager, and an icon tap opens the game's detail screen and closes the current one.
 */
package com.solrotro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.utils.Utils;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.XiazaiguanliActivity;
import com.solrotro.yuliang.YouxixiangqingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XiangguanyouxiAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<Tuijianyouxi> tuijianyouxiList;
    RemoteViews view = null;
    /**
     * Keyed by download URL, which is how getView and click handlers find a game's AppInfo.
     */
    private HashMap<String, AppInfo> mAppInfos = new HashMap<>();
    private OnButtonClickListener mListener;
    /**
     * Holds the holder of the row bound last; getView reassigns it on every call.
     */
    private ViewHolder viewHolder = null;
    File savDir;

    public XiangguanyouxiAdapter(Context context, ArrayList<Tuijianyouxi> tuijianyouxiList) {
        this.context = context;
        this.tuijianyouxiList = tuijianyouxiList;
    }

    /**
     * 更新下载列表
     */
    public void setAppInfo(Map<String, AppInfo> appInfos) {
        // Replaces the whole map rather than merging, so entries missing from the new map are
        // dropped.
        mAppInfos.clear();
        mAppInfos.putAll(appInfos);
    }

    //定义按钮点击接口对象
    public void setOnItemClickListener(OnButtonClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        return tuijianyouxiList.size();
    }

    @Override
    public Object getItem(int position) {
        return tuijianyouxiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xiangqinggrild, parent, false);
            viewHolder.icon = (RoundCornerImageView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sizi = (TextView) convertView.findViewById(R.id.sizi);
            viewHolder.xiazai = (TextView) convertView.findViewById(R.id.xiangguanyouxi_xiazai_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The lookup uses the game's download URL as the key into mAppInfos.
        showButtonText(mAppInfos.get(tuijianyouxiList.get(position).getApplication().getDownloadUrl()), viewHolder.xiazai);

        viewHolder.xiazai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.checkWifi(context);
                Utils.checkSDCard(context);
                // The AppInfo is looked up again at tap time, so the listener gets the entry from
                // the latest setAppInfo call.
                mListener.onButtonClick(v, position, mAppInfos.get(tuijianyouxiList.get(position).getApplication().getDownloadUrl()));
            }
        });

        viewHolder.xiazai.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(context, XiazaiguanliActivity.class);
                context.startActivity(intent);
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        });
        Glide.with(context).load(tuijianyouxiList.get(position).getIcon())
                .placeholder(R.drawable.image_logo)
                .error(R.drawable.image_logo).into(viewHolder.icon);
        viewHolder.name.setText(tuijianyouxiList.get(position).getName().toString());


        // The size string is parsed as a float and cut down to whole bytes before formatting; for
        // example "1536.7" is formatted as 1536 bytes.
        String appSize = Formatter.formatFileSize(context, (long) Float.parseFloat(tuijianyouxiList.get(position).getApplication().getFilesize()));
        viewHolder.sizi.setText(appSize);
        //跳转详情页面
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity to finish it, so the adapter must be built with an
                // Activity.
                Intent intent = new Intent(context, YouxixiangqingActivity.class);
                intent.putExtra("packageName", tuijianyouxiList.get(position).getPackageName());
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });

        return convertView;
    }

    private void showButtonText(AppInfo appInfo, TextView button) {
        // The status value picks the label; status 3 shows the progress, so progress 42 gives
        // "42%".
        switch (appInfo.getStatus()) {
            case 0:
            case 2:
            case 5:
                button.setText("下载");
                break;
            case 1:
                button.setText("0%");
                break;
            case 3:
                button.setText(appInfo.getProgress() + "%");
                break;
            case 4:
                button.setText("继续");
                break;
            case 6:
                button.setText("安装");
                break;
            case 7:
                button.setText("打开");
                break;
            // Other status values leave whatever text the recycled view already had.
            default:
                break;
        }
    }

    public class ViewHolder {
        public RoundCornerImageView icon;
        public TextView name;
        public TextView sizi;
        public TextView xiazai;
    }
}
