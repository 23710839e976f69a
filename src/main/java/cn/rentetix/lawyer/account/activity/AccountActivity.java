/*
 * Password login screen. The login button is enabled only while both fields hold text, the last
 * saved login name is prefilled, and the username field gets focus and the keyboard shortly after
 * start. doLogin sends the phone number with an MD5 hash of the password, and on success the
 * callback stores the session data, opens MainActivity and posts a LoginEvent, which this
 * activity's own subscriber answers by finishing. Keyboard show and hide hooks animate the header
 * between logo and title.
 */
package cn.rentetix.lawyer.account.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PersonInfoManager;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.LawyerLoginResponseJson;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private InputEditTextView passwordInput;
    private InputEditTextView usernameInput;
    private TextView loginText;
    private ImageView logoImage;
    private TextView versionCodeText;
    private View mainContainer;
    private TextView titleText;
    private TextView forgetPasswordText;
    private TextView loginByMessageText;
    private View bottomView;
    private ImageView testImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);
        initViews();
        // Registration lasts until onDestroy; without it the LoginEvent posted after a successful
        // login would not close this screen.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        // The username uses the visible-password variation, so its text stays readable, while the
        // password field masks its input.
        usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both fields re-check the button after every edit, so its enabled state always follows
        // the current text.
        usernameInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        passwordInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        loginText = findViewById(R.id.text_view_login);
        logoImage = findViewById(R.id.image_view_logo);
        versionCodeText = findViewById(R.id.text_view_version_code);
        mainContainer = findViewById(R.id.main_container);
        titleText = findViewById(R.id.text_view_title);
        forgetPasswordText = findViewById(R.id.text_view_forget_password);
        loginByMessageText = findViewById(R.id.text_view_login_by_message);
        testImageView = findViewById(R.id.image_view_test);
        bottomView = findViewById(R.id.view_bottom);

        // Waits 500 ms on the decor view before focusing the username field and asking the input
        // method to show the keyboard, so the request comes after the window is up.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                usernameInput.getEditText().requestFocus();
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(usernameInput.getEditText(), 0);
            }
        }, 500);

        loginText.setOnClickListener(this);
        loginByMessageText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

        // Sets the initial state, disabled while either field is empty, before the saved login
        // name is written into the username field.
        updateLoginButtonState();
        String loginName = UserPrefs.getLoginName(this);
        if (!TextUtils.isEmpty(loginName)) {
            usernameInput.getEditText().setText(loginName);
        }
        // Deleting text equal to the saved login name clears that saved name, so it is no longer
        // prefilled on the next visit.
        usernameInput.setOnDeleteListener(new InputEditTextView.OnDeleteListener() {
            @Override
            public void onDelete(EditText editText, String existsText) {
                if (existsText.equals(UserPrefs.getLoginName(AccountActivity.this))) {
                    UserPrefs.setLoginName(AccountActivity.this, "");
                }
            }
        });
        versionCodeText.setVisibility(View.GONE);
    }

    private void updateLoginButtonState() {
        // TextUtils.isEmpty treats null and an empty string alike, so either one in a field keeps
        // the button disabled.
        if (TextUtils.isEmpty(usernameInput.getContent()) || TextUtils.isEmpty(passwordInput.getContent())) {
            loginText.setEnabled(false);
        } else {
            loginText.setEnabled(true);
        }
    }

    @Override
    public void onKeyboardShown() {
        // Animates for 250 ms from 0 to the login_by_message_title_size dimension: the container
        // scrolls up by the current value while the logo fades out and the title fades in with the
        // interpolated fraction. Example: with a 48 px dimension, halfway through, the fraction is
        // 0.5, so the scroll is 24 px and both alphas are 0.5.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, getResources().getDimension(R.dimen.login_by_message_title_size));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                // intValue truncates, so the scroll moves in whole pixels.
                mainContainer.scrollTo(0, animatedValue.intValue());
                logoImage.setAlpha(1 - animation.getAnimatedFraction());
                titleText.setAlpha(animation.getAnimatedFraction());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The title is shown and the bottom view removed at the start, so the title can
                // fade in over the whole run.
                titleText.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(250);
        animator.start();
    }

    @Override
    public void onKeyboardHidden() {
        // Reverse run from the dimension back to 0: the logo's alpha rises with the fraction and
        // the title's falls.
        ValueAnimator animator = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.login_by_message_title_size), 0f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                mainContainer.scrollTo(0, animatedValue.intValue());
                logoImage.setAlpha(animation.getAnimatedFraction());
                titleText.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes wait for the end, so the title stays visible while it fades
                // out.
                titleText.setVisibility(View.INVISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(250);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.text_view_login:
                doLogin();
                break;
            case R.id.text_view_login_by_message:
                openLoginByMessage();
                break;
            case R.id.text_view_forget_password:
                openResetPassword();
                break;
        }
    }

    private void doLogin() {
        // The network check comes first, so with no network only that message shows and the fields
        // are not examined.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),"请先开启网络，再进行登录",Toast.LENGTH_LONG).show();
            return;
        }

        final String username = usernameInput.getContent();
        final String password = passwordInput.getContent();
        // Empty fields return with a toast before any dialog or request is started.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码");
            return;
        }

        // fastjson's ordered JSONObject keeps the keys in insertion order; only the MD5 hash of
        // the password goes into the request.
        JSONObject partsMap = new JSONObject(true);
        partsMap.put("lawMobileno", username);
        partsMap.put("lawPassword", Md5Util.md5(password));

        // The dialog is shown before the request; the callback dismisses it in onError and
        // onComplete.
        showProgressDialog("提示", "登录中，请等待");
        JSONObject request = RequestBuilder.buildRequest(AccountActivity.this, "LAW0130", partsMap);
        LawyerHttp.getInstance().loginByUsernamePassword(createLoginCallback(username, password), "0", request);
    }

    /**
     * Captures username and password from doLogin, because the response does not carry them; they
     * are stored only after a successful response.
     */
    private Observer<LawyerLoginResponseJson> createLoginCallback(final String username, final String password) {
        return new Observer<LawyerLoginResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(LawyerLoginResponseJson json) {
                handleLoginResponse(json);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils.show(AccountActivity.this, "登录失败 " + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            public void handleLoginResponse(LawyerLoginResponseJson json) {
                // Success needs a non-null response and head with errorCode GRN00000; anything
                // else shows the failure toast with the server message, or with no suffix when
                // there is none.
                if (json == null || json.head == null || !"GRN00000".equals(json.head.errorCode)) {
                    ToastUtils.show(AccountActivity.this, "登录失败 " + getErrorMessage(json));
                    return;
                }
                // Session data is written before MainActivity starts and before LoginEvent is
                // posted.
                UserSession.getInstance().setUserId(AccountActivity.this, json.body.lawId);
                UserSession.getInstance().setTokenId(AccountActivity.this, json.body.tokenId);
                UserSession.getInstance().setAuditStatus(AccountActivity.this, json.body.audStt);
                UserSession.getInstance().setPassword(AccountActivity.this, password);

                PersonInfoManager.getInstance().requestPersonInfo(getApplicationContext(), null);

                UserPrefs.setPhone(AccountActivity.this, username);
                // This saved login name is what initViews prefills the next time the screen opens.
                UserPrefs.setLoginName(AccountActivity.this, username);

                Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                startActivity(intent);
                ActivityAnimUtil.overrideEnterAnim(AccountActivity.this);
                // This post makes onEventMainThread finish this activity.
                EventBus.getDefault().post(new LoginEvent());
            }
        };
    }

    private String getErrorMessage(LawyerLoginResponseJson json) {
        // Falls back to an empty string when the response, its head or its message is null, so the
        // toast then shows only the failure prefix.
        return json != null && json.head != null && json.head.errorMsg != null ? json.head.errorMsg : "";
    }

    private void openLoginByMessage() {
        startActivity(new Intent(this, LoginByMessageActivity.class));
    }

    private void openResetPassword() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    /**
     * Runs on the main thread for each LoginEvent; since this activity posts that event itself
     * after a successful login, this is how the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from holding the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
