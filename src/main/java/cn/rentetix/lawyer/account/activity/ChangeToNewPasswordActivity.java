/*
 * Final step of resetting a forgotten password. The phone number and verification code arrive as
 * intent extras, and the user types the new password twice. The change button is enabled only when
 * both entries are non-empty and identical. Submitting sends the phone number, the MD5 of the
 * password and the code as a LAW0140 request. On success it opens MainActivity and posts a
 * LoginEvent. This activity is itself subscribed on EventBus between onCreate and onDestroy, so
 * that event is what finishes it.
 */
package cn.rentetix.lawyer.account.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.ResetPasswordResponseJson;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 忘记密码时，更改到新密码界面
 */
public class ChangeToNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private InputEditTextView passwordInput;
    private InputEditTextView confirmPasswordInput;
    private TextView changeButton;

    /**
     * Both values come from the launching intent in readIntentExtras and are sent unchanged with
     * the new password; either is null if its extra is missing.
     */
    private String verifyCode;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_to_new_password);

        initViews();
        // Runs after initViews; the extras are first needed only when the change button is
        // pressed.
        readIntentExtras();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void readIntentExtras() {
        verifyCode = getIntent().getStringExtra("LawVercode");
        phoneNumber = getIntent().getStringExtra("LawPhoneNumber");
    }

    /**
     * init views
     */
    private void initViews() {
        topBar = findViewById(R.id.v_top_bar);
        // Only back does anything: it closes the screen and plays the exit animation.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {

            @Override
            public void onBackClick() {
                finish();
                ActivityAnimUtil.overrideExitAnim(ChangeToNewPasswordActivity.this);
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
        topBar.setCenterText("忘记密码");

        passwordInput = findViewById(R.id.view_password_1);
        confirmPasswordInput = findViewById(R.id.view_password_2);
        changeButton = findViewById(R.id.text_view_change_password);

        // init password input views
        passwordInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        // Editing either field re-evaluates whether the two passwords match.
        confirmPasswordInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        // Deferred 500 ms past onCreate to focus the first password field and request the soft
        // keyboard for it.
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                passwordInput.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput.getEditText(), 0);
            }
        }, 500);

        changeButton.setOnClickListener(this);
        // Sets the initial state; with both fields empty the button starts disabled.
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.text_view_change_password:
                submitNewPassword();
                break;
        }
    }

    /**
     * Disabled if either field is empty or the two differ under case-sensitive equals. For
     * example, "abc123" and "abc124" keep it disabled, while "abc123" entered twice enables it.
     */
    private void updateSubmitState() {
        // change submit button state
        if (TextUtils.isEmpty(passwordInput.getContent())
                || TextUtils.isEmpty(confirmPasswordInput.getContent())
                || !passwordInput.getContent().equals(confirmPasswordInput.getContent())) {
            changeButton.setEnabled(false);
        } else {
            changeButton.setEnabled(true);
        }
    }

    /**
     * Only the first field is sent, hashed with Md5Util; the confirmation value serves only the
     * match check. No network check is made before the request.
     */
    private void submitNewPassword() {
        JSONObject params = new JSONObject(true);

        params.fluentPut("lawMobileno", phoneNumber);
        params.fluentPut("lawPassword", Md5Util.md5(passwordInput.getContent()));
        params.fluentPut("lawVercode", verifyCode);

        JSONObject request = RequestBuilder.buildRequest(this,
                "LAW0140", params);

        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().resetPassword(createResetCallback(), tokenId, request);
    }

    private Observer<ResetPasswordResponseJson> createResetCallback() {
        return new Observer<ResetPasswordResponseJson>() {

            @Override
            public void onNext(ResetPasswordResponseJson response) {
                handleResetResult(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable exception) {
                ToastUtils.showToast(ChangeToNewPasswordActivity.this, "密码更改失败 " + exception.getMessage());
            }

            void handleResetResult(ResetPasswordResponseJson response) {
                // A null response or head produces no message at all.
                if (response != null && response.head != null) {
                    String code = response.head.errorCode;

                    if ("GRN00000".equals(code)) {
                        ToastUtils.showToast(ChangeToNewPasswordActivity.this, "密码更改成功");
                        // On success the screen does not call finish itself; the LoginEvent posted
                        // below reaches onEventMainThread, which finishes it.
                        Intent intent = new Intent(ChangeToNewPasswordActivity.this,
                                MainActivity.class);

                        startActivity(intent);
                        ActivityAnimUtil.overrideEnterAnim(ChangeToNewPasswordActivity.this);

                        EventBus.getDefault().post(new LoginEvent());
                    } else {
                        ToastUtils.showToast(ChangeToNewPasswordActivity.this, "密码更改失败 " + response.head.errorMsg);
                    }
                }
            }
        };
    }

    /**
     * 收到登录事件后finish该页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

}
