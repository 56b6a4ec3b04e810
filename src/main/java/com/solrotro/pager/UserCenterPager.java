/*
 * Builds the user-centre page: initView inflates the layout and sends every clickable row to
 * onClick, which opens the matching activity. Login state is read from the shared-preference value
 * "nickName" through getSharedPreferenceValue. Favourites and the account page from the nickname
 * or avatar go through that check and fall back to the login screen or a login prompt.
 * initzhuangtai switches between the logged-in and logged-out panels, loads the avatar with Glide
 * and, when logged in, fetches the user's category tags with the stored ticket.
 */
package com.solrotro.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solrotro.utils.CustomImageView;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.yuliang.FuzhugongjuActivity;
import com.solrotro.yuliang.JianyiyuhuikuiActivity;
import com.solrotro.yuliang.LoginActivity;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.ShedingActivity;
import com.solrotro.yuliang.WodeshoucangActivity;
import com.solrotro.yuliang.XiazaiguanliActivity;
import com.solrotro.yuliang.YingYongGuanLiActivity;
import com.solrotro.yuliang.ZhanghaoguanliActivity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterPager extends BasePager implements View.OnClickListener {
    private RelativeLayout shangcheng, wodeyouxi, wodeshoucang, xiazaiguanli, fuzhugongju, shezhi;
    private RelativeLayout jianyiyuhuikui, youxituijian;
    private CustomImageView geren_pic;
    private TextView name, biaoqian, nickname, zhanghaoxinxi;
    private LinearLayout islogin, isloginfalse;
    /**
     * Most branches of onClick reuse this one Intent field; the favourites branch and the login
     * fallbacks use local intents instead.
     */
    private Intent intent;

    public UserCenterPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.viewpager_main04, null);
        shangcheng = (RelativeLayout) view.findViewById(R.id.shangcheng);
        wodeshoucang = (RelativeLayout) view.findViewById(R.id.wodeshoucang);
        wodeyouxi = (RelativeLayout) view.findViewById(R.id.wodeyouxi);
        xiazaiguanli = (RelativeLayout) view.findViewById(R.id.xiazaiguanli);
        fuzhugongju = (RelativeLayout) view.findViewById(R.id.fuzhugongju);
        shezhi = (RelativeLayout) view.findViewById(R.id.shezhi);
        jianyiyuhuikui = (RelativeLayout) view.findViewById(R.id.jianyiyuhuikui);
        name = (TextView) view.findViewById(R.id.name);
        biaoqian = (TextView) view.findViewById(R.id.biaoqian);
        geren_pic = (CustomImageView) view.findViewById(R.id.geren_pic);
        islogin = (LinearLayout) view.findViewById(R.id.islogin);
        isloginfalse = (LinearLayout) view.findViewById(R.id.isloginfalse);
        nickname = (TextView) view.findViewById(R.id.nickname);
        zhanghaoxinxi = (TextView) view.findViewById(R.id.zhanghaoxinxi);

        // Every listener set here is this pager, so the switch in onClick decides what each view
        // does.
        zhanghaoxinxi.setOnClickListener(this);
        wodeyouxi.setOnClickListener(this);
        xiazaiguanli.setOnClickListener(this);
        fuzhugongju.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        shangcheng.setOnClickListener(this);
        jianyiyuhuikui.setOnClickListener(this);
        wodeshoucang.setOnClickListener(this);
        isloginfalse.setOnClickListener(this);
        geren_pic.setOnClickListener(this);

        nickname.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids with no case fall to the empty default.
        switch (v.getId()) {
            // The account-info text opens account management without the login check that the
            // nickname and avatar path uses.
            case R.id.zhanghaoxinxi:
                intent = new Intent(context, ZhanghaoguanliActivity.class);
                context.startActivity(intent);


                break;
            case R.id.shangcheng://商城功能暂不开通，敬请期待
                // The shop entry only shows an informational dialog and never navigates.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("温馨提示");
                builder.setMessage("商城功能暂时未开通，敬请期待");
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.wodeyouxi://我的游戏
                intent = new Intent(context, YingYongGuanLiActivity.class);
                context.startActivity(intent);
                break;
            case R.id.wodeshoucang://我的收藏
                // Favourites need a login; otherwise a dialog offers a button that opens
                // LoginActivity and one that only dismisses.
                if (islogin()){
                    Intent intent = new Intent(context, WodeshoucangActivity.class);
				    context.startActivity(intent);
                }else {
                    new AlertDialog.Builder(context)
                            .setTitle("登录才可以收藏哦~~")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("去登陆", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent1 = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent1);
                                    // The dialog is dismissed after LoginActivity has been
                                    // started, so it is gone when the user returns.
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("暂不登录",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    }).show();

                }
                break;
            case R.id.xiazaiguanli://下载管理
                intent = new Intent(context, XiazaiguanliActivity.class);
                context.startActivity(intent);
                break;
            case R.id.fuzhugongju://辅助工具
                intent = new Intent(context, FuzhugongjuActivity.class);
                context.startActivity(intent);
                break;
            case R.id.shezhi://设置
                intent = new Intent(context, ShedingActivity.class);
                context.startActivity(intent);
                break;
            case R.id.jianyiyuhuikui://建议与反馈
                intent = new Intent(context, JianyiyuhuikuiActivity.class);
                context.startActivity(intent);
                break;
            case R.id.nickname:
            // Nickname, avatar and zhanghaoguanli_rea share one route: account management when
            // logged in, the login page otherwise.
            case R.id.geren_pic:
            case R.id.zhanghaoguanli_rea:
                //如果已经登陆
                if (islogin()) {
                    intent = new Intent(context, ZhanghaoguanliActivity.class);
                    context.startActivity(intent);
                } else {
                    //跳转到登陆页面
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    context.startActivity(intent1);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void initData() {
    }

    //判断是否已经登陆
    private boolean islogin() {
        boolean flage = false;
        // Logged in means nickName is non-empty and is not the literal text "null": "abc" gives
        // true, while "" and "null" give false.
        if (!getSharedPreferenceValue("nickName").isEmpty() && !getSharedPreferenceValue(
                "nickName").equals("") && !getSharedPreferenceValue("nickName").equals("null")) {
            flage = true;
        }
        return flage;
    }

    private void initzhuangtai() {
        if (islogin()) {
            name.setText(getSharedPreferenceValue("nickName"));
            // The stored avatar URL is loaded into the round image, with the logo shown while
            // loading and when loading fails.
            Glide.with(context).load(getSharedPreferenceValue("profileImageUrl")).
                    placeholder(R.drawable.image_logo).
                    error(R.drawable.image_logo).
                    into(geren_pic);
            islogin.setVisibility(View.VISIBLE);
            isloginfalse.setVisibility(View.GONE);
            // Tags are requested only in the logged-in branch, because the request needs the
            // stored ticket.
            initbiaoqian();
        } else {
            // The logged-out branch still loads whatever avatar URL is stored, falling back to the
            // logo, and shows the logged-out panel instead of the user details.
            Glide.with(context).load(getSharedPreferenceValue("profileImageUrl")).
                    placeholder(R.drawable.image_logo).
                    error(R.drawable.image_logo).
                    into(geren_pic);
            islogin.setVisibility(View.GONE);
            isloginfalse.setVisibility(View.VISIBLE);

        }
    }

    private void initbiaoqian(){
        Map<String, String>maps=new HashMap<>();
        // The stored ticket is the only parameter sent with the tag-list request.
        maps.put("ticket",getSharedPreferenceValue("ticket"));
        String jsons=JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.gamecenter.example:8080/ylgames/api/account/category/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    // Only code "0" fills the tags; any other code shows the server's message in a
                    // short toast and leaves the tag text unchanged.
                    if (code.equals("0")) {
                     String names = "";
                     for(int i=0;i<jsonObject.getJSONArray("data").length();i++){
                         // Each name is followed by two spaces and the text is rewritten on every
                         // pass, so names A and B end as "A  B  【标签管理】"; an empty array leaves the
                         // text as it was.
                         names += jsonObject.getJSONArray("data").getJSONObject(i).getString("name")+"  ";
                         biaoqian.setText(names+"【标签管理】");
                     }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply missing "code", "data" or a name field stops parsing here, and the
                    // tag text keeps whatever was already set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request goes only to the base handler; the tag text stays as it was.
                super.onFailure(request, e);
            }
        });

    }
}
