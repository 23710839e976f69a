/*
 * Handles login or registration by phone number and SMS code, sharing its send-code flow with the
 * forgot-password screen except for the sendType value. Login checks the network and both fields,
 * then posts a "LAW0110" request. On success it stores the returned user id, token and audit
 * status in UserSession and starts a person-info fetch. It then opens SetPasswordActivity when
 * pwdStt is "1"; otherwise it opens MainActivity and posts a LoginEvent. That event closes this
 * screen and any registered subscriber such as the forgot-password screen.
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
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.PersonInfoManager;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PhoneUtil;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.LawyerLoginOrRegisterByMessageResponseJson;
import cn.rentetix.lawyer.net.json.LawyerSendMessageResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginByMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private InputEditTextView phoneInput;
	private InputEditTextView codeInput;
	private TextView sendCodeButton;
	private TextView loginButton;
	private CommonTopBarView topBar;

	/**
	 * Same 60-second, 1-second-tick lock as the forgot-password screen. Integer division shows
	 * 59999 ms as 59.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setEnabled(false);
			sendCodeButton.setTextColor(0xff666666);
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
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
		setContentView(R.layout.activity_login_by_message);
		initViews();
		// Registration lets the LoginEvent posted from this class's own login callback reach
		// onEventMainThread and close this screen.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
		topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
			@Override
			public void onCenterClicked() {

			}

			@Override
			public void onRightSecondClicked() {

			}

			@Override
			public void onLeftClicked() {
				finish();
				ActivityAnimUtil.overrideExitAnim(LoginByMessageActivity.this);
			}

			@Override
			public void onRightClicked() {

			}
		});
		topBar.setCenterText("登录");
		phoneInput = (InputEditTextView) findViewById(R.id.view_phone);
		codeInput = (InputEditTextView) findViewById(R.id.view_message);
		sendCodeButton = (TextView) findViewById(R.id.text_view_send_message);
		loginButton = (TextView) findViewById(R.id.text_view_login);

		// The phone field ORs the phone class with the visible-password variation. The code field
		// uses the text class, not numbers, so letters can be typed.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		codeInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		phoneInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButtonState();
			}
		});
		codeInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButtonState();
			}
		});

		// Waits 500 ms after setup, then focuses the phone field and asks for the soft keyboard on
		// the UI thread.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				phoneInput.getEditText().requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(phoneInput.getEditText(), 0);
			}
		}, 500);

		sendCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Sets the initial login button state before any text listener has fired.
		updateLoginButtonState();
	}

	@Override
	public void onClick(View v) {
		// Ids other than these two are ignored.
		switch (v.getId()) {
		case R.id.text_view_login:
			login();
			break;
		case R.id.text_view_send_message:
			onSendMessageClicked();
			break;
		}
	}

	private void onSendMessageClicked() {
		// The first element is the Boolean verdict. The second is either the number to send or the
		// message to toast.
		ArrayList<Object> validRet = PhoneUtil.validatePhone(getPhoneNumber());
		boolean isLegal = (Boolean) validRet.get(0);
		if (isLegal) {
			// 发送验证码
			sendVerificationCode((String) validRet.get(1));
		} else {
			// 显示提示信息
			ToastUtils.show(this, (String) validRet.get(1));
		}
	}

	private String getPhoneNumber() {
		return phoneInput.getEditText().getText().toString();
	}

	private void sendVerificationCode(String phoneNumber) {
		// If the network check fails, the method returns before the timer or any request starts.
		boolean isConnectNetwork = NetworkUtils.checkNetwork(this, "请先开启网络，再发送验证码");
		if (!isConnectNetwork) {
			return;
		}
		countDownTimer.start();

		// 构建公共头和消息体，构建http请求
		JSONObject commonBody = new JSONObject(true);
		commonBody.put("mobileNo", phoneInput.getContent());
		// "02" is the only request-body value that differs from the forgot-password screen, which
		// sends "03".
		commonBody.put("sendType", "02");
		commonBody.put("userType", "01");
		JSONObject requestBody = RequestBuilder.buildRequest(this,
				"SYS0110", commonBody);
		// Unlike login, the send-code call passes whatever user id the session currently holds.
		String userId = UserSession.getInstance().getUserId(this);
		LawyerHttp.getInstance().sendIdentifyingCode(createSendCodeCallback(),
				userId, requestBody);

	}

	/**
	 * 登录界面的发送验证码回调
	 */
	private Observer<LawyerSendMessageResponseJson> createSendCodeCallback() {
		// Built fresh per request. Both failure paths show the same fixed text without the server
		// or throwable detail.
		return new Observer<LawyerSendMessageResponseJson>() {

			@Override
			public void onSubscribe(Disposable disposable) {

			}

			@Override
			public void onNext(LawyerSendMessageResponseJson response) {
				handleSendCodeResponse(response);
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable throwable) {
				ToastUtils.show(LoginByMessageActivity.this, "短信验证码发送失败");
				throwable.printStackTrace();
			}

			public void handleSendCodeResponse(LawyerSendMessageResponseJson response) {
				// A null response, null head or any other errorCode falls into the failure branch.
				if (response != null && response.head != null
						&& "GRN00000".equals(response.head.errorCode)) {
					// 请求成功
					ToastUtils.show(LoginByMessageActivity.this,
							"短信验证码发送成功");
				} else {
					// 请求出错
					ToastUtils.show(LoginByMessageActivity.this,
							"短信验证码发送失败");
				}
			}
		};
	}

	/**
	 * Checks run in order (network, phone, code), and the first failure toasts and returns, so
	 * each tap shows at most one message. The network toast uses the application context.
	 */
	private void login() {
		boolean isConnectNetwork = NetworkUtils
				.isNetworkAvailable(getApplicationContext());
		if (!isConnectNetwork) {
			// 网络未连接
			ToastUtils.show(getApplicationContext(), "请先开启网络，再进行登录/注册");
			return;
		}
		String phoneNumber = phoneInput.getContent();
		String verificationCode = codeInput.getContent();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(this, "请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(verificationCode)) {
			ToastUtils.show(this, "请输入验证码");
			return;
		}
		// 构建公共头和消息体，构建http请求
		JSONObject commonBody = new JSONObject(true);
		commonBody.put("lawMobileno", phoneNumber);
		commonBody.put("lawVercode", verificationCode);
		JSONObject requestBody = RequestBuilder.buildRequest(this,
				"LAW0110", commonBody);
		// A fixed "0" is sent here instead of the session's user id.
		String userId = "0";// 此处登录接口不应该传用户id
		LawyerHttp.getInstance().loginOrRegisterByPhoneNumberAndMessageCode(
				createLoginCallback(), userId, requestBody);
	}

	/**
	 * onError appends the throwable's message, which prints as "null" when it has none.
	 */
	private Observer<LawyerLoginOrRegisterByMessageResponseJson> createLoginCallback() {
		return new Observer<LawyerLoginOrRegisterByMessageResponseJson>() {
			@Override
			public void onSubscribe(Disposable disposable) {
			}

			@Override
			public void onNext(LawyerLoginOrRegisterByMessageResponseJson response) {
				handleLoginResponse(response);
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Throwable throwable) {
				ToastUtils.show(LoginByMessageActivity.this, "登录失败 " + throwable.getMessage());
				throwable.printStackTrace();
			}

			public void handleLoginResponse(LawyerLoginOrRegisterByMessageResponseJson response) {
				// On success the body is read without a null check, so a successful head must come
				// with a body.
				if (response != null && response.head != null
						&& "GRN00000".equals(response.head.errorCode)) {
					// 登录成功
					// 保存用户id
					UserSession.getInstance().setUserId(LoginByMessageActivity.this,
							response.body.lawId);
					// 保存token
					UserSession.getInstance().setTokenId(LoginByMessageActivity.this,
							response.body.tokenId);
					// 保存认证状态
					UserSession.getInstance().setAuditStatus(LoginByMessageActivity.this,
							response.body.audStt);
					// Issued after all three session values are saved, with null as the second
					// argument.
					PersonInfoManager.getInstance().requestPersonInfo(getApplicationContext(), null);
					// Only the exact string "1" routes to password setup. A null or any other
					// value goes to MainActivity.
					if ("1".equals(response.body.pwdStt)) { // pwdStt  1:未设置密码
						// 需要设置密码
						Intent intent = new Intent(LoginByMessageActivity.this,
								SetPasswordActivity.class);
						startActivity(intent);
						ActivityAnimUtil.overrideEnterAnim(LoginByMessageActivity.this);
					} else {
						// 用户不需要设置密码，直接进入主界面
						Intent intent = new Intent(LoginByMessageActivity.this,
								MainActivity.class);
						startActivity(intent);
						ActivityAnimUtil.overrideEnterAnim(LoginByMessageActivity.this);
						// Posted only on the MainActivity path, so after the set-password path
						// this screen stays open. Every registered LoginEvent subscriber,
						// including this activity, then finishes.
						EventBus.getDefault().post(new LoginEvent());
					}
				} else {
					// 请求出错
					ToastUtils.show(LoginByMessageActivity.this, "登录失败 " + getErrorMessage(response));
				}
			}
		};
	}

	/**
	 * Falls back to "" when the response, head or message is null, so the toast shows just "登录失败
	 * ".
	 */
	private String getErrorMessage(
			LawyerLoginOrRegisterByMessageResponseJson response) {
		if (response == null) {
			return "";
		}
		if (response.head == null) {
			return "";
		}
		if (response.head.errorMsg == null) {
			return "";
		}
		return response.head.errorMsg;
	}

	/**
	 * Recomputed on every edit of either field, and enabled only when both are non-empty.
	 */
	private void updateLoginButtonState() {
		boolean isPhoneNumberEmpty = TextUtils.isEmpty(phoneInput
				.getContent());
		boolean isCodeEmpty = TextUtils.isEmpty(codeInput.getContent());
		if (isPhoneNumberEmpty || isCodeEmpty) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps late ticks off the destroyed view, and unregistering matches
		// the registration in onCreate.
		countDownTimer.cancel();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread, and finish() closes the screen after a LoginEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent event) {
		finish();
	}
}
