/*
 * List adapter for the download-management screen, binding each AppInfo in the list to a row with
 * icon, name, progress bar, size text, speed text and an action button. A tap on the action button
 * goes to the listener from setOnButtonClickListener, so that must be set before any row is
 * tapped. The delete icon opens a confirmation dialog. Confirming deletes the saved apk, cancels
 * and forgets the download, sends a local broadcast carrying the AppInfo, then removes the row and
 * refreshes the list.
 */
package com.solrotro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.downloadlibrary.DownloadManager;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.service.DownloadService;
import com.solrotro.utils.Utils;
import com.solrotro.view.Normal_AlertDialog;
import com.solrotro.yuliang.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载管理界面的数据适配器
 */
public class XiaZaiGuanLiAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so removals made by the delete dialog also change the
     * caller's list.
     */
    private ArrayList<AppInfo> mList;
    private OnButtonClickListener mListener;
    private Activity context;
    /**
     * Action of the local broadcast sent after a row is deleted; receivers read the removed
     * AppInfo under EXTRA_DELETE_APP_INFO.
     */
    public static final String ACTION_BROAD_CAST_FROM_XIAZAIGUANLI = "action_deletedownload_broad_cast";
    public static final String EXTRA_DELETE_APP_INFO = "extra_delete_app_info";
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers in this app's process get
     * them.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    //构造函数
    public XiaZaiGuanLiAdapter(Activity context, ArrayList<AppInfo> list) {
        this.context = context;
        mList = list;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    //定义按钮点击接口对象
    public void setOnButtonClickListener(OnButtonClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since the row count is read from it directly.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its views in a ViewHolder tag only for new views; recycled
        // rows reuse the cached views, avoiding repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xiazaiguanli, parent, false);
            holder = new ViewHolder();
            holder.xiazai_icon = (ImageView) convertView.findViewById(R.id.xiazai_icon);
            holder.xiazai_name = (TextView) convertView.findViewById(R.id.xiazai_name);
            holder.xiazaijingdu = (TextView) convertView.findViewById(R.id.xiazaijingdu);
            holder.xiazaisudu = (TextView) convertView.findViewById(R.id.xiazaisudu);
            holder.xiazai_progressbar = (ProgressBar) convertView.findViewById(R.id.xiazai_progressbar);
            holder.xiazai_anzhuang = (TextView) convertView.findViewById(R.id.xiazai_anzhuang);
            holder.xiazai_delete = (ImageView) convertView.findViewById(R.id.xiazai_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        showText(mList.get(position), holder.xiazai_anzhuang, holder.xiazaisudu);
        // Glide shows the logo while loading and again if the image fails.
        Glide.with(context).load(mList.get(position).getImage())
                .placeholder(R.drawable.image_logo)
                .error(R.drawable.image_logo).into(holder.xiazai_icon);
        holder.xiazai_name.setText(mList.get(position).getName());
        holder.xiazai_progressbar.setProgress(mList.get(position).getProgress());
        String downloadPerSize = mList.get(position).getDownloadPerSize();
        // With no size string, the row shows none, not the size a recycled view last showed.
        if (!TextUtils.isEmpty(downloadPerSize)) {
            holder.xiazaijingdu.setText(downloadPerSize);
        } else {
            holder.xiazaijingdu.setText("");
        }
        // Listeners are set again on every bind so that a recycled row reports its current
        // position, not the one it was first made for.
        holder.xiazai_anzhuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClick(v, position, mList.get(position));
            }
        });
        holder.xiazai_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(context, R.style.dialog_guess, "确认要移除下载任务吗?");
                // Outside taps do not close the dialog, so only the remove or cancel buttons
                // dismiss it.
                normal_alertDialog.setCanceledOnTouchOutside(false);
                normal_alertDialog.setPositiveButton("移除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The apk path is built from the app name; for example, name "Foo" deletes
                        // SAVE_PATH/Foo.apk.
                        Utils.deleteFile(new File(DownloadManager.SAVE_PATH, mList.get(position).getName() + ".apk"));
                        // Cancels the running download in the service, then drops the URL from the
                        // download log and from the manager.
                        DownloadService.intentCancel(context, mList.get(position).getUrl());
                        DownloadManager.getInstance().deleteAppInfoFromDownloadlog(mList.get(position).getUrl());
                        DownloadManager.getInstance().delete(mList.get(position).getUrl());
                        // Broadcasts before the list removal, while position still points at this
                        // AppInfo.
                        sendBroadCast(mList.get(position));
                        mList.remove(position);
                        // Redraws the list so the removed row disappears.
                        notifyDataSetChanged();
                        normal_alertDialog.dismiss();
                    }
                });
                normal_alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        normal_alertDialog.dismiss();
                    }
                });
                normal_alertDialog.show();
            }
        });
        return convertView;
    }


    public class ViewHolder {
        public TextView xiazaijingdu;
        public TextView xiazaisudu;
        public ProgressBar xiazai_progressbar;
        public TextView xiazai_anzhuang;
        public ImageView xiazai_delete;
        public ImageView xiazai_icon;
        public TextView xiazai_name;
    }

    /**
     * Sends a local broadcast whose extra holds the given AppInfo.
     */
    private void sendBroadCast(AppInfo app) {
        Intent deleteIntent = new Intent();
        deleteIntent.setAction(ACTION_BROAD_CAST_FROM_XIAZAIGUANLI);
        deleteIntent.putExtra(EXTRA_DELETE_APP_INFO, app);
        mLocalBroadcastManager.sendBroadcast(deleteIntent);
    }

    /**
     * Both labels come from the AppInfo, which picks them from its own state.
     */
    private void showText(AppInfo appInfo, TextView button, TextView textView) {
        button.setText(appInfo.showXiaZaiGuanLiButtonText());
        textView.setText(appInfo.showXiaZaiGuanLiJinDuText());
    }
}
