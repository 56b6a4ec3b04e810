/*
 * A phone-and-password login screen. btn_login posts the phone number and the Utils.md5 digest of
 * the password through HttpClient. On a response with code "0", the user fields in data are saved
 * to config and the activity finishes with RESULT_OK; otherwise the server's message is shown as a
 * toast. tv_zhuce opens ZhuceActivity, and the static mInstance lets other screens reach the live
 * instance.
 */
package com.solrotro.yuliang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

/**
 * 手机号登录；注册成功后ZhuceActivity通过mInstance关闭本页
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance cannot clear a newer one's reference.
     */
    public static LoginActivity mInstance;
    private EditText shoujihaoma;
    private EditText mima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_login);
        setTitleBar("登录");
        shoujihaoma = (EditText) findViewById(R.id.shoujihaoma);
        mima = (EditText) findViewById(R.id.mima);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_zhuce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zhuce:
                startActivity(new Intent(this, ZhuceActivity.class));
                break;
            case R.id.btn_login:
                denglu();
                break;
        }
    }

    private void denglu() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", shoujihaoma.getText().toString());
        // Only the digest of the password goes into the request map, never the typed text.
        map.put("password", Utils.md5(mima.getText().toString()));
        HttpClient.postUrlencoded("http://api.gamebox.example:8080/games/api/account/phone/login", JsonUtils.toJson(map), new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Success is the string code "0"; any other code shows the server's message
                    // instead.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The fields are saved one at a time. If a later key such as ticket is
                        // missing, getString throws, the values saved before it stay saved, and
                        // setResult and finish are skipped.
                        putSharedPreferenceValue("phone", data.getString("phone"));
                        putSharedPreferenceValue("nickName", data.getString("nickName"));
                        putSharedPreferenceValue("profileImageUrl", data.getString("profileImageUrl"));
                        putSharedPreferenceValue("ticket", data.getString("ticket"));
                        putSharedPreferenceValue("userId", data.getString("userId"));
                        // RESULT_OK tells the activity that started this one for a result that
                        // config now holds the user; MainActivity forwards it to its added
                        // fragments.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // A network failure only shows a toast and leaves the screen open for another try.
                Toast.makeText(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
