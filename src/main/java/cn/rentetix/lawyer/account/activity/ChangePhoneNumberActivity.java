/*
 * Lets a signed-in lawyer replace the account's phone number. The old number is prefilled from the
 * launching intent, and a verification code is requested for the number in the first field. The
 * submit button stays disabled until all three fields are filled and the new number passes
 * RegexUtil.isValidPhone. Sending a code starts a 60-second countdown that locks the send button.
 * Submitting posts a LAW0121 edit request of type "03"; on success the session is cleared and
 * AccountActivity is opened. The activity listens on EventBus from onCreate to onDestroy and
 * finishes itself on any LoginEvent.
 */
package cn.rentetix.lawyer.account.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.RegexUtil;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PhoneUtil;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.event.LogoutEvent;
import cn.rentetix.lawyer.event.StringPairEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.LawyerSendMessageResponseJson;
import cn.rentetix.lawyer.net.json.ModifyLawyerInfoResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改手机号码界面
 */
public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private InputEditTextView phoneInput;
    private InputEditTextView codeInput;
    private InputEditTextView newPhoneInput;

    /**
     * Number passed in the "Old_Phone_Number" extra; if the launcher omits it this is null and the
     * first field starts empty.
     */
    private String oldPhoneNumber;

    private TextView sendCodeButton;
    private TextView submitButton;

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_phone_number);
        // Must be read before initViews, which copies it into the first phone field.
        oldPhoneNumber = getIntent().getStringExtra("Old_Phone_Number");

        initViews();
        // Pairs with the unregister in onDestroy; while registered, a LoginEvent finishes this
        // screen.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        topBar = findViewById(R.id.v_top_bar);
        // Only the back action does anything: it closes the screen and applies the shared exit
        // animation, while the other bar callbacks are left empty.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {

            @Override
            public void onBackClick() {
                finish();
                ActivityAnimUtil.overrideExitAnim(ChangePhoneNumberActivity.this);
            }

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onCenterClick() {
            }
        });
        topBar.setCenterText("修改手机号");

        phoneInput = findViewById(R.id.view_phone);
        codeInput = findViewById(R.id.view_message);
        newPhoneInput = findViewById(R.id.view_phone_new);

        sendCodeButton = findViewById(R.id.text_view_send_message);
        submitButton = findViewById(R.id.text_view_login);

        // init phone input view
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // All three fields re-run updateSubmitState after every edit, so the submit button's
        // enabled state follows the current contents.
        phoneInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        codeInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        newPhoneInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        // Deferred by 500 ms, so it runs after onCreate has returned; it focuses the old-number
        // field and asks the input method to show the keyboard for it.
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                phoneInput.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput.getEditText(), 0);
            }
        }, 500);

        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The old number is filled in before the explicit updateSubmitState call, so the initial
        // button state takes it into account; with the code and new-number fields still empty, the
        // button starts disabled.
        phoneInput.getEditText().setText(oldPhoneNumber);
        updateSubmitState();
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id: the submit button goes to submitPhoneChange and the send-code
        // button to sendVerifyCode.
        int id = v.getId();

        switch (id) {
            case R.id.text_view_login:
                submitPhoneChange();
                break;
            case R.id.text_view_send_message:
                sendVerifyCode();
                break;

            default:
                break;
        }
    }

    private void sendVerifyCode() {
        // validatePhone returns a two-element list. Index 0 holds a Boolean validity flag, and
        // index 1 holds either the value passed on when the number is valid or the message to
        // toast when it is not.
        ArrayList<Object> valid = PhoneUtil.validatePhone(getPhoneInputText());
        boolean isValid = (Boolean) valid.get(0);

        if (isValid) {
            requestVerifyCode((String) valid.get(1));
        } else {
            String errorNotify = (String) valid.get(1);
            ToastUtils.showToast(this, errorNotify);
        }
    }

    /**
     * Reads the field's EditText directly, while the other methods read the same field through
     * getContent.
     */
    private String getPhoneInputText() {
        return phoneInput.getEditText().getText()
                .toString();
    }

    private void requestVerifyCode(String phoneNumber) {
        String errorNotify = "请先开启网络，再发送验证码";

        // checkNetwork receives the prompt text; on a false result the request is abandoned before
        // the countdown starts.
        if (!NetworkUtils.checkNetwork(this, errorNotify)) {
            return;
        }

        // The countdown starts before the request is sent and no failure path stops it, so the
        // send button stays locked for the full 60 seconds either way.
        countDownTimer.start();

        // JSONObject(true) makes fastjson keep keys in insertion order, so the fields are
        // serialized in the order they are put.
        JSONObject params = new JSONObject(true);

        params.fluentPut("mobileNo", phoneInput.getContent());
        params.fluentPut("sendType", "04");
        params.fluentPut("userType", "01");

        // RequestBuilder wraps the fields under the SYS0110 service code, and the session token
        // travels as a separate argument to LawyerHttp.
        JSONObject request = RequestBuilder.buildRequest(this,
                "SYS0110", params);

        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().sendIdentifyingCode(createSendCodeCallback(), tokenId, request);
    }

    private Observer<LawyerSendMessageResponseJson> createSendCodeCallback() {
        return new Observer<LawyerSendMessageResponseJson>() {

            @Override
            public void onNext(LawyerSendMessageResponseJson response) {
                handleSendResult(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable exception) {
                ToastUtils.showToast(ChangePhoneNumberActivity.this, "短信验证码发送失败 " + exception.getMessage());
                exception.printStackTrace();
            }

            // Success requires a non-null response and head whose errorCode equals "GRN00000". A
            // null response or head is reported as a failure with an empty reason.
            void handleSendResult(LawyerSendMessageResponseJson response) {
                boolean isSucceed = false;

                if (response != null && response.head != null) {
                    String code = response.head.errorCode;

                    if ("GRN00000".equals(code)) {
                        isSucceed = true;
                    }
                }
                if (isSucceed) {
                    ToastUtils.showToast(ChangePhoneNumberActivity.this, "短信验证码发送成功");
                } else {
                    ToastUtils.showToast(ChangePhoneNumberActivity.this,
                            "短信验证码发送失败 " + getSendErrorMessage(response));
                }
            }
        };
    }

    /**
     * Returns the server's errorMsg, or an empty string when the response, its head or the message
     * is null, so the failure toast never shows "null".
     */
    private String getSendErrorMessage(LawyerSendMessageResponseJson json) {
        String message = "";

        if (json != null && json.head != null && json.head.errorMsg != null) {
            message = json.head.errorMsg;
        }

        return message;
    }

    private void submitPhoneChange() {
        // validate network
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), "请先开启网络，再进行登录/注册");
            return;
        }

        // Only the old number and the code are checked here. The new number is not re-validated,
        // because the button that triggers this is enabled only when updateSubmitState accepts it.
        String phoneNumber = phoneInput.getContent();
        String verifyCode = codeInput.getContent();

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(this, "请输入验证码");
            return;
        }

        // Passes edit type "03", which createModifyCallback also checks to decide whether to end
        // the session after success.
        modifyPhoneNumber("03", newPhoneInput.getContent(), phoneInput.getContent(),
                codeInput.getContent());
    }

    /**
     * Builds a LAW0121 edit request. The type selects the field, editName is looked up by that
     * type in ServerConfig's profile-field map, and the new value, old value and verification code
     * are sent together.
     */
    private void modifyPhoneNumber(String type, String newValue, String oldValue, String verifyCode) {

        JSONObject params = new JSONObject(true);

        params.fluentPut("lawId", UserSession.getInstance().getUserId(this));
        params.fluentPut("editType", type);
        params.fluentPut("editName", ServerConfig.ProfileFieldNames.profileFieldNames.get(type));
        params.fluentPut("editValue", newValue);
        params.fluentPut("oEditValue", oldValue);
        params.fluentPut("lawVercode", verifyCode);

        JSONObject request = RequestBuilder.buildRequest(this,
                "LAW0121", params);

        String tokenId = UserSession.getInstance().getTokenId(this);
        // The type and both numbers are captured by the callback so the success path can post them
        // in a StringPairEvent.
        LawyerHttp.getInstance().modifyLawyerInfo(createModifyCallback(type, oldValue, newValue),
                tokenId, request);
    }

    private Observer<ModifyLawyerInfoResponseJson> createModifyCallback(final String type,
            final String oldNo, final String newNo) {
        return new Observer<ModifyLawyerInfoResponseJson>() {

            @Override
            public void onNext(ModifyLawyerInfoResponseJson response) {
                handleModifyResult(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable exception) {
                dismissProgressDialog();
                ToastUtils.showToast(getApplicationContext(),
                        "电话号码更新失败，" + exception.getMessage());
            }

            void handleModifyResult(ModifyLawyerInfoResponseJson response) {
                // A null response or head shows no toast; only the dialog is dismissed at the end.
                if (response != null && response.head != null) {
                    String code = response.head.errorCode;
                    if ("GRN00000".equals(code)) {
                        ToastUtils.showToast(getApplicationContext(), "电话号码更新成功");
                        // Only type "03" ends the session. The old and new numbers are posted as a
                        // StringPairEvent before clearSession runs; then AccountActivity is
                        // opened, LogoutEvent is posted and this screen finishes.
                        if ("03".equals(type)) {
                            // clear account data
                            EventBus.getDefault().post(new StringPairEvent(oldNo, newNo));
                            UserSession.getInstance().clearSession(
                                    ChangePhoneNumberActivity.this);

                            Intent intent = new Intent(ChangePhoneNumberActivity.this,
                                    AccountActivity.class);
                            startActivity(intent);
                            EventBus.getDefault().post(new LogoutEvent());
                            finish();
                        }
                    } else {
                        String message = response.head.errorMsg;
                        ToastUtils.showToast(getApplicationContext(),
                                "电话号码更新失败，" + message);
                    }
                }
                // Reached on every exit of handleModifyResult, just as onError also dismisses the
                // dialog.
                dismissProgressDialog();
            }
        };
    }

    /**
     * Enables submit only when the old number, code and new number are all non-empty and the new
     * number passes RegexUtil.isValidPhone. The old number is not checked against the regex.
     */
    private void updateSubmitState() {
        // change submit button state
        if (!TextUtils.isEmpty(phoneInput.getContent()) && !TextUtils
                .isEmpty(codeInput.getContent()) && !TextUtils
                .isEmpty(newPhoneInput.getContent()) && RegexUtil
                .isValidPhone(newPhoneInput.getContent())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate. Its callbacks touch
     * sendCodeButton, which is assigned in initViews, and it is started only from
     * requestVerifyCode. Each tick shows whole seconds left by integer division; for example,
     * 59,400 ms remaining displays 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) { // 总时长是60s，每隔1s回调一次
        @Override
        public void onTick(final long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(0xFF666666);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Restores the send button's enabled state, colour and label once the 60 seconds run
            // out.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(0xFF333333);
            sendCodeButton.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the button after the screen is destroyed.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到登录事件后finish该页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

}
