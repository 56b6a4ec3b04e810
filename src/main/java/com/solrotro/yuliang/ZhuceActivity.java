/*
 * Registers an account by phone number with an SMS code, a password typed twice and an agreement
 * checkbox. huoquyanzhengma and zhuce are public (View) handlers that fit a layout onClick.
 * huoquyanzhengma checks the number and requests a code, and only a success reply starts a
 * 60-second TimeCount that locks its button. zhuce checks the inputs and verifies the code, and
 * only then sends the register request. A successful registration stores the returned account
 * fields, closes LoginActivity's instance if one exists and finishes this screen.
 * dispatchTouchEvent hides the keyboard when a tap lands outside the focused EditText.
 */
package com.solrotro.yuliang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuceActivity extends BaseActivity {

    private EditText zhanghao;
    private EditText mima;
    private EditText querenmima;
    private EditText shoujihao;
    private EditText yanzhengma;
    private Button zhuce;
    private Button huoquyanzhengma;
    private ImageView zhucefinsh;
    /**
     * One timer is reused; each successful code request calls start() on it again.
     */
    private TimeCount time;
    private CheckBox shifoutongyi;
    private TextView tv_userRule_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuce);
        zhanghao = (EditText) findViewById(R.id.zhanghao);
        mima = (EditText) findViewById(R.id.mima);
        querenmima = (EditText) findViewById(R.id.querenmima);
        shoujihao = (EditText) findViewById(R.id.shoujihaoma);
        yanzhengma = (EditText) findViewById(R.id.duanxinyanzhengma);
        zhuce = (Button) findViewById(R.id.querenzhuce);
        huoquyanzhengma = (Button) findViewById(R.id.yanzhengma);
        zhucefinsh = (ImageView) findViewById(R.id.zhucefinsh);
        tv_userRule_ = (TextView) findViewById(R.id.tv_userRule_);
        shifoutongyi = (CheckBox) findViewById(R.id.shifoutongyi);
        zhucefinsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 60000 ms in total with 1000 ms ticks, so the button shows about sixty countdown values
        // before onFinish restores it.
        time = new TimeCount(60000, 1000);
        //防止键盘遮住密码框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Utils.setStatusBarDarkIcon(getWindow(), true);
        Utils.setStatusBarDarkMode(true, this);

        tv_userRule_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page in WebViewActivity through the "url" extra.
                startActivity(new Intent(ZhuceActivity.this, WebViewActivity.class).putExtra("url", "http://www.gamebox.example/agreement/protocal.html"));
            }
        });
    }

    //短信倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * onTick clears only the clickable flag, and setting both flags here makes sure the button
         * is active again afterwards.
         */
        public void onFinish() {//计时完毕时触发
            huoquyanzhengma.setText("获取验证码");
            huoquyanzhengma.setClickable(true);
            huoquyanzhengma.setEnabled(true);
        }

        public void onTick(long millisUntilFinished) {//计时过程显示
            huoquyanzhengma.setClickable(false);
            // Integer division truncates: 59400 ms shows as "59s".
            huoquyanzhengma.setText(millisUntilFinished / 1000 + "s");
        }
    }

    public void huoquyanzhengma(View view) {
        // A number that fails the check gets a toast and sends no request.
        if (Utils.isPhoneNumberValid(shoujihao.getText().toString())) {
            Map<String, String> map = new HashMap<>();
            map.put("receiver", shoujihao.getText().toString());
            // zhuce sends the same receiver and type again, together with the typed code, when it
            // verifies.
            map.put("type", "0");
            final String json = JsonUtils.toJson(map);
            HttpClient.postUrlencoded("http://api.gamebox.example:8080/games/api/account/captcha/create", json, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // The countdown starts only on code "0", so a rejected request leaves the
                        // button usable; the server message is shown either way.
                        if (jsonObject.getString("code").equals("0")) {
                            time.start();
                            Toast.makeText(ZhuceActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ZhuceActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ;

                @Override
                public void onFailure(Request request, IOException e) {
                    super.onFailure(request, e);
                }
            });
        } else {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        }


    }

//短信注册
    public void zhuce(View view) {
        if (!mima.getText().toString().equals(querenmima.getText().toString())) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in order and return early: first the two passwords must match, then the
        // agreement box must be ticked, and only then is a request sent.
        if (!shifoutongyi.isChecked()) {
            Toast.makeText(this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("receiver", shoujihao.getText().toString());
        map.put("type", "0");
        map.put("code", yanzhengma.getText().toString());
        final String json = JsonUtils.toJson(map);
        // Two chained requests: register is sent only from the success branch of this verify call,
        // so a rejected code never reaches registration.
        HttpClient.postUrlencoded("http://api.gamebox.example:8080/games/api/account/captcha/verify", json, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getString("code").equals("0")) {
                        Toast.makeText(ZhuceActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        Map<String, String> maps = new HashMap<>();
                        maps.put("phone", shoujihao.getText().toString());
                        // The password is sent as Utils.md5 of the typed text, not as the text
                        // itself.
                        maps.put("password", Utils.md5(mima.getText().toString()));
                        String jsons = JsonUtils.toJson(maps);
                        HttpClient.postUrlencoded("http://api.gamebox.example:8080/games/api/account/phone/register", jsons, new HttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    if (jsonObject.getString("code").equals("0")) {
                                        Toast.makeText(ZhuceActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        // Each key is read from "data" one at a time; a missing
                                        // key throws at that point. Values already written stay
                                        // stored, and the screen stays open.
                                        putSharedPreferenceValue("phone", jsonObject.getJSONObject("data").getString("phone"));
                                        putSharedPreferenceValue("nickName", jsonObject.getJSONObject("data").getString("nickName"));
                                        putSharedPreferenceValue("profileImageUrl", jsonObject.getJSONObject("data").getString("profileImageUrl"));
                                        putSharedPreferenceValue("ticket", jsonObject.getJSONObject("data").getString("ticket"));
                                        putSharedPreferenceValue("userId", jsonObject.getJSONObject("data").getString("userId"));
                                        // mInstance is a static reference; closing it here ends
                                        // both screens once registration succeeds.
                                        if (LoginActivity.mInstance != null) {
                                            LoginActivity.mInstance.finish();
                                        }
                                        // Reached only after all five values are stored.
                                        finish();
                                    } else {
                                        Toast.makeText(ZhuceActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            ;

                            @Override
                            public void onFailure(Request request, IOException e) {
                                super.onFailure(request, e);
                            }
                        });
                    } else {
                        Toast.makeText(ZhuceActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ;

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }

    /*
     * 点击屏幕隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, and the event is always passed on to super, so the tapped view
        // still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击 EditText 以外区域隐藏键盘
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // When nothing is focused or the focus isn't an EditText, this returns false and the
        // keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            // Bounds come from getLocationInWindow. For example, a field at (40,300) sized 600x120
            // has bottom 420: a tap at (100,350) keeps the keyboard, but a tap at (100,500) hides
            // it. The comparisons are strict, so a tap exactly on an edge also hides it.
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 拿到输入法的管理类 HIDE_NOT_ALWAYS ：表示他本来是展现出来的你点击一下会帮你隐藏
     */
    private void hideSoftInput(IBinder token) {
        // A null token skips the call, so a view without a window token causes no system call.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
