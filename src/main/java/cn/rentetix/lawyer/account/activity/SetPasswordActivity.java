/*
 * Collects a new password twice during registration and hands it to PersonalInfoActivity as the
 * password extra. Both inputs feed updateNextButtonState, which enables the next button only when
 * the two entries are non-empty and identical, so the click handler needs no further check. The
 * activity also registers with EventBus and finishes when a LoginEvent arrives, unregistering in
 * onDestroy.
 */
package cn.rentetix.lawyer.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.TransitionUtils;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private CommonTopBarView topBar;
    private InputEditTextView passwordInput;
    private InputEditTextView confirmPasswordInput;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initViews();
        // Paired with the unregister in onDestroy; without it the bus would keep holding this
        // activity after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // Lets a completed login close this screen, which otherwise stays on the back stack after
        // PersonalInfoActivity starts.
        SetPasswordActivity.this.finish();
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {
                SetPasswordActivity.this.finish();
                TransitionUtils.finishTransition(SetPasswordActivity.this);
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
        topBar.setCenterText("注册");

        passwordInput = (InputEditTextView) findViewById(R.id.view_password_1);
        confirmPasswordInput = (InputEditTextView) findViewById(R.id.view_password_2);
        nextButton = (TextView) findViewById(R.id.text_view_next);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        passwordInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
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

        // After a 500 ms delay on the decor view, the first password field takes focus and the
        // soft keyboard is shown for it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordInput.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) SetPasswordActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput.getEditText(), 0);
            }
        }, 500);

        nextButton.setOnClickListener(this);

        // The initial call disables the button while both fields are still empty.
        updateNextButtonState();
    }

    @Override
    public void onClick(View v) {
        // Only the next button uses this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.text_view_next:
                goToPersonalInfo();
                break;
        }
    }

    private void goToPersonalInfo() {
        Intent intent = new Intent(this, PersonalInfoActivity.class);
        // The typed password is put into the intent as is, under the key password, and this
        // activity stays open underneath.
        intent.putExtra("password", passwordInput.getContent());
        startActivity(intent);
    }

    private void updateNextButtonState() {
        // The button is enabled only when both fields are non-empty and equal, so abc1 and abc2
        // keep it disabled. No minimum length applies here, unlike the 8-character rule in
        // ResetPasswordActivity.
        if (TextUtils.isEmpty(passwordInput.getContent())
                || TextUtils.isEmpty(confirmPasswordInput.getContent())
                || !passwordInput.getContent().equals(confirmPasswordInput.getContent())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
}
