/*
 * A feedback screen: the device posts text messages to a server and lists the messages already
 * sent, and both requests are keyed by MainActivity.DEVICE_ID. onCreate wires the views and loads
 * the list. onResume reloads the list and asks the server for popup entries. A successful send
 * clears the input and reloads the list. For popups, getPopData picks one entry, checks a per-icon
 * show counter kept in shared preferences against the entry's rule, and hands it to showPopup,
 * which shows a dialog after a random delay only if canShow is still true.
 */
package com.solrotro.yuliang;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.YijianyufankuiAdapter;
import com.solrotro.bean.Jianyiyufankui;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.view.Pop_AlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JianyiyuhuikuiActivity extends BaseActivity {
    private LinearLayout jianyiyufankuifinsh;
    private InputMethodManager imm;
    private LinearLayout ll_title;
    private RelativeLayout rl_actionbar;
    private ListView listview;
    EditText contetn_edit;
    private TextView fasong;
    YijianyufankuiAdapter yijianyufankuiAdapter;
    private List<Jianyiyufankui> list;
    private Pop_AlertDialog pop_alertDialog01;
    /**
     * Set true in onResume and false in onPause, and read on the UI thread when a delayed popup
     * fires, so it decides whether the screen is still in the foreground at that moment.
     */
    private boolean canShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jianyiyuhuikui);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        rl_actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
        listview = (ListView) findViewById(R.id.yijian_listview);
        contetn_edit = (EditText) findViewById(R.id.content_edit);
        fasong = (TextView) findViewById(R.id.fasong);
        jianyiyufankuifinsh = (LinearLayout) findViewById(R.id.jianyiyufankuifinsh);
        jianyiyufankuifinsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces is still
                // sent.
                if (contetn_edit.getText().toString().equals("")) {
                    Toast.makeText(JianyiyuhuikuiActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    fasongjianyi(contetn_edit.getText().toString());
                }

            }
        });
        // Resize mode shrinks the layout when the keyboard opens, so the input box and send button
        // stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        jianyiliebiao();
        // Touching the title bar closes the keyboard; returning true consumes the touch, so the
        // view's own touch handling does not run.
        ll_title.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionevent) {

                imm.hideSoftInputFromWindow(v
                        .getWindowToken(), 0);
                return true;
            }
        });
        listview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionevent) {

                // hideSoftInputFromWindow returns true only when this call actually hid the
                // keyboard, so the inner call runs only then; returning false lets the list still
                // scroll and take clicks.
                if (imm.hideSoftInputFromWindow(v
                        .getWindowToken(), 0)) {
                    imm.hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                }
                return false;
            }
        });

        rl_actionbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionevent) {

                if (imm.hideSoftInputFromWindow(v
                        .getWindowToken(), 0)) {
                    imm.hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        canShow = true;
        getPopData();
        jianyiliebiao();
    }

    /**
     * 意见反馈列表
     */
    private void jianyiliebiao() {
        // The request body is a JSON object holding only deviceId, sent through the form-encoded
        // post helper.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", MainActivity.DEVICE_ID);
        String json = JsonUtils.toJson(map);
        HttpClient.postUrlencoded("http://api.backend.example:8080/games/api/account/callback/list", json, new HttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Each load replaces the list and builds a new adapter. If "data" is missing,
                    // JSONException is caught below and the list already on screen stays
                    // unchanged.
                    list = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Jianyiyufankui>>() {
                    }.getType());
                    yijianyufankuiAdapter = new YijianyufankuiAdapter(JianyiyuhuikuiActivity.this, list);
                    listview.setAdapter(yijianyufankuiAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only goes to the base handler, and nothing is shown to the
                // user.
                super.onFailure(request, e);

            }
        });
    }

    /**
     * 发送意见
     */
    private void fasongjianyi(String message) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", MainActivity.DEVICE_ID);
        map.put("message", message);
        String json = JsonUtils.toJson(map);
        HttpClient.postUrlencoded("http://api.backend.example:8080/games/api/account/callback/send", json, new HttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The code is compared as a string; getString turns a numeric 0 into "0", so
                    // both forms count as success. The input is then cleared and the list reloaded
                    // so the new message appears.
                    if (jsonObject.getString("code").equals("0")) {
                        contetn_edit.setText("");
                        jianyiliebiao();
                    } else {
                        // Any other code shows the server's own message and keeps the typed text
                        // for another try.
                        Toast.makeText(JianyiyuhuikuiActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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

    /**
     * The dialog is built at once with the icon URL, but shown only after the delay. popTime is
     * the counter value saved when it is shown.
     */
    private void showPopup(final String popIconUrl, final String popTime) {
        pop_alertDialog01 = new Pop_AlertDialog(this, R.style.dialog_guess, popIconUrl);
        //随机延迟0-2秒后显示dialog
        Random r = new Random();
        // nextInt(3) returns 0, 1 or 2, so the delay is 0, 1000 or 2000 ms.
        int time = (r.nextInt(3)) * 1000;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Cancelling inside the task ends this one-shot Timer's background thread after
                // its single run.
                timer.cancel();
                // The dialog must be shown from the UI thread, but TimerTask runs on the Timer's
                // own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the timer fires, not when it is scheduled, so a popup due
                        // after onPause is dropped, and not counted.
                        if (canShow) {
                            // The counter is saved only when the dialog is really shown, so a
                            // skipped popup does not use up a show.
                            putSharedPreferenceValue(popIconUrl, popTime);
                            pop_alertDialog01.show();
                        }
                    }
                });
            }
        }, time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any popup whose timer fires after this point is dropped.
        canShow = false;
    }

    private void getPopData() {
        // The request sends an empty body; the server returns popup entries for all positions.
        HttpClient.postUrlencoded("http://api.backend.example:8080/games/api/app/getPopup/list", "", new HttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray popInfoList = jsonObject.getJSONArray("data");
                    ArrayList<PopInfoBean> allPopInfoBeanList = new Gson().fromJson(popInfoList.toString(),
                            new TypeToken<ArrayList<PopInfoBean>>() {}.getType());
                    if (allPopInfoBeanList != null && allPopInfoBeanList.size() >= 1) {
                        ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<PopInfoBean>();
                        for (int i = 0; i < allPopInfoBeanList.size(); i++) {
                            // Only entries with positionId "5" are kept. Calling equals on the
                            // literal handles a null positionId without throwing.
                            if ("5".equals(allPopInfoBeanList.get(i).positionId)) {
                                localPopInfoBeanList.add(allPopInfoBeanList.get(i));
                            }
                        }
                        if (localPopInfoBeanList != null && localPopInfoBeanList.size() >= 1) {
                            Random random = new Random();
                            // One matching entry is chosen at random on each resume.
                            PopInfoBean popInfoBean = localPopInfoBeanList.get(random.nextInt(localPopInfoBeanList.size()));
                            String rule = popInfoBean.rule;
                            String popIconUrl = popInfoBean.icon;
                            // The show count is stored per icon URL, so each different icon keeps
                            // its own count.
                            String popTime = getSharedPreferenceValue(popIconUrl);
                            // With no stored value, the icon has never been shown, so it is shown
                            // and its count starts at "1".
                            if (popTime.equals("") || popTime.isEmpty()) {
                                showPopup(popIconUrl, "1");
                            } else {
                                // Example with rule "3": the stored counts go "1", then "2", then
                                // "3". At "3", 3 < 3 fails, so the icon is shown three times at
                                // most.
                                int intPopTime = Integer.parseInt(popTime);
                                int intRule = Integer.parseInt(rule);
                                if (intPopTime < intRule) {
                                    String newopTime = "" + (intPopTime + 1);
                                    showPopup(popIconUrl, newopTime);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // This broad catch also covers Gson parse errors and NumberFormatException
                    // from a non-numeric rule or count, and in those cases no popup is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }
}
