/*
 * Shows the details of one finished trip, identified by the "Trip_No" intent extra, with a map, a
 * star rating and nine per-service count views. onCreate binds the views, then asks for a set of
 * permissions. Only when that permission stream completes does it set up the map and post the
 * first detail request. Each response, from the first load or a pull-to-refresh, goes through
 * createDetailCallback into showTripDetail. That method fills the text, showRating, showUnits and
 * a single map marker from the response body.
 */
package cn.rentetix.lawyer.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import cn.rentetix.lawyer.main.view.TripDoneUnitView;
import cn.rentetix.lawyer.main.view.MarkerView;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.GetDoneTripDetailResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

// 已完成行程的详情
public class MyTripDoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its onCreate is only forwarded in initMap, after the permission request completes, while
     * onResume, onPause and onDestroy forward it unconditionally.
     */
    private MapView mapView;
    private CommonTopBarView topBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView topicText;
    private TextView timeText;
    private TextView timeDetailText;
    private TextView signUpText;
    private TextView ratingPeopleText;

    private TripDoneUnitView unitView1;
    private TripDoneUnitView unitView2;
    private TripDoneUnitView unitView3;
    private TripDoneUnitView unitView4;
    private TripDoneUnitView unitView5;
    private TripDoneUnitView unitView6;
    private TripDoneUnitView unitView7;
    private TripDoneUnitView unitView8;
    private TripDoneUnitView unitView9;

    private ImageView ratingStar1;
    private ImageView ratingStar2;
    private ImageView ratingStar3;
    private ImageView ratingStar4;
    private ImageView ratingStar5;

    // 地图服务对象
    private AMap map;

    /**
     * Read once from the "Trip_No" intent extra and sent unchanged as "tripNo" on every request,
     * including pull-to-refresh; it is not checked for null or empty.
     */
    private String tripNo;

    /**
     * Holds unitView1 to unitView9 in that order, so index i in showUnits maps the i-th
     * "|"-separated count to the i-th unit view.
     */
    private ArrayList<TripDoneUnitView> unitViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_done);
        tripNo = getIntent().getStringExtra("Trip_No");

        initViews();

        // Map setup and the first data load are started from inside the permission callback, not
        // here.
        askPermissions(savedInstanceState);
    }

    /** AMap's MapView must receive the activity's lifecycle calls. */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void askPermissions(final Bundle savedInstanceState) {
        // 权限检测
        RxPermissions rxPermission = new RxPermissions(this);
        // requestEach emits one Permission per name, and onNext ignores them, so granted and
        // denied results take the same path. Only onComplete matters: it runs after every
        // permission has been answered, and only then is the map created.
        rxPermission.requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, // 写入权限
                Manifest.permission.ACCESS_NETWORK_STATE, // 读取网络状态的权限
                Manifest.permission.READ_PHONE_STATE, // 读取电话状态
                Manifest.permission.ACCESS_COARSE_LOCATION, // 访问网络获得位置
                Manifest.permission.ACCESS_FINE_LOCATION, // GPS定位权限
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, // 额外的定位命令
                Manifest.permission.CHANGE_WIFI_STATE, // 修改WiFi设置
                Manifest.permission.WRITE_SETTINGS // 写入系统设置
        ).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Permission permission) {
            }

            @Override
            public void onError(Throwable throwable) {
                // 发生错误回调
            }

            @Override
            public void onComplete() {
                // Must run before any showMarker call, because map stays null until here and
                // showMarker does nothing while it is null.
                initMap(savedInstanceState);

                // 开始请求数据
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        loadTripDetail();
                    }
                });
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        // MapView needs onCreate with the saved state before getMap is called, so these two steps
        // stay in this order.
        mapView.onCreate(savedInstanceState);

        map = mapView.getMap();

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 定位间隔 2 秒
        myLocationStyle
                .interval(2000);
        UiSettings uiSettings = map.getUiSettings();
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false); // 不显示定位蓝点
        map.setMyLocationStyle(myLocationStyle); //设置定位蓝点的Style
        map.setMyLocationEnabled(true); // 开启定位图层

        uiSettings.setMyLocationButtonEnabled(false); // 不显示定位按钮
        uiSettings.setCompassEnabled(true); // 显示指南针
        uiSettings.setZoomControlsEnabled(true); // 显示缩放控件
        uiSettings.setScaleControlsEnabled(true); // 显示比例尺
    }

    private void showMarker(double latitude,double longitude,String text) {
        // 目标位置
        LatLng targetPosition = new LatLng(latitude, longitude);
        if (map != null) {
            // Zoom level 14 is applied on every call, so a refresh re-centres the camera on the
            // trip position.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(targetPosition, 14));

            MarkerOptions markerOptions = new MarkerOptions();
            MarkerView markerView = new MarkerView(this);
            markerView.setTextView(text);
            markerOptions.title("行程坐标").position(targetPosition).icon(BitmapDescriptorFactory.fromView(markerView));

            // Clearing first removes the previous marker, so repeated loads leave exactly one
            // marker on the map.
            map.clear();
            map.addMarker(markerOptions);
        }
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map_view);
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        topicText = (TextView) findViewById(R.id.text_view_topic);
        timeText = (TextView) findViewById(R.id.text_view_time);
        timeDetailText = (TextView) findViewById(R.id.text_view_time_detail);
        signUpText = (TextView) findViewById(R.id.text_view_baoming);
        ratingPeopleText = (TextView) findViewById(R.id.text_view_rating_people);

        unitView1 = (TripDoneUnitView) findViewById(R.id.unit_view_1);
        unitView2 = (TripDoneUnitView) findViewById(R.id.unit_view_2);
        unitView3 = (TripDoneUnitView) findViewById(R.id.unit_view_3);
        unitView4 = (TripDoneUnitView) findViewById(R.id.unit_view_4);
        unitView5 = (TripDoneUnitView) findViewById(R.id.unit_view_5);
        unitView6 = (TripDoneUnitView) findViewById(R.id.unit_view_6);
        unitView7 = (TripDoneUnitView) findViewById(R.id.unit_view_7);
        unitView8 = (TripDoneUnitView) findViewById(R.id.unit_view_8);
        unitView9 = (TripDoneUnitView) findViewById(R.id.unit_view_9);

        ratingStar1 = (ImageView) findViewById(R.id.image_view_rating_1);
        ratingStar2 = (ImageView) findViewById(R.id.image_view_rating_2);
        ratingStar3 = (ImageView) findViewById(R.id.image_view_rating_3);
        ratingStar4 = (ImageView) findViewById(R.id.image_view_rating_4);
        ratingStar5 = (ImageView) findViewById(R.id.image_view_rating_5);

        // The insertion order here defines which view each position in detailNums fills;
        // reordering these lines changes the on-screen mapping.
        unitViews.add(unitView1);
        unitViews.add(unitView2);
        unitViews.add(unitView3);
        unitViews.add(unitView4);
        unitViews.add(unitView5);
        unitViews.add(unitView6);
        unitViews.add(unitView7);
        unitViews.add(unitView8);
        unitViews.add(unitView9);

        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightSecondClicked() {

            }
        });

        topBar.setCenterText("行程详情");
        topBar.setRightVisible(false);
        topBar.setLeftVisible(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture has already shown the spinner, so this calls loadTripDetail
                // directly without setting refreshing.
                loadTripDetail();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sends the detail request for tripNo and returns immediately. The result arrives
     * asynchronously in createDetailCallback. With no network the spinner is stopped here, because
     * no callback will run.
     */
    private void loadTripDetail() {
        // 检查网络状态
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showToast(this, "请连接网络");
            return;
        }
        // 组织服务上送字段信息
        JSONObject params = new JSONObject(true);
        // 行程编号
        params.put("tripNo", tripNo);
        JSONObject finalParams = RequestBuilder.buildRequest(this, "LAW0281", params);

        // The value from getTokenId is passed to the request as its second argument.
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().getDoneTripDetail(createDetailCallback(), tokenId, finalParams);
    }

    /**
     * A fresh Observer is created per request. Both onNext and onError turn the spinner off, so a
     * finished request never leaves it spinning.
     */
    private Observer<GetDoneTripDetailResponseJson> createDetailCallback() {
        return new Observer<GetDoneTripDetailResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(GetDoneTripDetailResponseJson result) {
                // Stopping the spinner before validation means it also stops for error responses.
                swipeRefreshLayout.setRefreshing(false);

                // 校验返回值
                if (result == null || result.head == null || !"GRN00000".equals(result.head.errorCode)) {
                    ToastUtils.showToast(MyTripDoneActivity.this, "行程详情获取失败");
                    return;
                }
                showTripDetail(result);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showToast(getApplicationContext(), "行程获取失败");
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Runs only on the success path. A missing body leaves every view with the values it already
     * had.
     */
    private void showTripDetail(GetDoneTripDetailResponseJson result) {
        if (result == null || result.body == null) {
            return;
        }

        // 刷新数据view
        topicText.setText(result.body.tripName);
        timeText.setText(DateUtil.getRelativeDays(result.body.tripDate, result.body.tripTime));
        timeDetailText.setText(formatTime(result.body.tripDate, result.body.tripTime));
        ratingPeopleText.setText(result.body.perNums + "人报名");
        // An empty or null signNums shows the unknown-count text instead of a number.
        if (!TextUtils.isEmpty(result.body.signNums)) {
            signUpText.setText(result.body.signNums + "人报名");
        } else {
            signUpText.setText("报名人数未知");
        }

        // 显示评分
        showRating(result.body.tripScore);

        // 显示各项服务数量
        showUnits(result.body);

        // 位置信息
        // 签到时间 + 签到地址
        if (!TextUtils.isEmpty(result.body.tripLatitude) && !TextUtils.isEmpty(result.body.tripLongitude)) {
            // Any exception, whether from parsing the sign-in date and time or from Double.valueOf
            // on a malformed coordinate, is swallowed. In that case no marker is drawn and the
            // rest of the screen still shows the data filled in above.
            try {
                String time = DateUtil.formatDate(DateUtil.parseDateTime(result.body.signDate, result.body.signTime), "yyyy-MM-dd HH:mm");
                showMarker(Double.valueOf(result.body.tripLatitude), Double.valueOf(result.body.tripLongitude),
                        time + " 签到\n" + result.body.tripArea + " " + result.body.tripDoor);
            } catch (Exception e) {
            }
        }
    }

    /**
     * detailNums is split on "|". Split takes a regex, so the bar is escaped, and trailing empty
     * entries are dropped, so "3|0|" yields two counts. For "3|0|2", views 1 to 3 get the labels
     * at indices 0 to 2 with hints "3", "0" and "2" followed by their unit text. Views 4 to 9 keep
     * their previous content. At most nine entries fit, because unitViews.get(i) throws beyond
     * index 8.
     */
    private void showUnits(GetDoneTripDetailResponseJson.Body body) {
        String[] numbers = null;
        // 各项数量以 | 分隔
        if (!TextUtils.isEmpty(body.detailNums)) {
            numbers = body.detailNums.split("\\|");
        }

        if (numbers != null) {
            for (int i = 0; i < numbers.length; i++) {
                TripDoneUnitView unitView = unitViews.get(i);
                unitView.setTypeString(ServerConfig.ServiceLabels.serviceNamesByCode.get(i));
                unitView.setHintString(numbers[i] + ServerConfig.ServiceLabels.serviceUnitsByCode.get(i));
            }
        }
    }

    /**
     * Formats the trip's date and time fields as "yyyy-MM-dd HH:mm" text.
     */
    private String formatTime(String date, String time) {
        return DateUtil.formatDate(DateUtil.parseDateTime(date, time), "yyyy-MM-dd HH:mm");
    }

    /**
     * rating must be numeric text, since Float.valueOf throws on anything else. Empty or null
     * leaves the stars unchanged.
     */
    private void showRating(String rating) {
        if (TextUtils.isEmpty(rating)) {
            return;
        }
        float value = Float.valueOf(rating);

        // 评分乘以 10 后按半星档位显示
        int level = (int) (value * 10);
        switch (level) {
            // Cases 0 and 5 both show one empty-star drawable. In every case, a half step puts the
            // empty drawable in the next slot, and the slots beyond it are cleared to no image.
            case 0:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar2.setImageDrawable(null);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 5:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar2.setImageDrawable(null);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 10:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageDrawable(null);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 15:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 20:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageDrawable(null);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 25:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 30:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageDrawable(null);
                ratingStar5.setImageDrawable(null);
                break;
            case 35:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_empty);
                ratingStar5.setImageDrawable(null);
                break;
            case 40:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar5.setImageDrawable(null);
                break;
            case 45:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar5.setImageResource(R.drawable.icon_rating_star_empty);
                break;
            case 50:
                ratingStar1.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar2.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar3.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar4.setImageResource(R.drawable.icon_rating_star_full);
                ratingStar5.setImageResource(R.drawable.icon_rating_star_full);
                break;
        }
    }
}
