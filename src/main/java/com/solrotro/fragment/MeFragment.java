/*
 * The "me" tab: it shows a logged-in or logged-out header according to the stored userId, routes
 * taps on its rows to other activities, and may show a promotional popup. When logged in, it posts
 * two requests, one for the user's interest tags and one for the score, and each callback writes
 * straight into the views. The count flag records that the user left for login, account or
 * settings, so the next onResume re-reads the login state. canShow is true only between onResume
 * and onPause and guards the popup that getPopData schedules with a random delay.
 */
package com.solrotro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.bean.Score;
import com.solrotro.utils.CustomImageView;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.XBitmap;
import com.solrotro.view.Normal_AlertDialog;
import com.solrotro.view.Pop_AlertDialog;
import com.solrotro.view.RevealLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第四个Tab
 */

public class MeFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * The view is kept across onCreateView calls, so the widgets, listeners and header state
     * survive when the pager recreates this fragment's view.
     */
    private View rootView;
    private RelativeLayout shangcheng;
    private RelativeLayout wodeshoucang;//我的收藏
    private RelativeLayout wodeyouxi;//我的游戏
    private RelativeLayout xiazaiguanli;//下载管理
    private RelativeLayout fuzhugongju;//辅助工具
    private RelativeLayout shezhi;//设置
    private RelativeLayout youxituijian;//游戏推荐
    private RelativeLayout jianyiyuhuikui;//建议与反馈
    private TextView name;//用户名
    private CustomImageView geren_pic;//个人头像
    private Intent intent;
    /**
     * Starts at 1 and is set to 2 whenever login, account management or settings is opened; it is
     * never set back, so after the first such trip every resume refreshes the header.
     */
    private int count=1;
    private LinearLayout isloginfalse;//未登录
    private LinearLayout islogin;//已登录
    private TextView nickname;//昵称
    private TextView zhanghaoxinxi;//账号信息
    private AlertDialog.Builder builder;
    private TextView tv_score;
    private Pop_AlertDialog pop_alertDialog01;
    private RelativeLayout rl_liangpiao;
    private RevealLayout rl_view;
    private TextView biaoqian;
    /**
     * Set true in onResume and false in onPause; the popup timer reads it on the UI thread just
     * before showing the dialog.
     */
    private boolean canShow=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.viewpager_main04, null);
        }
        // A View can have only one parent, so the cached view is detached from its previous
        // container before it is returned for reuse.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation. Because rootView is reused, it looks up the same widgets
        // again and rebinds the same listener to them.
        initView(view);
        MobclickAgent.onEvent(getActivity(),"me");
    }

    public void   initView(View view) {
        shangcheng = (RelativeLayout) view.findViewById(R.id.shangcheng);
        rl_liangpiao = (RelativeLayout) view.findViewById(R.id.rl_liangpiao);
        wodeshoucang = (RelativeLayout) view.findViewById(R.id.wodeshoucang);
        wodeyouxi = (RelativeLayout) view.findViewById(R.id.wodeyouxi);
        xiazaiguanli = (RelativeLayout) view.findViewById(R.id.xiazaiguanli);
        fuzhugongju = (RelativeLayout) view.findViewById(R.id.fuzhugongju);
        shezhi = (RelativeLayout) view.findViewById(R.id.shezhi);
        jianyiyuhuikui = (RelativeLayout) view.findViewById(R.id.jianyiyuhuikui);
        name = (TextView) view.findViewById(R.id.name);
        biaoqian = (TextView) view.findViewById(R.id.biaoqian);
        geren_pic=(CustomImageView)view.findViewById(R.id.geren_pic);
        islogin=(LinearLayout)view.findViewById(R.id.islogin);//登录成功的界面
        isloginfalse=(LinearLayout)view.findViewById(R.id.isloginfalse);//未登录的界面
        nickname=(TextView)view.findViewById(R.id.nickname);
        zhanghaoxinxi=(TextView)view.findViewById(R.id.zhanghaoxinxi);
        tv_score=(TextView)view.findViewById(R.id.tv_score);
        rl_view=(RevealLayout) view.findViewById(R.id.rl_view);

        rl_liangpiao.setOnClickListener(this);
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

        // Must come after the lookups above, because it writes to name, geren_pic, the two header
        // layouts and tv_score.
        initzhuangtai();//根据是否登陆显示不同的布局
    }

    @Override
    public void onResume() {
        super.onResume();
        canShow=true;
        // A popup is fetched on every resume, so each return to this tab can schedule another
        // delayed popup.
        getPopData();
        // Only after the user left for login, account or settings does the header re-read the
        // stored login state on return.
        if (count==2){
            initzhuangtai();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wodeshoucang://我的收藏
                if(islogin()){
                    Intent intent=new Intent(getActivity(),WodeshoucangActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    // When logged out, the user gets a dialog instead of the collection screen.
                    // Because touching outside does not close it, the user must choose either
                    // login or cancel.
                    final Normal_AlertDialog normal_alertDialog = new Normal_AlertDialog(getActivity(), R.style.dialog_guess, "登录后才能查看收藏哦~~");
                    normal_alertDialog.setCanceledOnTouchOutside(false);
                    normal_alertDialog.setPositiveButton("登陆", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(), LoginActivity.class);
                            // Started from the host activity with request code 1, so the result is
                            // delivered to that activity's onActivityResult.
                            getActivity().startActivityForResult(intent,1);
                            normal_alertDialog.dismiss();
                        }
                    });

                    normal_alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            normal_alertDialog.dismiss();
                        }
                    });
                    normal_alertDialog.show();
                }
                break;
            case R.id.rl_liangpiao:
                // Most row actions are posted with a 250 ms delay. The Handler is created on the
                // UI thread inside onClick, so the runnable also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("温馨提示");
                        builder.setMessage("粮票功能暂时未开通，敬请期待");
                        builder.create().show();
                    }
                }, 250);
                break;
            case R.id.zhanghaoxinxi:
                // Account info opens at once, without the delay or a login check.
                intent=new Intent(getActivity(), ZhanghaoguanliActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.shangcheng:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("温馨提示");
                        builder.setMessage("商城功能暂时未开通，敬请期待");
                        builder.create().show();
                    }
                }, 250);
                break;
            case R.id.wodeyouxi://我的游戏
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent=new Intent(getActivity(), YingYongGuanLiActivity.class);
                        getActivity().startActivity(intent);
                    }
                }, 250);
                break;
            case R.id.xiazaiguanli://下载管理
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent=new Intent(getActivity(), XiazaiguanliActivity.class);
                        getActivity().startActivity(intent);
                    }
                }, 250);
                break;
            case R.id.fuzhugongju://辅助工具
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent=new Intent(getActivity(), FuzhugongjuActivity.class);
                        getActivity().startActivity(intent);
                    }
                }, 250);
                break;
            case R.id.shezhi://设置个人信息
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent=new Intent(getActivity(), ShedingActivity.class);
                        getActivity().startActivity(intent);
                        // Set inside the delayed runnable, so count changes only after the
                        // settings screen has been started.
                        count=2;
                    }
                }, 250);
                break;
            case R.id.jianyiyuhuikui://意见与反馈
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent=new Intent(getActivity(),JianyiyuhuikuiActivity.class);
                        getActivity().startActivity(intent);
                    }
                }, 250);
                break;
            // This id falls through to the avatar case and shares its logic.
            case R.id.zhanghaoguanli_rea:
            case R.id.geren_pic:
                if(islogin()){
                    intent=new Intent(getActivity(), ZhanghaoguanliActivity.class);
                    getActivity().startActivity(intent);
                    // Both branches set count so the header refreshes on return, whether the user
                    // went to account management or to login.
                    count=2;
                }else{
                    Intent intent2=new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent2,1);
                    count=2;
                }
                break;
            case R.id.nickname:
                if(islogin()){
                    intent=new Intent(getActivity(), ZhanghaoguanliActivity.class);
                    getActivity().startActivity(intent);
                    count=2;
                }else{
                    Intent intent3=new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent3,1);
                    count=2;
                }
                break;
        }
    }


    /*用来判断是否有账号登录*/
    private boolean islogin() {
        // A stored userId that is empty or the literal text "null" means logged out; any other
        // value means logged in.
        if(getSharedPreferenceValue("userId").isEmpty()||getSharedPreferenceValue("userId").equals("")||getSharedPreferenceValue("userId").equals("null")){
            return false;
        }else{
            return true;
        }
    }
    /*根据登录状态显示对应的界面。*/
    private void initzhuangtai() {
        // When logged in, the stored nickname and avatar are shown, the header layouts are
        // swapped, and the tag and score requests are started.
        if(islogin()){
            name.setText(getSharedPreferenceValue("nickName"));
            String ico_url = getSharedPreferenceValue("profileImageUrl");
            XBitmap.displayImage(geren_pic,ico_url,getActivity());
            islogin.setVisibility(View.VISIBLE);
            isloginfalse.setVisibility(View.GONE);
            initbiaoqian();
            getScore();
            /**注册用户*/
            MobclickAgent.onProfileSignIn(getSharedPreferenceValue("userId"));

        }else{
            // When logged out, the stored avatar URL is still loaded, with image_logo shown while
            // it loads and if it fails.
            Glide.with(getActivity()).load(getSharedPreferenceValue("profileImageUrl"))
                    .placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(geren_pic);
            islogin.setVisibility(View.GONE);
            isloginfalse.setVisibility(View.VISIBLE);
            // The score label is reset, so a value from an earlier login does not stay on screen.
            tv_score.setText("粮票(0)");
        }
    }

    /*获取用户的兴趣*/
    private void initbiaoqian() {
        Map<String, String> maps = new HashMap<>();
        // The request body is the JSON form of a single ticket entry taken from shared
        // preferences.
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.appstore.example:8080/games/api/account/category/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The response can arrive after the fragment has detached; without an activity,
                // the toast and view updates are skipped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    // A code of "0" means success; any other code shows the server's message in a
                    // toast.
                    if (code.equals("0")){
                        String names = "";
                        // Each tag name is added with two trailing spaces, and the label is
                        // rewritten on every pass. For example, tags A and B end as "A  B
                        // 【标签管理】". An empty data array leaves the label unchanged.
                        for (int i=0;i<jsonObject.getJSONArray("data").length();i++){
                            names += jsonObject.getJSONArray("data").getJSONObject(i).getString("name")+"  ";
                            biaoqian.setText(names+"【标签管理】");
                        }
                    }else{
                        Toast.makeText(getActivity(),""+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    // Malformed JSON is only printed, and the views keep their previous content.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }

    public void getScore() {
        Map<String, String> maps = new HashMap<>();
        // Keyed by user_id. getScore also runs from onActivityResult when logged out, and then it
        // posts whatever userId is stored.
        maps.put("user_id", getSharedPreferenceValue("userId"));
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.appstore.example:8080/games/api/app/account/selectByUserId", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        JSONArray popInfoList = jsonObject.getJSONArray("data");
                        Gson gs = new Gson();
                        // Gson maps the data array to Score objects, and only the first one is
                        // shown. For example, a score of 35 gives "粮票(35)". An empty array keeps
                        // the current text.
                        ArrayList<Score> scoreList = gs.fromJson(popInfoList.toString(), new TypeToken<ArrayList<Score>>() {
                        }.getType());
                        if (!scoreList.isEmpty()) {
                            tv_score.setText("粮票(" + scoreList.get(0).score + ")");
                        }
                        // The avatar is reloaded from the stored URL only after a successful score
                        // response.
                        String ico_url = getSharedPreferenceValue("profileImageUrl");
                        XBitmap.displayImage(geren_pic,ico_url,getActivity());
                    } else {
                        Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request or result code, so the header reflects any
        // login that just happened.
        initzhuangtai();
        getScore();
    }

    /**
     * The dialog is built at once, but it is shown only after a random delay of 0, 1000 or 2000
     * ms, because nextInt(3) returns 0 to 2.
     */
    private void showPopup(final String popIconUrl, final String popTime) {
        pop_alertDialog01 = new Pop_AlertDialog(
                getActivity(), R.style.dialog_guess,
                popIconUrl);

        Random random = new Random();
        int second = random.nextInt(3) * 1000;

        final Timer pTimer = new Timer();
        pTimer.schedule(new TimerTask() {
            public void run() {
                // The Timer thread is cancelled on its only run, so it does not linger. The UI
                // work is then passed to the activity's UI thread, if the fragment is still
                // attached.
                pTimer.cancel();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // canShow is checked at display time, so a popup whose delay ends after
                        // onPause is dropped. The display count is saved only when the dialog is
                        // actually shown.
                        if (canShow) {
                            // The count is stored under the icon URL as its key, so each popup
                            // image keeps its own tally.
                            putSharedPreferenceValue(popIconUrl, popTime);
                            pop_alertDialog01.show();
                        }
                    }
                });
            }
        }, second);

    }

    private void getPopData() {
        // Only popups whose positionId equals the string "4" are candidates for this tab.
        int positionId = 4;

        HttpClient.postUrlencoded("http://api.appstore.example:8080/games/api/app/getPopup/list", "",
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);

                            JSONArray popInfoList = jsonObject.getJSONArray("data");
                            Gson gs = new Gson();
                            ArrayList<PopInfoBean> allPopInfoBeanList = gs
                                    .fromJson(
                                            popInfoList.toString(),
                                            new TypeToken<ArrayList<PopInfoBean>>() {
                                            }.getType());
                            // If there are no popups at all, or none with a matching position,
                            // nothing is scheduled.
                            if (allPopInfoBeanList == null
                                    || allPopInfoBeanList.size() < 1) {
                                return;
                            }

                            ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<PopInfoBean>();
                            for (int i = 0; i < allPopInfoBeanList.size(); i++) {
                                if (String.valueOf(positionId).equals(
                                        allPopInfoBeanList.get(i).positionId)) {
                                    localPopInfoBeanList
                                            .add(allPopInfoBeanList.get(i));
                                }
                            }

                            if (localPopInfoBeanList == null
                                    || localPopInfoBeanList.size() < 1) {
                                return;
                            }

                            // One matching popup is chosen at random, so with several candidates
                            // each resume may offer a different one.
                            Random random = new Random();
                            PopInfoBean popInfoBean = localPopInfoBeanList
                                    .get(random.nextInt(localPopInfoBeanList
                                            .size()));

                            String rule = popInfoBean.rule;
                            String popIconUrl = popInfoBean.icon;
                            String popTime = getSharedPreferenceValue(popIconUrl);
                            // An empty stored count means this icon has never been shown, so it is
                            // shown with the count "1".
                            if (popTime.equals("") || popTime.isEmpty()) {
                                showPopup(popIconUrl, "1");
                            } else {
                                // Otherwise the popup is shown only while the stored count is
                                // below rule, and the count is raised by one. For example, with
                                // rule "3", a stored "2" shows it and saves "3", and after that it
                                // is never shown again.
                                int intPopTime = Integer.parseInt(popTime);

                                int intRule = Integer.parseInt(rule);
                                if (intPopTime < intRule) {
                                    intPopTime++;
                                    String newopTime = intPopTime + "";
                                    showPopup(popIconUrl, newopTime);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including a missing data field or a non-numeric count
                            // or rule, is only printed and no popup appears.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops a popup whose timer is still pending from showing after the
        // fragment is paused.
        canShow=false;
    }
}
