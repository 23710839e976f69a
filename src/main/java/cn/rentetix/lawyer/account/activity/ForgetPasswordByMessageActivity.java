/*
 * Runs the forgot-password screen, where the user proves ownership of a phone number with an SMS
 * code before choosing a new password. Tapping the send button validates the number with PhoneUtil
 * and checks the network. If both pass, a 60-second countdown locks the button and a "SYS0110"
 * request goes out through LawyerHttp, whose observer reports the result in a toast. The next-step
 * button is enabled whenever both fields hold text, and it hands the phone and code to
 * ChangeToNewPasswordActivity as extras. The screen listens for LoginEvent on EventBus from
 * onCreate until onDestroy and closes itself when one arrives.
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
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PhoneUtil;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.LawyerSendMessageResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForgetPasswordByMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private InputEditTextView phoneInput;
	private InputEditTextView codeInput;
	private TextView sendCodeButton;
	private TextView nextStepButton;
	private CommonTopBarView topBar;

	/**
	 * Counts 60000 ms in 1000 ms ticks. Integer division shows whole seconds, so 42500 ms left
	 * displays 42. Each tick re-disables the button, and onFinish restores it.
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
		setContentView(R.layout.activity_forget_password);
		initViews();
		// Pairs with the unregister in onDestroy; without this call onEventMainThread never
		// receives a LoginEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to the button after the activity is
		// destroyed.
		countDownTimer.cancel();
		EventBus.getDefault().unregister(this);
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
				// The exit animation is applied right after finish(), the same order used for the
				// back action.
				finish();
				ActivityAnimUtil.overrideExitAnim(ForgetPasswordByMessageActivity.this);
			}

			@Override
			public void onRightClicked() {

			}
		});
		topBar.setCenterText("忘记密码");
		phoneInput = (InputEditTextView) findViewById(R.id.view_phone);
		codeInput = (InputEditTextView) findViewById(R.id.view_message);
		sendCodeButton = (TextView) findViewById(R.id.text_view_send_message);
		nextStepButton = (TextView) findViewById(R.id.text_view_next_step);

		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput
				.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
					@Override
					public void afterTextChanged(Editable s) {
						updateNextStepButtonState();
					}
				});
		codeInput
				.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
					@Override
					public void afterTextChanged(Editable s) {
						updateNextStepButtonState();
					}
				});

		// Posted to the decor view with a 500 ms delay, so focus and the soft keyboard are
		// requested on the UI thread once the window is up, not during onCreate.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				phoneInput.getEditText().requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(phoneInput.getEditText(), 0);
			}
		}, 500);

		sendCodeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		// Text listeners fire only on later edits, so this call sets the button state from the
		// fields' starting contents.
		updateNextStepButtonState();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through and do nothing.
		switch (v.getId()) {
			case R.id.text_view_next_step:
				goToNextStep();
				break;
			case R.id.text_view_send_message:
				onSendMessageClicked();
				break;
		}
	}

	private void onSendMessageClicked() {
		// Index 0 holds a Boolean verdict. Index 1 is a String that is passed on as the number
		// when valid and shown as the toast text when not.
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
		// When this returns false, nothing else happens: no countdown, no request.
		boolean isConnectNetwork = NetworkUtils.checkNetwork(this, "请先开启网络");
		if (!isConnectNetwork) {
			return;
		}
		// The countdown starts before the request is sent, so the button stays locked for 60 s
		// whatever the server answers.
		countDownTimer.start();

		// 构建公共头和消息体，构建http请求
		JSONObject commonBody = new JSONObject(true);
		commonBody.put("mobileNo", phoneInput.getContent());
		commonBody.put("sendType", "03");
		commonBody.put("userType", "01");
		JSONObject requestBody = RequestBuilder.buildRequest(this,
				"SYS0110", commonBody);
		String userId = UserSession.getInstance().getUserId(this);
		LawyerHttp.getInstance().sendIdentifyingCode(createSendCodeCallback(),
				userId, requestBody);
	}

	/**
	 * Performs no validation itself and depends on the button being enabled only when both fields
	 * are non-empty.
	 */
	private void goToNextStep() {
		Intent intent = new Intent(this, ChangeToNewPasswordActivity.class);
		intent.putExtra("LawPhoneNumber", phoneInput.getContent());
		intent.putExtra("LawVercode", codeInput.getContent());
		startActivity(intent);
	}

	/**
	 * Enabled only when both fields have text. For example, a filled phone with an empty code
	 * leaves it disabled.
	 */
	private void updateNextStepButtonState() {
		boolean isPhoneNumberEmpty = TextUtils.isEmpty(phoneInput
				.getContent());
		boolean isCodeEmpty = TextUtils.isEmpty(codeInput
				.getContent());
		if (isPhoneNumberEmpty || isCodeEmpty) {
			nextStepButton.setEnabled(false);
		} else {
			nextStepButton.setEnabled(true);
		}
	}

	/**
	 * 忘记密码界面的发送验证码回调
	 */
	private Observer<LawyerSendMessageResponseJson> createSendCodeCallback() {
		// A new observer is built for each send. onNext passes the parsed response to the handler
		// below, and onError shows the throwable's message.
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
				// Concatenating a null message yields the text "null".
				ToastUtils.show(ForgetPasswordByMessageActivity.this, "短信验证码发送失败 " + throwable.getMessage());
				throwable.printStackTrace();
			}

			public void handleSendCodeResponse(LawyerSendMessageResponseJson response) {
				// Success requires a non-null response and head plus errorCode "GRN00000". Calling
				// equals on the constant avoids a null dereference when errorCode is null.
				if (response != null && response.head != null
						&& "GRN00000".equals(response.head.errorCode)) {
					// 请求成功
					ToastUtils.show(ForgetPasswordByMessageActivity.this,
							"短信验证码发送成功");
				} else {
					// 请求出错
					ToastUtils.show(ForgetPasswordByMessageActivity.this,
							"短信验证码发送失败 " + getErrorMessage(response));
				}
			}
		};
	}

	/**
	 * A null at any level returns "", so the failure toast then shows only its fixed prefix.
	 */
	private String getErrorMessage(
			LawyerSendMessageResponseJson response) {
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
	 * Delivered on the main thread whenever a LoginEvent is posted, such as by
	 * LoginByMessageActivity after a login that goes straight to MainActivity.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent event) {
		finish();
	}

}
