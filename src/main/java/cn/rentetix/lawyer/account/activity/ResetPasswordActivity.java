/*
 * Drives a password-reset screen where the user enters a phone number, requests an SMS code, types
 * the new password twice and submits. Text-change listeners on all four inputs call
 * updateNextButtonState, which enables the submit button once every field is non-empty. Password
 * length and equality are checked only on click. Both server calls are built with RequestBuilder,
 * sent through LawyerHttp with the session token, and report back through an RxJava Observer that
 * shows a toast. The countdown timer and the EventBus registration live for the whole screen and
 * are released in onDestroy.
 */
package cn.rentetix.lawyer.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PhoneUtil;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.TransitionUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.LawyerSendMessageResponseJson;
import cn.rentetix.lawyer.net.json.ResetPasswordResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private CommonTopBarView topBar;
    private InputEditTextView phoneInput;
    private InputEditTextView messageCodeInput;
    private TextView sendCodeButton;
    private InputEditTextView newPasswordInput;
    private InputEditTextView confirmPasswordInput;
    private TextView nextButton;
    /**
     * Runs for 60 000 ms and ticks every 1000 ms. Each tick keeps the send button disabled and
     * shows the whole seconds left, so 42 500 ms left shows 42. onFinish re-enables the button and
     * restores its label and darker color. It is started by requestVerifyCode and cancelled in
     * onDestroy, which stops further callbacks from touching the views of a finished activity.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(0xff666666);
            sendCodeButton.setText((millisUntilFinished / 1000) + "秒后可重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(0xff333333);
            sendCodeButton.setText("获取验证码");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initViews();
        // Registering lets a LoginEvent close this screen. It is paired with the unregister in
        // onDestroy; without that, the bus would keep a reference to the destroyed activity.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {
                // The back arrow closes the screen and then applies the shared exit transition.
                ResetPasswordActivity.this.finish();
                TransitionUtils.finishTransition(ResetPasswordActivity.this);
            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightTextClicked() {

            }
        });
        topBar.setCenterText("忘记密码");

        phoneInput = (InputEditTextView) findViewById(R.id.view_phone);
        messageCodeInput = (InputEditTextView) findViewById(R.id.view_message);
        sendCodeButton = (TextView) findViewById(R.id.text_view_send_message);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        messageCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        messageCodeInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        sendCodeButton.setOnClickListener(this);

        newPasswordInput = (InputEditTextView) findViewById(R.id.view_password_1);
        confirmPasswordInput = (InputEditTextView) findViewById(R.id.view_password_2);
        nextButton = (TextView) findViewById(R.id.text_view_next);
        newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        newPasswordInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        confirmPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        confirmPasswordInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        nextButton.setOnClickListener(this);

        // Called once up front so the button starts disabled while every field is empty.
        updateNextButtonState();

        // Posted on the decor view with a 500 ms delay, after which the phone field takes focus
        // and the soft keyboard is shown for it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneInput.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) ResetPasswordActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput.getEditText(), 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because the send-code label and the submit button both use this
        // activity as their click listener.
        switch (v.getId()) {
            case R.id.text_view_send_message:
                sendVerifyCode();
                break;
            case R.id.text_view_next:
                validateAndSubmit();
                break;
        }
    }

    private void sendVerifyCode() {
        // element 0: whether the number is valid; element 1: the number or the error message
        ArrayList<Object> results = PhoneUtil.validatePhone(getPhone());
        // The casts depend on that two-element layout; an element of another type would throw
        // ClassCastException.
        if ((boolean) results.get(0)) {
            requestVerifyCode((String) results.get(1));
        } else {
            ToastUtils.show(this, (String) results.get(1));
        }
    }

    private void validateAndSubmit() {
        // Length is checked before equality, so two identical 3-character entries get the length
        // message rather than the mismatch one. The request is sent only when both checks pass.
        if (newPasswordInput.getContent().length() < 8
                || confirmPasswordInput.getContent().length() < 8) {
            ToastUtils.show(this, "请输入 8 位或 8 位以上长度的密码");
        } else if (!newPasswordInput.getContent().equals(confirmPasswordInput.getContent())) {
            ToastUtils.show(this, "两次密码输入不一致，请重新输入");
        } else {
            resetPassword();
        }
    }

    private void resetPassword() {
        // Passing true makes fastjson keep keys in insertion order.
        JSONObject params = new JSONObject(true);
        params.put("lawMobileno", phoneInput.getContent());
        // Only an MD5 digest of the new password is sent; the phone number and SMS code go as
        // typed.
        params.put("lawPassword", Md5Util.md5(newPasswordInput.getContent()));
        params.put("lawVercode", messageCodeInput.getContent());
        // params is replaced by what buildRequest returns for the LAW0140 code, and that result is
        // what resetPassword receives.
        params = RequestBuilder.buildRequest(this, "LAW0140", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().resetPassword(createResetCallback(), tokenId, params);
    }

    private Observer<ResetPasswordResponseJson> createResetCallback() {
        return new Observer<ResetPasswordResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResetPasswordResponseJson response) {
                // Success means a head is present and its errorCode equals GRN00000. A null
                // response or head counts as failure, and the toast then gets no server message
                // appended.
                if (response == null || response.head == null
                        || !"GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.show(ResetPasswordActivity.this, "密码更改失败 "
                            + (response == null || response.head == null ? "" : response.head.errorMsg));
                    return;
                }
                ToastUtils.show(ResetPasswordActivity.this, "密码更改成功，请重新登录");
                // The screen closes only on success; on failure it stays open so the user can try
                // again.
                ResetPasswordActivity.this.finish();
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                // Errors from the stream end up here, and their message is appended to the failure
                // toast.
                ToastUtils.show(ResetPasswordActivity.this, "密码更改失败 " + e.getMessage());
            }
        };
    }

    private String getPhone() {
        // Reads the raw EditText text rather than getContent; this is the value validatePhone
        // checks.
        return phoneInput.getEditText().getText().toString();
    }

    private void requestVerifyCode(String phone) {
        // Without a network, checkNetwork receives the message to use and nothing else happens:
        // the timer stays idle and the button stays enabled.
        if (!NetworkUtils.checkNetwork(this, "请先开启网络")) {
            return;
        }
        // The button is locked as soon as the request is built, and the lock lasts the full 60 s
        // whatever the callback later reports.
        countDownTimer.start();
        JSONObject params = new JSONObject(true);
        params.put("mobileNo", phone);
        params.put("sendType", "03");
        params.put("userType", "01");
        // The SYS0110 code and the sendType and userType values are passed as given, and
        // buildRequest's result replaces params.
        params = RequestBuilder.buildRequest(this, "SYS0110", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().sendIdentifyingCode(createSendCodeCallback(), tokenId, params);
    }

    private Observer<LawyerSendMessageResponseJson> createSendCodeCallback() {
        return new Observer<LawyerSendMessageResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(LawyerSendMessageResponseJson response) {
                // Uses the same success test as the reset callback, but takes the server message
                // from getErrorMessage.
                if (response == null || response.head == null
                        || !"GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.show(ResetPasswordActivity.this, "短信验证码发送失败 " + getErrorMessage(response));
                    return;
                }
                ToastUtils.show(ResetPasswordActivity.this, "短信验证码发送成功");
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(ResetPasswordActivity.this, "短信验证码发送失败 " + e.getMessage());
                e.printStackTrace();
            }
        };
    }

    private String getErrorMessage(LawyerSendMessageResponseJson response) {
        // Returns an empty string when the response, its head or its message is null, so the
        // concatenated toast never shows the word null.
        return response != null && response.head != null && response.head.errorMsg != null
                ? response.head.errorMsg : "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // MAIN thread mode delivers the event on the UI thread, so finish runs there whichever
        // thread posted the LoginEvent.
        ResetPasswordActivity.this.finish();
    }

    private void updateNextButtonState() {
        // Checks only that all four fields are non-empty, so the button can be enabled with short
        // or mismatched passwords; validateAndSubmit rejects those on click.
        if (TextUtils.isEmpty(newPasswordInput.getContent())
                || TextUtils.isEmpty(confirmPasswordInput.getContent())
                || TextUtils.isEmpty(phoneInput.getContent())
                || TextUtils.isEmpty(messageCodeInput.getContent())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
}
