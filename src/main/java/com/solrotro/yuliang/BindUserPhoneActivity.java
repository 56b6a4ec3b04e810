/*
 * Lets the user bind a phone number: pressing the send button shows a "code sent" note and starts
 * a 60 second countdown that locks the button until it ends. Both the submit and send buttons
 * route to onClick, which handles only the send button.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class BindUserPhoneActivity extends BaseActivity {
    private TextView tv_is_send,tv_send_btn;
    private EditText tv_phone,ed_code;
    private Button btn_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user_phone);
        setTitleBar("绑定手机号");
        InitView();
    }

    private void InitView() {
        tv_is_send = (TextView) findViewById(R.id.tv_is_send);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        tv_send_btn = (TextView) findViewById(R.id.tv_send_btn);
        ed_code = (EditText) findViewById(R.id.ed_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(this);
        tv_send_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_btn:
                // 60000 ms in 1000 ms steps gives one tick per second, and each tick labels the
                // button with the seconds left.
                TimeCount timeCount = new TimeCount(60000, 1000);
                timeCount.start();
                tv_is_send.setVisibility(View.VISIBLE);
                tv_is_send.setText("已发送验证码");


                break;
        }
    }
    /**
     * An inner class, so it works on the tv_send_btn of the activity that created it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores the label and re-enables the button so a new code can be requested.
            tv_send_btn.setText("获取验证码");
            tv_send_btn.setClickable(true);
            tv_send_btn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks stay blocked while ticks arrive, so no second timer is started in the middle
            // of a countdown.
            tv_send_btn.setClickable(false);
            // Integer division drops the fraction: 59400 ms left shows "59s".
            tv_send_btn.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
