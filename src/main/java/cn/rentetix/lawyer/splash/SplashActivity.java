/*
 * Runs the launch screen. It asks for runtime permissions, may show a server-provided ad with a
 * five-second skippable countdown, then tries to log in with stored credentials and opens the main
 * screen or the account screen. Control passes from requestPermissions to loadAd once the
 * permission stream ends. From there it goes to autoLogin either at once (no network, or an ad
 * response that says not to show) or when the countdown finishes or is skipped. The countDownTimer
 * field is shared by the timer, the skip label and the ad callback, and a null value marks the
 * countdown as over.
 */
package cn.rentetix.lawyer.splash;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.activity.AccountActivity;
import cn.rentetix.lawyer.common.ActivityUtil;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PhoneUtil;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.AdResponseJson;
import cn.rentetix.lawyer.net.json.LawyerLoginResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends AppCompatActivity {

    private View adContainer;
    private ImageView adImageView;
    private TextView timerView;

    /**
     * Counts 5000 ms in 1000 ms steps. The label shows whole seconds left by integer division, so
     * 3400 ms remaining shows 3.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isFinishing()) {
                timerView.setText(" " + (millisUntilFinished / 1000) + "s 跳过");
            }
        }

        @Override
        public void onFinish() {
            // Set to null before logging in so the skip handler, which checks for null, cannot
            // start a second login.
            countDownTimer = null;
            if (!isFinishing()) {
                autoLogin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is already running and the launcher sends another MAIN intent, this
        // activity is not the task root. Finishing at once returns the user to the existing task
        // instead of replaying the splash.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null &&
                    intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        ActivityUtil.applySplashStyle(this);

        setContentView(R.layout.activity_splash);
        initViews();
        requestPermissions();
    }

    private void initViews() {
        adContainer = findViewById(R.id.view_add_container);
        timerView = findViewById(R.id.text_view_timer);
        adImageView = findViewById(R.id.image_view_ad);
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip acts only while the countdown is live. Cancelling it stops onFinish, and
                // setting it to null makes later taps do nothing.
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                    autoLogin();
                }
            }
        });
    }

    public void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission result per name. Only the READ_PHONE_STATE result is
        // used, to choose how the device id is made. The flow goes on to loadAd on completion or
        // on error, whatever was granted.
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                            saveDeviceId(permission.granted);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadAd();
                    }

                    @Override
                    public void onComplete() {
                        loadAd();
                    }
                });
    }

    private void loadAd() {
        // With no network, the ad and the countdown are skipped and autoLogin runs at once, which
        // then goes to the account screen because it is offline.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            autoLogin();
        } else {
            // Started before the request so that the countdown runs while the ad loads.
            countDownTimer.start();

            JSONObject partsMap = new JSONObject(true);
            partsMap.put("downType", "02");
            JSONObject requestBody = RequestBuilder.buildRequest(this, "SYS0132", partsMap);
            String tokenId = UserSession.getInstance().getTokenId(this);
            LawyerHttp.getInstance().getAd(createAdCallback(), tokenId, requestBody);
        }
    }

    private Observer<AdResponseJson> createAdCallback() {
        return new Observer<AdResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AdResponseJson ad) {
                // The ad is shown only when the head error code is "GRN00000" and the body's
                // isShow is "0". Any other response cancels the countdown and logs in at once,
                // provided the timer is still set. Network errors are ignored here, so the running
                // countdown still leads to login.
                if (!isFinishing()) {
                    if (ad != null && ad.head != null && "GRN00000".equals(ad.head.errorCode) && ad.body != null &&
                            "0".equals(ad.body.isShow)) {
                        showAd(ad.body.adFilePath);
                    } else if (countDownTimer != null) {
                        countDownTimer.cancel();
                        autoLogin();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private void showAd(String adFilePath) {
        adContainer.setVisibility(View.VISIBLE);
        // The image URL is the API base URL with adFilePath appended directly.
        ImageLoader.loadImageUrl(this, adImageView, ServerConfig.getApiBaseUrl() + adFilePath);
    }

    private void saveDeviceId(boolean isGranted) {
        // Only the first stored id is kept, and later launches leave it unchanged. With the
        // phone-state permission granted, the id is read from PhoneUtil.getDeviceId. Otherwise
        // getDeviceIdOrFallback is given a fresh random UUID.
        if (TextUtils.isEmpty(UserPrefs.getRestoredDeviceId(this))) {
            UserPrefs.setRestoredDeviceId(this, isGranted ? PhoneUtil.getDeviceId(this) :
                    PhoneUtil.getDeviceIdOrFallback(this, UUID.randomUUID().toString()));
        }
    }

    private void goToAccount() {
        // Both navigations wait 500 ms on the decor view, clear the splash style, start the next
        // screen and finish this one so that Back does not return here.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.clearSplashStyle(SplashActivity.this);
                Intent i = new Intent(SplashActivity.this, AccountActivity.class);
                SplashActivity.this.startActivity(i);
                SplashActivity.this.finish();
            }
        }, 500);
    }

    private void goToMain() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.clearSplashStyle(SplashActivity.this);
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(i);
                SplashActivity.this.finish();
            }
        }, 500);
    }

    private void autoLogin() {
        // If the device is offline or the stored login name or password is empty, the user goes
        // straight to the account screen.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            goToAccount();
        } else {
            final String loginName = UserPrefs.getLoginName(this);
            String password = UserSession.getInstance().getPassword(this);
            if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
                goToAccount();
                return;
            }

            JSONObject partsMap = new JSONObject(true);
            partsMap.put("lawMobileno", loginName);
            // Only the MD5 digest of the stored password is sent.
            partsMap.put("lawPassword", Md5Util.md5(password));

            JSONObject reqParams = RequestBuilder.buildRequest(this, "LAW0130", partsMap);
            // The callback captures the login name and writes it back only after a successful
            // login.
            LawyerHttp.getInstance().loginByUsernamePassword(createLoginCallback(loginName), "0", reqParams);
        }
    }

    private Observer<LawyerLoginResponseJson> createLoginCallback(final String loginName) {
        return new Observer<LawyerLoginResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(LawyerLoginResponseJson loginResponse) {
                // Ignored once the activity is finishing, so a late response cannot open another
                // screen.
                if (isFinishing()) {
                    return;
                }
                // Success needs the head error code "GRN00000". On that code, the body's user id,
                // token and audit status are stored in UserSession.
                if (loginResponse != null && loginResponse.head != null && "GRN00000".equals(loginResponse.head.errorCode)) {
                    // Store user info
                    UserSession.getInstance().setUserId(SplashActivity.this, loginResponse.body.lawId);
                    UserSession.getInstance().setTokenId(SplashActivity.this, loginResponse.body.tokenId);
                    UserSession.getInstance().setAuditStatus(SplashActivity.this, loginResponse.body.audStt);
                    // The session is stored before LoginEvent is posted, so subscribers that read
                    // UserSession see the new token.
                    UserPrefs.setLoginName(SplashActivity.this, loginName);

                    // Post LoginEvent
                    EventBus.getDefault().post(new LoginEvent());

                    // Direct to Main
                    goToMain();
                } else {
                    // Direct to login
                    goToAccount();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Direct to login
                if (!isFinishing()) {
                    // Left when the activity is already finishing; the stack trace is printed
                    // either way.
                    goToAccount();
                }
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
