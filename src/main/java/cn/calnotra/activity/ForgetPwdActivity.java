/*
 * Drives a three-step password reset on one screen. The user enters a phone number and requests a
 * verification code, submits that code to get a rand token, then sends the token with a new
 * password. viewId_current records the step, and initShowUI shows the matching panel and starts or
 * stops the resend countdown. Each request opens a progress layer and returns through onSuccess or
 * onError, where the ajax id picks the branch and the parser created for that request decides
 * success. A Timer thread ticks the countdown and passes each update to a Handler on the main
 * thread.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.operateorg.SimbaHeaderOrgActivity;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.forgetpwd.FindPwdCodeParser;
import cn.calnotra.lib.httpinterface.forgetpwd.FindPwdCodeResponseModel;
import cn.calnotra.lib.httpinterface.forgetpwd.FindPwdCotrol;
import cn.calnotra.lib.httpinterface.forgetpwd.GetRandParser;
import cn.calnotra.lib.httpinterface.forgetpwd.GetRandResponeModel;
import cn.calnotra.lib.httpinterface.forgetpwd.ResetPwdParser;
import cn.calnotra.lib.httpinterface.forgetpwd.ResetPwdResponeModel;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <PRE>
 * 忘记密码界面
 *
 * </PRE>
 */
public class ForgetPwdActivity extends SimbaHeaderOrgActivity implements
        TextWatcher {
    // 各个子View的Id
    private final int VIEW_ID_inputphone = 0;
    /**
     * Step ids compared by initShowUI, onLeftBtnClick and onBackPressed; they must stay distinct
     * from each other.
     */
    private final int VIEW_ID_inputcheck = 1;
    private final int VIEW_ID_inputpwd = 2;
    private int viewId_current = VIEW_ID_inputphone;

    // 请求CODE
    private final int AJAXID_code = 0;
    /**
     * Passed as the ajax id of each request and read back in onSuccess through
     * response.getAjax().getId(), so the three replies can be told apart.
     */
    private final int AJAXID_rand = 1;
    private final int AJAXID_reset = 2;

    // 组件
    View view_inputphone;
    EditText edit_phone;
    ImageView iv_clearphone;
    Button btn_getCheckCode;

    View view_inputCheckcode;
    EditText edit_checkCode;
    ImageView iv_clearCheckCode;
    Button btn_sureCheckCode;
    TextView tv_timing;
    TextView tv_sendNote;
    TextView btn_reGetCode;

    View view_inputpwd;
    EditText edit_pwd;
    EditText edit_pwdCheck;
    Button btn_resetpwd;

    // 其他
    FindPwdCotrol findpwdcontrol;
    /**
     * A new parser is created for each request and kept here, so onSuccess can ask it for
     * isSuccess and getErrMsg when the reply arrives.
     */
    FindPwdCodeParser parser_code;
    GetRandParser parser_rand;
    ResetPwdParser parser_pwd;

    FindPwdCodeResponseModel model_code;
    /**
     * Holds the rand token from step two. requestResetPwd reads it, so a successful rand reply
     * must set it before a reset is sent.
     */
    GetRandResponeModel model_rand;
    ResetPwdResponeModel model_pwd;

    // 计时
    Timer timer;
    /**
     * Read by the timer thread before each decrement. endComputeTime clears it, so a tick that is
     * already scheduled no longer counts down.
     */
    boolean isNeedCompute;

    // 临时数据
    String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initComponent();
        initTitle();
        initEvent();
        setNoSwipBackEnabled();
        // Created after initEvent. The listeners only reach it on a click, and by then it exists.
        findpwdcontrol = new FindPwdCotrol(this);
        isAutoLink = false;
    }

    private void initTitle() {
        mTitleText.setText(R.string.forget_the_password);
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        view_inputphone = findViewById(R.id.forgetpwd_view_inputphone);
        edit_phone = (EditText) findViewById(R.id.forgetpwd_edit_inputphone);
        iv_clearphone = (ImageView) findViewById(R.id.forgetpwd_iv_clearphone);
        btn_getCheckCode = (Button) findViewById(R.id.forgetpwd_btn_getCheckCode);
        btn_getCheckCode.setClickable(false);

        view_inputCheckcode = findViewById(R.id.forgetpwd_view_inputcheckcode);
        edit_checkCode = (EditText) findViewById(R.id.forgetpwd_edit_checkcode);
        iv_clearCheckCode = (ImageView) findViewById(R.id.forgetpwd_iv_clearCheckCode);
        btn_sureCheckCode = (Button) findViewById(R.id.forgetpwd_btn_sureCheckcode);
        tv_timing = (TextView) findViewById(R.id.forgetpwd_tv_timing);
        tv_sendNote = (TextView) findViewById(R.id.forgetpwd_tv_sendNote);
        btn_reGetCode = (TextView) findViewById(R.id.forgetpwd_btn_reGetCheckcode);

        view_inputpwd = findViewById(R.id.forgetpwd_view_inputpwd);
        edit_pwd = (EditText) findViewById(R.id.forgetpwd_edit_pwd);
        edit_pwdCheck = (EditText) findViewById(R.id.forgetpwd_edit_pwdcheck);
        btn_resetpwd = (Button) findViewById(R.id.forgetpwd_btn_resetPwd);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        SpannableString msp = new SpannableString(
                getString(R.string.resend_verification_code));
        // Underlines the whole resend label, from 0 to its full length, so it reads like a link.
        msp.setSpan(new UnderlineSpan(), 0, msp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_reGetCode.setTextColor(getResources().getColor(
                R.color.common_tv_blue));
        btn_reGetCode.setText(msp);

        // Shows the panel for the current step, which is the phone panel until a code request
        // succeeds.
        initShowUI();
    }
    @Override
    protected void setIsAutoLogin() {
        // Stores false as the auto-login preference whenever the base class calls this hook.
        SharePrefs.setAutoLogin(this, false);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Both password fields share the activity's own afterTextChanged, which enables reset only
        // when neither field is empty.
        edit_pwd.addTextChangedListener(this);
        edit_pwdCheck.addTextChangedListener(this);

        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and greys the get-code button. Any character,
                // even a space, turns it blue and clickable.
                if (s.toString().equals("")) {
                    iv_clearphone.setVisibility(View.INVISIBLE);
                    btn_getCheckCode.setBackgroundResource(R.drawable.i_regist_btn_gray);
                    btn_getCheckCode.setClickable(false);
                } else {
                    btn_getCheckCode.setBackgroundResource(R.drawable.x_regist_btn_blue);
                    iv_clearphone.setVisibility(View.VISIBLE);
                    btn_getCheckCode.setClickable(true);
                }
            }
        });

        edit_checkCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same toggle as the phone field, applied to the confirm-code button and its clear
                // icon.
                if (s.toString().equals("")) {
                    iv_clearCheckCode.setVisibility(View.INVISIBLE);
                    btn_sureCheckCode.setBackgroundResource(R.drawable.i_regist_btn_gray);
                    btn_sureCheckCode.setClickable(false);
                } else {
                    btn_sureCheckCode.setBackgroundResource(R.drawable.x_regist_btn_blue);
                    iv_clearCheckCode.setVisibility(View.VISIBLE);
                    btn_sureCheckCode.setClickable(true);
                }
            }
        });

        iv_clearCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_checkCode.setText("");
            }
        });

        iv_clearphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_phone.setText("");
            }
        });

        btn_getCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGetCheckCode();
            }
        });

        btn_sureCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String validCode = edit_checkCode.getText().toString().trim();
                // The button is enabled by untrimmed text, so a code made only of spaces passes
                // the watcher but stops here with no request and no message.
                if (validCode.length() >= 1)
                    requestGetRand();
            }
        });

        btn_resetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestResetPwd();
            }
        });

        btn_reGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the first-send request, so phoneNum is read again from the phone field,
                // which is hidden but keeps its text.
                requestGetCheckCode();
            }
        });
    }

    @Override
    protected void onLeftBtnClick() {
        // Leaving the code step or the password step goes straight back to the phone step, not one
        // step back. Only on the phone step does it fall through to onBackPressed and finish.
        if (viewId_current == VIEW_ID_inputcheck
                || viewId_current == VIEW_ID_inputpwd) {
            viewId_current = VIEW_ID_inputphone;
            initShowUI();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title's left button, so the hardware back key also returns to the phone
        // step first.
        if (viewId_current == VIEW_ID_inputcheck
                || viewId_current == VIEW_ID_inputpwd) {
            viewId_current = VIEW_ID_inputphone;
            initShowUI();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so its thread stops posting ticks once the activity is gone.
        endComputeTime();
        super.onDestroy();
    }

    /**
     * 根据ID进入相应的界面
     */
    private void initShowUI() {
        // Exactly one panel is visible per step. Only the code step runs the countdown; both other
        // steps call endComputeTime, so leaving the code step stops the timer.
        switch (viewId_current) {
            case VIEW_ID_inputphone:
                view_inputphone.setVisibility(View.VISIBLE);
                view_inputpwd.setVisibility(View.GONE);
                view_inputCheckcode.setVisibility(View.GONE);
                endComputeTime();
                break;

            case VIEW_ID_inputcheck:
                view_inputphone.setVisibility(View.GONE);
                view_inputpwd.setVisibility(View.GONE);
                view_inputCheckcode.setVisibility(View.VISIBLE);
                // Uses phoneNum, the number that was validated and sent, not the current field
                // text.
                tv_sendNote.setText("验证码已发送至 " + phoneNum);
                startComputeTime();
                break;

            case VIEW_ID_inputpwd:
                view_inputphone.setVisibility(View.GONE);
                view_inputpwd.setVisibility(View.VISIBLE);
                view_inputCheckcode.setVisibility(View.GONE);
                endComputeTime();
                break;

            default:
                break;
        }
    }

    /**
     * 获取验证码按钮的事件
     */
    private void requestGetCheckCode() {
        phoneNum = edit_phone.getText().toString();
        // An invalid number gets a toast and no request, so no progress layer opens, yet phoneNum
        // already holds the rejected text.
        if (!RegexUtils.isMobileNum(phoneNum)) {
            ToastUtils.display(this, R.string.please_enter_a_correct_phone_number);
        } else {
            parser_code = new FindPwdCodeParser();
            getHelper().showProgressLayer();
            findpwdcontrol.getRequestValidCode(AJAXID_code, phoneNum,
                    parser_code, this, this);
        }
    }

    private void handlerGetCheckCodeSuccess() {
        // Shows a toast only when already on the code step, that is after a resend; the first send
        // just switches panels. Either way initShowUI restarts the countdown at 59.
        if (viewId_current == VIEW_ID_inputcheck)
            ToastUtils.display(this, R.string.get_verification_code);
        viewId_current = VIEW_ID_inputcheck;
        initShowUI();
    }

    private void requestGetRand() {
        String validCode = edit_checkCode.getText().toString().trim();
        parser_rand = new GetRandParser();
        getHelper().showProgressLayer();
        // Sends the number saved when the code was requested, together with the trimmed code; the
        // reply carries the rand token.
        findpwdcontrol.getRequestGetRand(AJAXID_rand, phoneNum, validCode,
                parser_rand, this, this);
    }

    private void handlerGetRandSuccess() {
        viewId_current = VIEW_ID_inputpwd;
        initShowUI();
    }

    /**
     * 重置密码
     */
    private void requestResetPwd() {
        String newpwd = edit_pwd.getText().toString();
        String newpwd1 = edit_pwdCheck.getText().toString();

        // Only the first field is checked for empty. If it has text and the second field differs,
        // the mismatch message shows instead.
        if (newpwd.equals("")) {
            ToastUtils.display(this, R.string.please_enter_password);
        } else {
            if (!newpwd.equals(newpwd1)) {
                ToastUtils.display(this, R.string.entered_passwords_differ);
            } else {
                parser_pwd = new ResetPwdParser();
                getHelper().showProgressLayer();
                // The reset sends model_rand's token rather than the phone number or the code.
                findpwdcontrol.getRequestResetPwd(AJAXID_reset,
                        model_rand.getRand(), newpwd, parser_pwd, this, this);
            }
        }
    }

    private void handlerResetPwdSuccess() {
        ToastUtils.display(this, R.string.password_reset_successfully);
        // viewId_current is still the password step here, so onBackPressed returns to the phone
        // panel instead of closing the activity.
        onBackPressed();
    }

    @Override
    public void onError(Ajax ajax, Response response) {
        super.onError(ajax, response);
        // Closes the layer opened by whichever request failed. The user stays on the same step and
        // can retry.
        getHelper().closeProgressLayer();
        ToastUtils.display(this, R.string.network_error);
    }

    @Override
    public void onSuccess(Object v, Response response) {
        super.onSuccess(v, response);
        getHelper().closeProgressLayer();

        // The id is the AJAXID constant the request was sent with.
        int ajaxId = response.getAjax().getId();
        switch (ajaxId) {
            case AJAXID_code:
                // A reply that reached onSuccess can still be a server-side failure. The parser's
                // flag decides, and its message is shown without changing step.
                if (!parser_code.isSuccess()) {
                    ToastUtils.display(this, parser_code.getErrMsg());
                } else {
                    model_code = (FindPwdCodeResponseModel) v;
                    handlerGetCheckCodeSuccess();
                }
                break;

            case AJAXID_rand:
                if (!parser_rand.isSuccess()) {
                    ToastUtils.display(this, parser_rand.getErrMsg());
                } else {
                    model_rand = (GetRandResponeModel) v;
                    handlerGetRandSuccess();
                }
                break;

            case AJAXID_reset:
                if (!parser_pwd.isSuccess()) {
                    ToastUtils.display(this, parser_pwd.getErrMsg());
                } else {
                    handlerResetPwdSuccess();
                }
                break;

            default:
                break;
        }

    }

    private void startComputeTime() {
        isNeedCompute = true;
        // Starts at 59 and shows it at once. The first tick comes after 800 ms, then one per
        // second, so the label reaches 0 after 59 ticks, about 58.8 seconds, when the handler ends
        // the countdown. Resend stays unclickable until then.
        waitTime = 59;
        tv_timing.setText(new StringBuilder().append(waitTime).toString());
        tv_timing.setVisibility(View.VISIBLE);
        timer = new Timer();
        timer.schedule(new WaitTimeTask(), 800, 1000);
        btn_reGetCode.setClickable(false);
    }

    private void endComputeTime() {
        isNeedCompute = false;
        tv_timing.setVisibility(View.INVISIBLE);
        // The null check lets this run when no countdown was ever started, as when the phone panel
        // is first shown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        btn_reGetCode.setClickable(true);
    }

    /**
     * startComputeTime overwrites this, so the value 60 is only present before any countdown runs.
     */
    int waitTime = 60;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, the only place the views are touched. Once waitTime reaches
            // 0 it shows 0 and calls endComputeTime, which cancels the timer and makes resend
            // clickable again.
            if (waitTime > 0) {
                tv_timing.setText("" + waitTime);
            } else {
                tv_timing.setText("0");
                endComputeTime();
            }
        }
    };

    public class WaitTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread. It only decrements and posts an empty message,
            // leaving the view updates to the handler.
            if (isNeedCompute) {
                waitTime--;
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read again on every change to either one, so the button state follows
        // the pair, not just the field that fired.
        if (edit_pwd.getText().toString().equals("")
                || edit_pwdCheck.getText().toString().equals("")) {
            btn_resetpwd.setBackgroundResource(R.drawable.i_regist_btn_gray);
            btn_resetpwd.setClickable(false);
        } else {
            btn_resetpwd.setBackgroundResource(R.drawable.x_regist_btn_blue);
            btn_resetpwd.setClickable(true);
        }
    }
}
