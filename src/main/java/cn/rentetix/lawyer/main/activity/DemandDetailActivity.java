/*
 * Shows one demand fetched from the server by the id passed in the launching intent, and lets the
 * lawyer move it forward one step. onCreate loads the detail, and fillDemandDetail copies it into
 * the views and the shared state field. A tap on the action button first fetches the detail again.
 * The state change is sent only if the server still reports the state this page showed. After a
 * successful change the page reloads, posts DemandStateModifiedEvent, and closes if the demand was
 * just accepted.
 */
package cn.rentetix.lawyer.main.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.ServiceTypes;
import cn.rentetix.lawyer.common.DialogUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PhoneUtil;
import cn.rentetix.lawyer.event.DemandStateModifiedEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.DemandDetailResponseJson;
import cn.rentetix.lawyer.net.json.ModifyDemandStateResponseJson;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Demand detail page
 *
 */
public class DemandDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "DEMAND_ID" on the first load and again before each action, so
     * both requests use the same id.
     */
    private String demandId;
    /**
     * The demand's state code as last loaded, or "-1" until a load succeeds. With "-1" the action
     * button only closes the page, because onClick acts only on "1" or "2".
     */
    private String state = "-1";

    private CommonTopBarView topBarView;

    private TextView titleText;
    private TextView typeText;
    private TextView publishTimeText;

    private TextView descriptionText;

    private TextView lawyerUserNameText;
    private TextView lawyerUserPhoneText;
    private TextView lawyerUserOocText;
    private TextView lawyerUserIndustryText;

    private TextView lawyerKnownTimeText;
    private TextView lawyerConfirmTimeText;
    private TextView userConfirmTimeText;
    private TextView actionButton;

    private View lawyerKnownTimeLine;
    private View lawyerConfirmTimeLine;
    private View userConfirmTimeLine;

    /**
     * Set only after a successful load. submitDemandState reads the user id, date and time from
     * it, so a submit can happen only after a load has succeeded.
     */
    private DemandDetailResponseJson demandDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail);
        initViews();
        loadDemandDetail();
    }

    private void initViews() {
        topBarView = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBarView.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {
                DemandDetailActivity.this.finish();
                ActivityAnimUtil.overrideExitAnim(DemandDetailActivity.this);
            }

            @Override
            public void onRightClicked() { }

            @Override
            public void onTitleClicked() { }

            @Override
            public void onMenuClicked() { }
        });
        topBarView.setCenterText("需求详情");
        topBarView.setRightVisible(false);

        titleText = (TextView) findViewById(R.id.text_view_title);
        typeText = (TextView) findViewById(R.id.text_view_type);
        publishTimeText = (TextView) findViewById(R.id.text_view_publish_time);

        descriptionText = (TextView) findViewById(R.id.text_view_description);

        lawyerUserNameText = (TextView) findViewById(R.id.text_view_lawyer_user_name);
        lawyerUserPhoneText = (TextView) findViewById(R.id.text_view_lawyer_user_phone);
        lawyerUserOocText = (TextView) findViewById(R.id.text_view_lawyer_user_ooc);
        lawyerUserIndustryText = (TextView) findViewById(R.id.text_view_lawyer_user_industry);

        lawyerKnownTimeText = (TextView) findViewById(R.id.text_view_lawyer_known_time);
        lawyerConfirmTimeText = (TextView) findViewById(R.id.text_view_lawyer_confirm_time);
        userConfirmTimeText = (TextView) findViewById(R.id.text_view_user_confirm_time);
        actionButton = (TextView) findViewById(R.id.text_view_button);

        lawyerKnownTimeLine = findViewById(R.id.line_lawyer_known_time);
        lawyerConfirmTimeLine = findViewById(R.id.line_lawyer_confirm_time);
        userConfirmTimeLine = findViewById(R.id.line_user_confirm_time);

        actionButton.setOnClickListener(this);
        lawyerUserPhoneText.setOnClickListener(this);
    }

    /**
     * Without a network connection it shows a toast and sends nothing. Otherwise it sends the
     * lawyer id and demand id under request code "LAW0242", with the session token, and the result
     * goes to createDemandDetailCallback.
     */
    private void loadDemandDetail() {
        demandId = getIntent().getStringExtra("DEMAND_ID");
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请先连接网络");
            return;
        }

        // Passing true to the fastjson JSONObject constructor keeps keys in insertion order, so
        // parameters are serialized in the order they are put.
        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(this));
        params.put("demId", demandId);
        JSONObject requestParams = RequestBuilder.buildRequest(this, "LAW0242", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().getDemandDetail(createDemandDetailCallback(), tokenId, requestParams);
    }

    /**
     * Network errors are only printed here, so a failed first load leaves the page blank and state
     * at "-1".
     */
    private Observer<DemandDetailResponseJson> createDemandDetailCallback() {
        return new Observer<DemandDetailResponseJson>() {
            @Override
            public void onNext(DemandDetailResponseJson response) {
                handleDemandDetail(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) { }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() { }

            // Any null response, null head or error code other than "GRN00000" counts as failure.
            // Only a success replaces demandDetail and redraws the page.
            private void handleDemandDetail(DemandDetailResponseJson response) {
                if (response == null || response.head == null || !"GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.showToast(DemandDetailActivity.this, "需求详情获取失败");
                    return;
                }
                demandDetail = response;
                fillDemandDetail(response);
            }
        };
    }

    /**
     * The state field and the action button are updated before the timeline rows are handled. A
     * state other than "0" to "3" leaves the rows and the button as they were.
     */
    private void fillDemandDetail(DemandDetailResponseJson response) {
        titleText.setText(response.body.demName);
        typeText.setText(ServiceTypes.getType(response.body.demType, response.body.demDetailType));
        publishTimeText.setText(formatDateTime(response.body.demDate, response.body.demTime));

        descriptionText.setText(response.body.demDesc);

        lawyerUserNameText.setText(response.body.userName);
        lawyerUserPhoneText.setText(response.body.userMobileno);
        lawyerUserOocText.setText(response.body.oocName);
        lawyerUserIndustryText.setText(response.body.userIndustry);

        // This must happen before updateActionButton, which reads the field rather than the
        // response.
        state = response.body.demStt;
        updateActionButton();

        // States "2" and "1" have no confirmation times yet, so both confirmation rows are hidden.
        if ("2".equals(response.body.demStt)) {
            lawyerConfirmTimeLine.setVisibility(View.GONE);
            userConfirmTimeLine.setVisibility(View.GONE);
        }
        if ("1".equals(response.body.demStt)) {
            lawyerConfirmTimeLine.setVisibility(View.GONE);
            userConfirmTimeLine.setVisibility(View.GONE);
        }
        // State "3" shows only the lawyer confirmation time, built from rveDate and rveTime.
        if ("3".equals(response.body.demStt)) {
            lawyerConfirmTimeLine.setVisibility(View.VISIBLE);
            userConfirmTimeLine.setVisibility(View.GONE);
            lawyerConfirmTimeText.setText(formatDateTime(response.body.rveDate, response.body.rveTime));
        }
        // State "0" shows both times: rveDate/rveTime for the lawyer and cofmDate/cofmTime for the
        // user.
        if ("0".equals(response.body.demStt)) {
            lawyerConfirmTimeLine.setVisibility(View.VISIBLE);
            userConfirmTimeLine.setVisibility(View.VISIBLE);
            lawyerConfirmTimeText.setText(formatDateTime(response.body.rveDate, response.body.rveTime));
            userConfirmTimeText.setText(formatDateTime(response.body.cofmDate, response.body.cofmTime));
        }
    }

    /**
     * Joins the two halves with a space. If both parts are invalid, the result is a single space.
     */
    private String formatDateTime(String date, String time) {
        return formatDate(date) + " " + formatTime(time);
    }

    /**
     * Expects exactly eight characters in year, month, day order. Any other length, or an empty
     * value, gives "". One leading zero is dropped from month and day, so month digits "03" show
     * as 3.
     */
    private String formatDate(String date) {
        if (TextUtils.isEmpty(date) || date.length() != 8) {
            return "";
        }
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        if (month.startsWith("0")) {
            month = month.substring(1, 2);
        }
        String day = date.substring(6, 8);
        if (day.startsWith("0")) {
            day = day.substring(1, 2);
        }
        return year + "年" + month + "月" + day + "日";
    }

    /**
     * Expects six characters, hour then minute then second. The seconds are never shown. For
     * example, "093015" gives hour "9" and minute "30", then the hour and minute suffixes.
     */
    private String formatTime(String time) {
        if (TextUtils.isEmpty(time) || time.length() != 6) {
            return "";
        }
        String hour = time.substring(0, 2);
        if (hour.startsWith("0")) {
            hour = hour.substring(1, 2);
        }
        String minute = time.substring(2, 4);
        if (minute.startsWith("0")) {
            minute = minute.substring(1, 2);
        }
        return hour + "时" + minute + "分";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_view_lawyer_user_phone:
            // Dials the number currently shown. Before a load the field is empty and nothing
            // happens.
            if (!TextUtils.isEmpty(lawyerUserPhoneText.getText().toString())) {
                PhoneUtil.dialPhone(this, lawyerUserPhoneText.getText().toString());
            }
            break;

        case R.id.text_view_button:
            // Only state "2" (accept) and "1" (complete) lead to a server request. Any other
            // state, including "-1" before loading, just closes the page.
            if ("2".equals(state) || "1".equals(state)) {
                handleActionClick();
            } else {
                finish();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Each known state sets its own label and makes the button visible. Any other value leaves the
     * button as the layout defined it.
     */
    private void updateActionButton() {
        if ("3".equals(state)) {
            actionButton.setText("已解决，等待用户确认");
            actionButton.setVisibility(View.VISIBLE);
        }
        if ("0".equals(state)) {
            actionButton.setText("已完成");
            actionButton.setVisibility(View.VISIBLE);
        }
        if ("2".equals(state)) {
            actionButton.setText("接受此需求");
            actionButton.setVisibility(View.VISIBLE);
        }
        if ("1".equals(state)) {
            actionButton.setText("点击完成此需求");
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    private void handleActionClick() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请先连接网络");
            return;
        }
        reloadDemandForAction();
    }

    /**
     * Sends the lawyer id, the demand owner's user id, the demand id, its date and time, and the
     * target state under request code "LAW0240". The current state is passed to the callback so it
     * is captured before refresh() replaces the field.
     */
    private void submitDemandState() {
        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(this));
        params.put("userId", demandDetail.body.userId);
        params.put("demId", demandId);
        params.put("demDate", demandDetail.body.demDate);
        params.put("demTime", demandDetail.body.demTime);
        // The target is derived, not the current state. For example, "2" becomes "1" and "1"
        // becomes "3".
        params.put("demStt", mapStateToRequest(state));

        JSONObject requestParams = RequestBuilder.buildRequest(this, "LAW0240", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().modifyDemandState(createModifyStateCallback(state), tokenId, requestParams);
    }

    /**
     * Disables the action button before fetching, so a second tap cannot start another check while
     * one is in flight. Every failure or mismatch path in createRecheckCallback, and every outcome
     * of the state change, enables it again.
     */
    private void reloadDemandForAction() {
        demandId = getIntent().getStringExtra("DEMAND_ID");
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请先连接网络");
            return;
        }
        actionButton.setEnabled(false);

        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(this));
        params.put("demId", demandId);
        JSONObject requestParams = RequestBuilder.buildRequest(this, "LAW0242", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().getDemandDetail(createRecheckCallback(), tokenId, requestParams);
    }

    /**
     * Maps a shown state to the state requested. "2" becomes "1", "1" becomes "3", while "3" and
     * "0" map to themselves, and anything else maps to "-1". onClick only lets "2" and "1" reach
     * here.
     */
    private String mapStateToRequest(String state) {
        if ("3".equals(state)) {
            return "3";
        }
        if ("0".equals(state)) {
            return "0";
        }
        if ("2".equals(state)) {
            return "1";
        }
        if ("1".equals(state)) {
            return "3";
        }
        return "-1";
    }

    /**
     * The state before the change is passed in as a parameter because the state field may be
     * replaced by refresh() before this callback decides whether to close the page.
     */
    private Observer<ModifyDemandStateResponseJson> createModifyStateCallback(final String stateBeforeChange) {
        return new Observer<ModifyDemandStateResponseJson>() {
            @Override
            public void onNext(ModifyDemandStateResponseJson response) {
                handleModifyResult(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) { }

            @Override
            public void onError(Throwable throwable) {
                actionButton.setEnabled(true);
                throwable.printStackTrace();
                ToastUtils.showToast(DemandDetailActivity.this, "需求状态更新失败");
            }

            @Override
            public void onComplete() {
                actionButton.setEnabled(true);
            }

            private void handleModifyResult(ModifyDemandStateResponseJson response) {
                // The button is re-enabled on every result, success or failure.
                actionButton.setEnabled(true);
                if (response == null || response.head == null || !"GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.showToast(DemandDetailActivity.this, "需求状态更新失败");
                    return;
                }
                ToastUtils.showToast(DemandDetailActivity.this, "需求状态更新成功");
                // Reloads the detail so the new state and button label are shown, then notifies
                // other screens through EventBus.
                refresh();
                EventBus.getDefault().post(new DemandStateModifiedEvent());
                // A state of "2" before the change means the demand was just
                // accepted.
                if ("2".equals(stateBeforeChange)) {
                    // Accepted -> close page
                    DemandDetailActivity.this.finish();
                }
            }
        };
    }

    /**
     * Runs the full load again, including its network check and toast.
     */
    private void refresh() {
        loadDemandDetail();
    }

    /**
     * Fetches the demand again just before a state change and compares its state with the one on
     * screen. A match goes on to submitDemandState. A mismatch re-enables the button and shows a
     * dialog instead of sending the change.
     */
    private Observer<DemandDetailResponseJson> createRecheckCallback() {
        return new Observer<DemandDetailResponseJson>() {
            @Override
            public void onNext(DemandDetailResponseJson response) {
                handleDemandDetail(response);
            }

            @Override
            public void onSubscribe(Disposable disposable) { }

            @Override
            public void onError(Throwable throwable) {
                actionButton.setEnabled(true);
                throwable.printStackTrace();
                ToastUtils.showToast(DemandDetailActivity.this, "需求详情获取失败");
            }

            @Override
            public void onComplete() { }

            private void handleDemandDetail(DemandDetailResponseJson response) {
                // Unlike the first load, this also treats a missing body as failure, because the
                // comparison below reads body.demStt.
                if (response == null || response.head == null || !"GRN00000".equals(response.head.errorCode) || response.body == null) {
                    ToastUtils.showToast(DemandDetailActivity.this, "需求详情获取失败");
                    actionButton.setEnabled(true);
                    return;
                }
                // For example, the page shows "2" and the server still says "2", so acceptance is
                // sent. If the server now says "3", the change is not sent.
                if (state.equals(response.body.demStt)) {
                    submitDemandState();
                    return;
                }
                actionButton.setEnabled(true);
                showStateChangedDialog();
            }
        };
    }

    /**
     * Confirming the dialog reloads the detail, so the page then shows the state the server now
     * holds.
     */
    private void showStateChangedDialog() {
        DialogUtils.showDialog(this, "提示", "此需求的状态已经被发需求者修改了", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refresh();
            }
        });
    }
}
