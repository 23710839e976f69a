/*
 * Runs the sign-in workspace for one trip. It reads the trip number, date and time from the
 * launching intent, fetches the trip's per-unit totals, and shows them on eight tiles. Tapping a
 * tile opens a dialog, and the dialog answers by posting an event on EventBus. The matching
 * handler here dismisses that dialog and sends a LAW0221 or LAW0222 request, and the request's
 * observer updates the counters, signed flags and labels held in fields. Ending the trip posts an
 * event that this screen also receives, which makes it finish.
 */
package cn.rentetix.lawyer.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.DaixiewenshuEvent;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.event.FafangziliaoEvent;
import cn.rentetix.lawyer.event.FalvyuanzhuEvent;
import cn.rentetix.lawyer.event.FazhiSetEvent;
import cn.rentetix.lawyer.event.GuganEvent;
import cn.rentetix.lawyer.event.SelectEvent;
import cn.rentetix.lawyer.event.WanshancunjuEvent;
import cn.rentetix.lawyer.main.dialog.TimesInputDialog;
import cn.rentetix.lawyer.main.dialog.GroupSelectDialog;
import cn.rentetix.lawyer.main.dialog.DataDistributeDialog;
import cn.rentetix.lawyer.main.dialog.LawyerCountDialog;
import cn.rentetix.lawyer.main.dialog.StaffCountDialog;
import cn.rentetix.lawyer.main.dialog.GuganCountDialog;
import cn.rentetix.lawyer.main.dialog.CountInputDialog;
import cn.rentetix.lawyer.main.view.WorkSpaceUnitView;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.TripChangeStatusResponseJson;
import cn.rentetix.lawyer.net.json.TripDetailResponseJson;
import cn.rentetix.lawyer.net.json.TripFazhijiangzuoFinishResponseJson;
import cn.rentetix.lawyer.net.json.TripWorkspaceRecordResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkSpaceActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    /**
     * One tile per service unit. Each shows an icon, a title and a number label with a unit
     * suffix, and the code rewrites that label as counts change.
     */
    private WorkSpaceUnitView fazhiUnitView;
    private WorkSpaceUnitView falvConsultUnitView;
    private WorkSpaceUnitView mediationUnitView;
    private WorkSpaceUnitView trainingUnitView;
    private WorkSpaceUnitView materialsUnitView;
    private WorkSpaceUnitView legalSupportUnitView;
    private WorkSpaceUnitView draftUnitView;
    private WorkSpaceUnitView ruralPlanUnitView;

    private TextView endTripView;

    /**
     * Taken from the launching intent's extras in initData and sent with the requests. A field
     * stays null if its extra is absent.
     */
    private String tripId;
    private String tripDate;
    private String tripTime;
    /**
     * Read only by the comparison with SignActivity in initData.
     */
    private String fromSource;

    /**
     * Each dialog is rebuilt every time it opens. The event handlers act only while the matching
     * dialog is showing. Consultation and mediation share categoryDialog.
     */
    GroupSelectDialog categoryDialog;
    StaffCountDialog fazhiDialog;
    TimesInputDialog draftDialog;
    GuganCountDialog trainingDialog;
    DataDistributeDialog materialsDialog;
    LawyerCountDialog legalSupportDialog;
    CountInputDialog ruralPlanDialog;

    /**
     * Becomes true once the server accepts the first record for that unit, and nothing here sets
     * it back to false. While it is false, the dialog opens as a first sign and recordSign sends
     * recordType "0"; after that it sends "1".
     */
    boolean trainingSigned = false;
    boolean materialsSigned = false;
    boolean legalSupportSigned = false;
    boolean draftSigned = false;
    boolean ruralPlanSigned = false;

    /**
     * Totals for the five count-editing units. They are loaded from the trip detail, replaced by
     * the event's count after each accepted record, and passed to the dialogs as the starting
     * value.
     */
    int trainingCount = 0;
    int materialsCount = 0;
    int legalSupportCount = 0;
    int draftCount = 0;
    int ruralPlanCount = 0;

    /**
     * Totals for the lecture, consultation and mediation units. Unlike the five above, these grow
     * by one per accepted record instead of being replaced.
     */
    int fazhiCount = 0;
    int falvConsultCount = 0;
    int mediationCount = 0;
    /**
     * Scratch lists shared by the consultation and mediation dialogs. Each group's name and its
     * child options sit at the same index, and both lists are cleared and refilled before either
     * dialog is built.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    ArrayList<ArrayList<String>> categoryOptions = new ArrayList<>();

    /**
     * Lecture state: 0 is idle and 2 is the state the dialog sends to end a lecture. After a
     * lecture start is recorded it holds the event's status. It is passed to the dialog on
     * each open, so it must change only after the server accepts a step.
     */
    int fazhiStatus = 0;    // 法治讲座的状态，需要通过对话框选择来进入状态机状态。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_space);
        // The views must be bound before initData writes their labels. Registering with the bus
        // lets this screen receive the dialogs' answer events until onDestroy unregisters it.
        initViews();
        initData();
        EventBus.getDefault().register(this);
    }

    private void initData() {

        // Zero labels fill the tiles while the trip detail request runs. applyTripDetail
        // overwrites them only when a success response with at least eight fields arrives.
        fazhiUnitView.setTextViewNumber("0次");
        falvConsultUnitView.setTextViewNumber("0次");
        mediationUnitView.setTextViewNumber("0次");
        trainingUnitView.setTextViewNumber("0人");
        materialsUnitView.setTextViewNumber("0份");
        legalSupportUnitView.setTextViewNumber("0次");
        draftUnitView.setTextViewNumber("0次");
        ruralPlanUnitView.setTextViewNumber("0个");

        // These keys must match the ones the launching activity puts in the intent.
        tripId = getIntent().getStringExtra("Trip_Id");
        tripDate = getIntent().getStringExtra("Trip_Date");
        tripTime = getIntent().getStringExtra("Trip_Time");
        fromSource = getIntent().getStringExtra("From");

        // Both branches load the same trip detail.
        if (SignActivity.class.getCanonicalName().equals(fromSource)) {
            loadTripDetail();
        } else {
            loadTripDetail();
        }
    }

    private void loadTripDetail() {
        // Without a network the method shows a toast and returns, so the tiles keep the zero
        // labels from initData.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, "请连接网络");
            return;
        }

        // new JSONObject(true) makes fastjson keep keys in insertion order, so the request lists
        // fields in the order they are put.
        JSONObject requestParams = new JSONObject(true);
        requestParams.put("tripNo", tripId);

        // RequestBuilder wraps the parameters under the code LAW0281. The result replaces
        // requestParams, and only that wrapped object is sent.
        requestParams = RequestBuilder.buildRequest(this, "LAW0281", requestParams);
        String userId = UserSession.getInstance().getUserId(this);

        LawyerHttp.getInstance().getTripDetail(
                tripDetailCallback(), userId, requestParams);
    }

    /**
     * Only onNext and onError act. A transport error shows a failure toast, while a response
     * carrying an error code is dropped silently by applyTripDetail.
     */
    private Observer<TripDetailResponseJson> tripDetailCallback() {
        return new Observer<TripDetailResponseJson>() {
            @Override
            public void onNext(TripDetailResponseJson tripDetailResponseJson) {
                handleDetail(tripDetailResponseJson);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            public void handleDetail(TripDetailResponseJson detailResponse) {
                applyTripDetail(detailResponse);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(WorkSpaceActivity.this.getApplicationContext(), "行程获取失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void applyTripDetail(TripDetailResponseJson detailResponse) {
        // The response is used only when the head's errorCode is GRN00000 and a body is present.
        // Every handler in this class treats GRN00000 as success. Otherwise the screen keeps its
        // current labels and counts.
        if (detailResponse == null || detailResponse.head == null
                || !"GRN00000".equals(detailResponse.head.errorCode)
                || detailResponse.body == null) {
            return;
        }

        String[] nums = null;
        if (!TextUtils.isEmpty(detailResponse.body.detailNums)) {
            // detailNums holds the eight unit totals in tile order, separated by pipes: lecture,
            // consultation, mediation, training, materials, legal support, drafting, rural plan.
            // The pipe is escaped because split takes a regex, and a bare | would match the empty
            // string and split between every character.
            nums = detailResponse.body.detailNums.split("\\|");
        }

        // Fewer than eight fields leaves every tile as it was, and fields past the eighth are
        // ignored. For example, "3|1|0|5|2|0|1|0" gives a lecture total of 3 and a training total
        // of 5.
        if (nums != null && nums.length >= 8) {
            try {
                // A positive lecture total is shown as a number, while zero or a negative value
                // shows the click-to-start prompt. Either way fazhiStatus returns to idle. A
                // non-numeric first field throws before any of this runs, so the lecture tile and
                // its count are left untouched.
                if (Integer.valueOf(nums[0]) > 0) {
                    fazhiStatus = 0;
                    fazhiUnitView.setTextViewNumber(nums[0] + "次");
                    fazhiCount = Integer.valueOf(nums[0]);
                } else {
                    fazhiStatus = 0;
                    fazhiUnitView.setTextViewNumber("(点击开始)");
                    fazhiCount = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These labels show the raw strings, so they display what the server sent even if the
            // parsing below fails.
            falvConsultUnitView.setTextViewNumber(nums[1] + "次");
            mediationUnitView.setTextViewNumber(nums[2] + "次");
            trainingUnitView.setTextViewNumber(nums[3] + "人");
            materialsUnitView.setTextViewNumber(nums[4] + "份");
            legalSupportUnitView.setTextViewNumber(nums[5] + "次");
            draftUnitView.setTextViewNumber(nums[6] + "次");
            ruralPlanUnitView.setTextViewNumber(nums[7] + "个");

            // Parsing stops at the first non-numeric field: counters before it are updated and the
            // rest keep their old values. With "3|1|x|5|2|0|1|0", consultation becomes 1, but
            // mediation and every later count stay unchanged even though their labels show the new
            // text.
            try {
                falvConsultCount = Integer.valueOf(nums[1]);
                mediationCount = Integer.valueOf(nums[2]);
                trainingCount = Integer.valueOf(nums[3]);
                materialsCount = Integer.valueOf(nums[4]);
                legalSupportCount = Integer.valueOf(nums[5]);
                draftCount = Integer.valueOf(nums[6]);
                ruralPlanCount = Integer.valueOf(nums[7]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity, so no answer events reach it
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // Binds the top bar, the eight tiles and the end-trip button. It then gives each tile its
        // icon and title and routes all nine clicks to onClick.
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {

            @Override
            public void onRightTextClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onLeftClicked() {
                // Only the left button acts. It closes the screen without ending the trip.
                finish();
            }
        });
        topBar.setCenterText("签到");
        topBar.setLeftImageVisible(true);
        topBar.setLeftTextVisible(true);

        fazhiUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_fazhijiangzuo);
        falvConsultUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_falvzixun);
        mediationUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_tiaojiejiufen);
        trainingUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_peixungugan);
        materialsUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_fafangziliao);
        legalSupportUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_falvyuanzhu);
        draftUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_daixiewenzhu);
        ruralPlanUnitView = (WorkSpaceUnitView) findViewById(R.id.unit_view_wanshancunjuzhidu);
        endTripView = (TextView) findViewById(R.id.text_view_end_trip);
        endTripView.setOnClickListener(this);

        fazhiUnitView.setImageViewRes(R.drawable.icon_type_fazhijiangzuo);
        falvConsultUnitView.setImageViewRes(R.drawable.icon_type_falvzixun);
        mediationUnitView.setImageViewRes(R.drawable.icon_type_tiaojiejiufen);
        trainingUnitView.setImageViewRes(R.drawable.icon_type_peixungugan);
        materialsUnitView.setImageViewRes(R.drawable.icon_type_fafangziliao);
        legalSupportUnitView.setImageViewRes(R.drawable.icon_type_falvyuanzhu);
        draftUnitView.setImageViewRes(R.drawable.icon_type_daixiewenshu);
        ruralPlanUnitView.setImageViewRes(R.drawable.icon_type_wanshanzhidu);

        fazhiUnitView.setTextViewText("法治讲座");
        falvConsultUnitView.setTextViewText("法律咨询");
        mediationUnitView.setTextViewText("调节纠纷");
        trainingUnitView.setTextViewText("培训骨干");
        materialsUnitView.setTextViewText("发放资料");
        legalSupportUnitView.setTextViewText("法律援助");
        draftUnitView.setTextViewText("代写文书");
        ruralPlanUnitView.setTextViewText("完善村居制度");

        fazhiUnitView.setOnClickListener(this);
        falvConsultUnitView.setOnClickListener(this);
        mediationUnitView.setOnClickListener(this);
        trainingUnitView.setOnClickListener(this);
        materialsUnitView.setOnClickListener(this);
        legalSupportUnitView.setOnClickListener(this);
        draftUnitView.setOnClickListener(this);
        ruralPlanUnitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its own dialog. The end-trip button sends its request straight away,
        // with no confirmation dialog.
        switch (v.getId()) {

            case R.id.unit_view_fazhijiangzuo:
                showFazhiDialog();
                break;

            case R.id.unit_view_falvzixun:
                showLegalConsultDialog();
                break;

            case R.id.unit_view_tiaojiejiufen:
                showMediationDialog();
                break;

            case R.id.unit_view_peixungugan:
                showTrainingDialog();
                break;

            case R.id.unit_view_fafangziliao:
                showMaterialsDialog();
                break;

            case R.id.unit_view_falvyuanzhu:
                showLegalSupportDialog();
                break;

            case R.id.unit_view_daixiewenzhu:
                showDraftDialog();
                break;

            case R.id.unit_view_wanshancunjuzhidu:
                showRuralPlanDialog();
                break;

            case R.id.text_view_end_trip:
                endTrip();
                break;

            default:
                break;
        }

    }

    private void showFazhiDialog() {
        // The dialog is built with the current fazhiStatus. Its answer comes back as a
        // FazhiSetEvent, which is handled below.
        fazhiDialog = new StaffCountDialog.Builder(this)
                .setTitle("法治讲座")
                .setStatus(fazhiStatus)
                .create();
        fazhiDialog.show();
    }

    /**
     * Appends one group name and a copy of its options at the same index in the two lists, which
     * keeps them aligned. An empty options array gives a group with no children.
     */
    private void addCategory(String name, String[] options) {
        categoryNames.add(name);
        ArrayList<String> subOptions = new ArrayList<String>();
        for (int i = 0; i < options.length; i++) {
            subOptions.add(options[i]);
        }
        categoryOptions.add(subOptions);
    }

    private void showLegalConsultDialog() {
        // Clearing first stops repeated opens from appending a second set of groups to the shared
        // lists.
        categoryNames.clear();
        categoryOptions.clear();
        addCategory("刑事法律", new String[]{});
        addCategory("民事法律", new String[]{"婚姻家庭", "继承", "相邻关系", "物权", "合同", "其他"});
        addCategory("行政法律", new String[]{});
        addCategory("其他", new String[]{});

        // Type 1 is the event type that recordSelectedSign records as a consultation, with busType
        // "2".
        categoryDialog = new GroupSelectDialog.Builder(this)
                .setTitle("咨询类别")
                .setGroups(categoryNames)
                .setType(1)
                .setChildren(categoryOptions)
                .create();

        categoryDialog.show();
    }

    private void showMediationDialog() {
        categoryNames.clear();
        categoryOptions.clear();
        addCategory("刑事法律", new String[]{});
        addCategory("民事法律", new String[]{"婚姻家庭", "继承", "相邻关系", "物权", "合同", "其他"});
        addCategory("行政法律", new String[]{});
        addCategory("其他", new String[]{});

        // The groups are the same as in the consultation dialog. Type 2 is the event type that
        // recordSelectedSign records as a mediation, with busType "3".
        categoryDialog = new GroupSelectDialog.Builder(this)
                .setTitle("调解类别")
                .setGroups(categoryNames)
                .setType(2)
                .setChildren(categoryOptions)
                .create();
        categoryDialog.show();
    }

    private void showTrainingDialog() {

        // setFirstSign stays true until the first record for this unit is accepted, and the dialog
        // starts from the current total. The next four dialogs follow the same pattern.
        trainingDialog = new GuganCountDialog.Builder(this)
                .setTitle("培训骨干")
                .setFirstSign(!trainingSigned)
                .setCount(trainingCount)
                .create();
        trainingDialog.show();
    }

    private void showMaterialsDialog() {
        materialsDialog = new DataDistributeDialog.Builder(this)
                .setTitle("发放资料")
                .setFirstSign(!materialsSigned)
                .setCount(materialsCount)
                .create();
        materialsDialog.show();
    }

    private void showLegalSupportDialog() {

        legalSupportDialog = new LawyerCountDialog.Builder(this)
                .setTitle("法律援助")
                .setFirstSign(!legalSupportSigned)
                .setCount(legalSupportCount)
                .create();
        legalSupportDialog.show();
    }

    private void showDraftDialog() {
        draftDialog = new TimesInputDialog.Builder(this)
                .setTitle("代写文书")
                .setFirstSign(!draftSigned)
                .setTimes(draftCount)
                .build();
        draftDialog.show();
    }

    private void showRuralPlanDialog() {

        ruralPlanDialog = new CountInputDialog.Builder(this)
                .setTitle("完善村居制度")
                .setFirstSign(!ruralPlanSigned)
                .setCount(ruralPlanCount)
                .create();
        ruralPlanDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectEvent event) {
        // Acts only while the category dialog is open, and closes the dialog before sending the
        // record.
        if (categoryDialog != null
                && categoryDialog.isShowing()) {
            categoryDialog.dismiss();
            recordSelectedSign(event);
        }
    }

    public String getCategoryCode(int groupIndex, int childIndex) {
        // Builds the lookup key by joining the two indexes as text; for example, group 1 and child
        // 3 give "13". The value found is sent as detailType and later used for the name lookup.
        return ServerConfig.CategoryCodeMap.categoryCodeMap.get(String.valueOf(groupIndex) + String.valueOf(childIndex));
    }

    /**
     * Same guard as the selection handler. status 1 starts a lecture and 2 ends it; other
     * values only close the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FazhiSetEvent event) {
        // Acts only while the lecture dialog is open.
        if (fazhiDialog != null
                && fazhiDialog.isShowing()) {
            fazhiDialog.dismiss();

            switch (event.status) {
                case 1:
                    // The label switches to the click-to-end prompt as soon as a start is chosen,
                    // before the server replies. fazhiStatus itself changes only in the observer.
                    fazhiUnitView.setTextViewNumber("（点击结束）");
                    recordFazhiSign(event);
                    break;

                case 2:  // 需要调用到后台,在后台调用后再变更前台状态
                    endFazhiCourse(event);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Records one consultation or mediation: detailNums "1" against oDetailNums "0", with the
     * chosen category code as detailType. recordType feeds both busType and the observer's branch,
     * which decides whether consultation or mediation grows after success. Any other event type
     * leaves busType null.
     */
    private void recordSelectedSign(SelectEvent event) {

        String categoryCode = getCategoryCode(event.groupIndex, event.childIndex);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请开启网络");
            return;
        }

        JSONObject requestParams = new JSONObject(true);

        String recordType = null;
        String detailLabel = "";

        switch (event.type) {
            case 1:
                recordType = "2";
                detailLabel = "法律咨询";
                break;

            case 2:
                recordType = "3";
                detailLabel = "调解纠纷";
                break;

            default:
                break;
        }

        requestParams.put("lawId", UserSession.getInstance().getUserId(this));
        requestParams.put("tripNo", tripId);
        requestParams.put("tripDate", tripDate);
        requestParams.put("busType", recordType);
        requestParams.put("detailType", categoryCode);
        requestParams.put("recordType", "0");
        requestParams.put("oDetailNums", "0");
        requestParams.put("detailNums", "1");
        requestParams.put("detailDate", DateUtil.getCurrentCompactDate());
        requestParams.put("detailTime", DateUtil.getCurrentCompactTime());
        requestParams.put("rmk", "");

        requestParams = RequestBuilder.buildRequest(this, "LAW0221", requestParams);
        String userId = UserSession.getInstance().getUserId(this);

        // The progress dialog stays up until the observer's reply or error path dismisses it.
        showProgressDialog("提示", "正在签到" + detailLabel);

        LawyerHttp.getInstance().getTripWorkspaceRecord(
                recordSignCallback(recordType, event), userId, requestParams);
    }

    /**
     * busType "1" is the lecture unit. detailNums carries the event's count, and there is no
     * previous count to send, so oDetailNums is "0".
     */
    private void recordFazhiSign(FazhiSetEvent event) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请开启网络");
            return;
        }

        JSONObject requestParams = new JSONObject(true);
        requestParams.put("lawId", UserSession.getInstance().getUserId(this));
        requestParams.put("tripNo", tripId);
        requestParams.put("tripDate", tripDate);
        requestParams.put("busType", "1");
        requestParams.put("detailType", "");
        requestParams.put("recordType", "0");
        requestParams.put("oDetailNums", "0");
        // The count comes from the dialog's event and is sent as text.
        requestParams.put("detailNums", String.valueOf(event.count));
        requestParams.put("detailDate", DateUtil.getCurrentCompactDate());
        requestParams.put("detailTime", DateUtil.getCurrentCompactTime());
        requestParams.put("rmk", "");

        requestParams = RequestBuilder.buildRequest(this, "LAW0221", requestParams);
        String userId = UserSession.getInstance().getUserId(this);

        showProgressDialog("提示", "正在签到法治讲座");

        // Passing "1" routes the reply to the lecture branch, which copies the event's status into
        // fazhiStatus.
        LawyerHttp.getInstance().getTripWorkspaceRecord(
                recordSignCallback("1", event), userId, requestParams);
    }

    /**
     * One observer class serves every LAW0221 record. type picks the branch, and parameter is the
     * event that triggered the request, cast to the class that branch expects. The pair must
     * match: for example, type "4" needs a GuganEvent, and any other class fails with
     * ClassCastException.
     */
    private Observer<TripWorkspaceRecordResponseJson> recordSignCallback(final String type, final Object parameter) {
        return new Observer<TripWorkspaceRecordResponseJson>() {
            @Override
            public void onNext(TripWorkspaceRecordResponseJson tripWorkspaceRecordResponseJson) {
                handleRecordResponse(tripWorkspaceRecordResponseJson);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            public void handleRecordResponse(TripWorkspaceRecordResponseJson signResponseJson) {
                // The progress dialog is closed first so it also goes away on failure. Any head
                // other than the success code shows one generic failure toast and changes no
                // state.
                dismissProgressDialog();

                if (signResponseJson == null || signResponseJson.head == null
                        || !"GRN00000".equals(signResponseJson.head.errorCode)) {
                    ToastUtils.show(WorkSpaceActivity.this, "签到失败");
                    return;
                }
                if (type.equals("1")) {
                    ToastUtils.show(WorkSpaceActivity.this, "法治讲座签到成功");
                    // After a start is accepted, fazhiStatus takes the event's status.
                    // refreshFazhiNumber only rewrites the label for status 0 or 2, so for status
                    // 1 the click-to-end prompt stays.
                    fazhiStatus = ((FazhiSetEvent) parameter).status;
                    refreshFazhiNumber(((FazhiSetEvent) parameter).count);
                } else if (type.equals("2")) {
                    ToastUtils.show(WorkSpaceActivity.this, "法律咨询签到成功");
                    SelectEvent selectEvent = (SelectEvent) parameter;
                    String addedCategoryCode = getCategoryCode(selectEvent.groupIndex, selectEvent.childIndex);
                    String text = ServerConfig.LegalCategoryNames.categoryNames.get(addedCategoryCode);
                    // Consultation and mediation add one per accepted record; for example, 2
                    // becomes 3.
                    falvConsultCount++;
                    falvConsultUnitView.setTextViewNumber(String.valueOf(falvConsultCount) + "次");
                } else if (type.equals("3")) {
                    ToastUtils.show(WorkSpaceActivity.this, "调解纠纷签到成功");
                    SelectEvent selectEvent = (SelectEvent) parameter;
                    String addedCategoryCode = getCategoryCode(selectEvent.groupIndex, selectEvent.childIndex);
                    String text = ServerConfig.LegalCategoryNames.categoryNames.get(addedCategoryCode);
                    mediationCount++;
                    mediationUnitView.setTextViewNumber(String.valueOf(mediationCount) + "次");
                } else if (type.equals("4")) {
                    // The toast depends on whether the unit had been signed before this reply. The
                    // flag is set only after the toast, so the check sees the earlier state.
                    if (trainingSigned)
                        ToastUtils.show(WorkSpaceActivity.this, "培训骨干签到修改成功");
                    else
                        ToastUtils.show(WorkSpaceActivity.this, "培训骨干签到成功");
                    trainingSigned = true;
                    // The total is replaced by the event's count rather than added to, because
                    // these units send the full new count.
                    trainingCount = ((GuganEvent) parameter).count;
                    // refreshCountViews rewrites all five count labels from their fields, not only
                    // this unit's.
                    refreshCountViews();
                } else if (type.equals("5")) {
                    if (materialsSigned)
                        ToastUtils.show(WorkSpaceActivity.this, "发放资料签到修改成功");
                    else
                        ToastUtils.show(WorkSpaceActivity.this, "发放资料签到成功");
                    materialsSigned = true;
                    materialsCount = ((FafangziliaoEvent) parameter).count;
                    refreshCountViews();
                } else if (type.equals("6")) {
                    if (legalSupportSigned)
                        ToastUtils.show(WorkSpaceActivity.this, "法律援助签到修改成功");
                    else
                        ToastUtils.show(WorkSpaceActivity.this, "法律援助签到成功");
                    legalSupportSigned = true;
                    legalSupportCount = ((FalvyuanzhuEvent) parameter).count;
                    refreshCountViews();
                } else if (type.equals("7")) {
                    if (draftSigned)
                        ToastUtils.show(WorkSpaceActivity.this, "代写文书签到修改成功");
                    else
                        ToastUtils.show(WorkSpaceActivity.this, "代写文书签到成功");
                    draftSigned = true;
                    draftCount = ((DaixiewenshuEvent) parameter).count;
                    refreshCountViews();
                } else if (type.equals("8")) {
                    if (ruralPlanSigned)
                        ToastUtils.show(WorkSpaceActivity.this, "完善村居法律签到修改成功");
                    else
                        ToastUtils.show(WorkSpaceActivity.this, "完善村居法律签到成功");
                    ruralPlanSigned = true;
                    ruralPlanCount = ((WanshancunjuEvent) parameter).count;
                    refreshCountViews();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A transport error only closes the progress dialog and logs the error. Flags and
                // counts stay as they were, so a retry is sent as the same kind of record.
                dismissProgressDialog();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void refreshFazhiNumber(int count) {
        // Rewrites the lecture label from fazhiCount only when fazhiStatus is 0 or 2, and for 2 it
        // also resets the state to idle. Any other status leaves the label as it is.
        switch (fazhiStatus) {
            case 0:
                fazhiUnitView.setTextViewNumber(String.valueOf(fazhiCount) + "次");
                break;
            case 2:
                fazhiUnitView.setTextViewNumber(String.valueOf(fazhiCount) + "次");
                fazhiStatus = 0;
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuganEvent event) {
        // The five count units share this pattern. The handler acts only while the unit's dialog
        // is open, and it sends the record as new until the unit has been signed once.
        if (trainingDialog != null
                && trainingDialog.isShowing()) {
            trainingDialog.dismiss();
            // Type "4" selects the GuganEvent cast in recordSign and the training branch in the
            // observer.
            recordSign("4", event, !trainingSigned);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FafangziliaoEvent event) {
        if (materialsDialog != null
                && materialsDialog.isShowing()) {
            materialsDialog.dismiss();
            // Type "5" pairs with FafangziliaoEvent for materials.
            recordSign("5", event, !materialsSigned);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FalvyuanzhuEvent event) {
        if (legalSupportDialog != null
                && legalSupportDialog.isShowing()) {
            legalSupportDialog.dismiss();
            // Type "6" pairs with FalvyuanzhuEvent for legal support.
            recordSign("6", event, !legalSupportSigned);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DaixiewenshuEvent event) {
        if (draftDialog != null
                && draftDialog.isShowing()) {
            draftDialog.dismiss();
            // Type "7" pairs with DaixiewenshuEvent for drafting.
            recordSign("7", event, !draftSigned);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WanshancunjuEvent event) {
        if (ruralPlanDialog != null
                && ruralPlanDialog.isShowing()) {
            ruralPlanDialog.dismiss();
            // Type "8" pairs with WanshancunjuEvent for the rural plan.
            recordSign("8", event, !ruralPlanSigned);
        }
    }

    private void endFazhiCourse(FazhiSetEvent event) {
        // Ends the running lecture under LAW0222. Only the trip and the current end date and time
        // are sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请开启网络");
            return;
        }

        JSONObject requestParams = new JSONObject(true);
        requestParams.put("lawId", UserSession.getInstance().getUserId(this));
        requestParams.put("tripNo", tripId);
        requestParams.put("tripDate", tripDate);
        requestParams.put("endDate", DateUtil.getCurrentCompactDate());
        requestParams.put("endTime", DateUtil.getCurrentCompactTime());

        requestParams = RequestBuilder.buildRequest(this, "LAW0222", requestParams);
        String userId = UserSession.getInstance().getUserId(this);

        showProgressDialog("提示", "正在结束法治讲座");

        LawyerHttp.getInstance().fazhijiangzuoFinish(endFazhiCallback(), userId, requestParams);
    }

    /**
     * On success the lecture total gains one and the state returns to idle, so the tile shows the
     * new count; for example, 2 becomes 3. A failure code or a transport error leaves fazhiStatus
     * unchanged, so the dialog next opens with the same status.
     */
    private Observer<TripFazhijiangzuoFinishResponseJson> endFazhiCallback() {
        return new Observer<TripFazhijiangzuoFinishResponseJson>() {
            @Override
            public void onNext(TripFazhijiangzuoFinishResponseJson tripFazhijiangzuoFinishResponseJson) {
                handleFinishResponse(tripFazhijiangzuoFinishResponseJson);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            public void handleFinishResponse(TripFazhijiangzuoFinishResponseJson finishResponseJson) {
                dismissProgressDialog();

                if (finishResponseJson == null || finishResponseJson.head == null
                        || !"GRN00000".equals(finishResponseJson.head.errorCode)) {
                    return;
                }
                fazhiCount++;
                fazhiStatus = 0;
                refreshFazhiNumber(0);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * The type string is sent as busType and also selects the branch in recordSignCallback, so
     * both places must use the same codes ("4" to "8"). isNew sends recordType "0" for a first
     * record and "1" for a change. oDetailNums takes the event's previousCount and detailNums its
     * count.
     */
    private void recordSign(String type, Object parameter, boolean isNew) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请开启网络");
            return;
        }

        // Both counts stay "0" for any type outside "4" to "8".
        String originalDetailNum = "0";
        String updatedDetailNum = "0";

        // For example, changing training from 5 to 8 sends oDetailNums "5" and detailNums "8".
        if (type.equals("4")) {
            originalDetailNum = String.valueOf(((GuganEvent) parameter).previousCount);
            updatedDetailNum = String.valueOf(((GuganEvent) parameter).count);
        } else if (type.equals("5")) {
            originalDetailNum = String.valueOf(((FafangziliaoEvent) parameter).previousCount);
            updatedDetailNum = String.valueOf(((FafangziliaoEvent) parameter).count);
        } else if (type.equals("6")) {
            originalDetailNum = String.valueOf(((FalvyuanzhuEvent) parameter).previousCount);
            updatedDetailNum = String.valueOf(((FalvyuanzhuEvent) parameter).count);
        } else if (type.equals("7")) {
            originalDetailNum = String.valueOf(((DaixiewenshuEvent) parameter).previousCount);
            updatedDetailNum = String.valueOf(((DaixiewenshuEvent) parameter).count);
        } else if (type.equals("8")) {
            originalDetailNum = String.valueOf(((WanshancunjuEvent) parameter).previousCount);
            updatedDetailNum = String.valueOf(((WanshancunjuEvent) parameter).count);
        }

        JSONObject requestParams = new JSONObject(true);
        requestParams.put("lawId", UserSession.getInstance().getUserId(this));
        requestParams.put("tripNo", tripId);
        requestParams.put("tripDate", tripDate);
        requestParams.put("busType", type);
        requestParams.put("detailType", "");
        requestParams.put("recordType", isNew ? "0" : "1");
        requestParams.put("oDetailNums", originalDetailNum);
        requestParams.put("detailNums", updatedDetailNum);
        requestParams.put("detailDate", DateUtil.getCurrentCompactDate());
        requestParams.put("detailTime", DateUtil.getCurrentCompactTime());
        requestParams.put("rmk", "");


        requestParams = RequestBuilder.buildRequest(this, "LAW0221", requestParams);
        String userId = UserSession.getInstance().getUserId(this);

        // busType n is the unit at index n - 1 of serviceNamesByCode.
        showProgressDialog("提示", "正在签到" + ServerConfig.ServiceLabels.serviceNamesByCode.get(Integer.parseInt(type) - 1));

        LawyerHttp.getInstance().getTripWorkspaceRecord(
                recordSignCallback(type, parameter), userId, requestParams);
    }

    public void refreshCountViews() {
        // Rebuilds all five count labels, with their unit suffixes, from the fields. It runs after
        // any of those units is accepted.
        trainingUnitView.setTextViewNumber(String.valueOf(trainingCount) + "人");
        materialsUnitView.setTextViewNumber(String.valueOf(materialsCount) + "份");
        legalSupportUnitView.setTextViewNumber(String.valueOf(legalSupportCount) + "次");
        draftUnitView.setTextViewNumber(String.valueOf(draftCount) + "次");
        ruralPlanUnitView.setTextViewNumber(String.valueOf(ruralPlanCount) + "个");
    }

    private void endTrip() {
        // Asks the server to change the trip status to tripStt "0" under LAW0212. It sends the
        // trip's date and time as read from the intent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请开启网络");
            return;
        }

        JSONObject requestParams = new JSONObject(true);
        requestParams.put("lawId", UserSession.getInstance().getUserId(this));
        requestParams.put("tripNo", tripId);
        requestParams.put("tripStt", "0");
        requestParams.put("tripDate", tripDate);
        requestParams.put("tripTime", tripTime);

        requestParams = RequestBuilder.buildRequest(this, "LAW0212", requestParams);
        String userId = UserSession.getInstance().getUserId(this);

        showProgressDialog("提示", "正在结束行程");

        LawyerHttp.getInstance().changeTripStatus(endTripCallback(), userId, requestParams);
    }

    /**
     * Success posts an EndTripEvent, which this activity receives and finishes on; any other
     * subscriber registered at that moment receives it too. A failure code shows a toast, while a
     * transport error only closes the progress dialog.
     */
    private Observer<TripChangeStatusResponseJson> endTripCallback() {
        return new Observer<TripChangeStatusResponseJson>() {
            @Override
            public void onNext(TripChangeStatusResponseJson tripChangeStatusResponseJson) {
                handleChangeStatusResponse(tripChangeStatusResponseJson);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            public void handleChangeStatusResponse(TripChangeStatusResponseJson changeStatusResponseJson) {
                dismissProgressDialog();

                if (changeStatusResponseJson == null || changeStatusResponseJson.head == null
                        || !"GRN00000".equals(changeStatusResponseJson.head.errorCode)) {
                    ToastUtils.show(WorkSpaceActivity.this, "行程结束失败");
                    return;
                }
                ToastUtils.show(WorkSpaceActivity.this, "行程结束成功");
                EventBus.getDefault().post(new EndTripEvent());
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        // Closes the screen whenever an EndTripEvent is posted, whether it came from this screen's
        // own end-trip request or from elsewhere on the bus.
        finish();
    }
}
