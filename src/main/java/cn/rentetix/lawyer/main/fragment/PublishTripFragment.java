/*
 * Lets a user publish a new trip, or edit or cancel an existing one, by filling a topic, a date
 * and time, one or more of nine service tags and a map location, then sending the data through
 * LawyerHttp. The mode set before the view is created picks the path: mode 0 publishes, and any
 * other value edits the trip named by tripNo, with bindTripDetail filling the form. The map starts
 * only after the permission request completes. Location fixes, map drags, the locate and search
 * buttons and LocationSelectedEvent all feed reverseGeocode, which sets selectedLatLng at once and
 * later fills province, city, district and the address text. submitTrip checks audit status, form
 * fields and location in that order, then builds the request from the views and these shared
 * fields, and success events go back out on EventBus.
 */
package cn.rentetix.lawyer.main.fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.DialogUtils;
import cn.rentetix.lawyer.common.LocationCache;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.common.NavigationUtils;
import cn.rentetix.lawyer.event.AuToIngEvent;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.event.LocationSelectedEvent;
import cn.rentetix.lawyer.event.PublishTripSuccessEvent;
import cn.rentetix.lawyer.event.TripModifySuccessEvent;
import cn.rentetix.lawyer.main.activity.LocationSearchActivity;
import cn.rentetix.lawyer.main.item.Place;
import cn.rentetix.lawyer.main.view.MapViewContainer;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.PublishTripResponseJson;
import cn.rentetix.lawyer.net.json.TripChangeStatusResponseJson;
import cn.rentetix.lawyer.net.json.TripDetailResponseJson;
import cn.rentetix.lawyer.net.json.UpdateTripResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the single click listener for its own views; onClick dispatches by view id.
 */
public class PublishTripFragment extends Fragment implements View.OnClickListener {

    private CommonTopBarView topBar;
    private MapView mapView;
    private MapViewContainer mapContainer;
    private InputEditTextView topicInput;
    private TextView timeText;
    private TextView addressText;
    private InputEditTextView addressDetailInput;
    private TextView tagLecture;
    private TextView tagConsult;
    private TextView tagMediation;
    private TextView tagTraining;
    private TextView tagMaterial;
    private TextView tagAid;
    private TextView tagWriting;
    private TextView tagSystem;
    private TextView tagOther;
    private View auContainer;
    private TextView auText;
    private View auImageView;
    private TextView publishButton;
    private View locateButton;
    private View searchButton;
    /**
     * The point sent with a request when it is set. reverseGeocode and drawTripMarker assign it,
     * and nothing shown sets it back to null, so once any lookup has started, submitTrip no longer
     * falls back to the current fix.
     */
    private LatLng selectedLatLng;

    /**
     * Built lazily by showProgress, reused across calls, and dismissed and dropped in onDestroy.
     */
    private MaterialDialog progressDialog;

    /**
     * Cleared by the first location fix in publish mode, so only that fix recentres the map.
     */
    private boolean firstLocation = true;
    /**
     * These start at -2001, below the -2000 line that submitTrip treats as having no fix, and
     * every location change overwrites them.
     */
    private double currentLat = -2001;
    private double currentLng = -2001;

    private AMap map;
    /**
     * Filled by each finished reverse lookup or by bindTripDetail, and sent as tripPro, tripCity
     * and tripDistrict; whatever they hold at submit time is what goes out.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Counts every reverse lookup started, whether or not it returned; submitTrip stops starting
     * lookups once this reaches 10, and nothing shown resets it.
     */
    private int geocodeCount = 0;
    private View coverView;

    /**
     * Set only by updateAuStatus; auMessage is the toast text shown when submitTrip refuses to
     * publish.
     */
    boolean allowPublish = false;
    String auMessage = "";
    /**
     * The nine tag views in tag-number order, so index i holds the view tagged i+1; restoreTags
     * depends on this order.
     */
    private ArrayList<View> tagViews = new ArrayList<>();
    /**
     * The currently highlighted tags; being a set, each view is in it at most once.
     */
    private HashSet<View> selectedTags = new HashSet<>();
    /**
     * Written by the date and time pickers, but the requests never read it; they reparse the text
     * in timeText instead.
     */
    private Date tripDateTime = new Date();
    /**
     * 0 means publishing, and any other value means editing an existing trip. initViews and
     * initMap read it, so setMode must come before the view is created for the titles and map
     * setup to follow it.
     */
    private int mode = 0;

    /**
     * The stored trip's point from bindTripDetail. The -2000 start fails the strict greater-than
     * check in drawTripMarker, so no marker is drawn until both values are parsed.
     */
    private double savedLng = -2000;
    private double savedLat = -2000;
    /**
     * Set from outside through the setters. tripNo is required for an update and sent with a
     * cancel; tripDate and tripTime are sent only with a cancel.
     */
    private String tripNo;
    private String tripDate;
    private String tripTime;
    private String tripArea;
    private String tripDoor;
    private String detailId;

    /**
     * The arguments bundle stays empty; mode and trip data arrive through the setters instead.
     */
    public static PublishTripFragment newInstance() {
        PublishTripFragment f = new PublishTripFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * Registration happens here and is undone in onDestroy, so events can arrive before the view
     * or map exists; the handlers check for null before using them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_route, null);
    }

    /**
     * initViews must run first because it assigns mapView, which initMap uses once the permission
     * request finishes.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        requestPermissions(savedInstanceState);
    }

    /**
     * requestEach emits one result per permission and then completes. Only onComplete acts, so the
     * map is set up whatever each permission's result, and map stays null until then; every method
     * that uses map checks for that.
     */
    private void requestPermissions(final Bundle savedInstanceState) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_SETTINGS)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // 权限请求结束后初始化地图
                        initMap(savedInstanceState);
                    }
                });
    }

    /**
     * mapView.onCreate must receive the saved state before getMap is called. In edit mode the
     * cover view is shown and the blue dot hidden, but location stays enabled, so fixes still
     * update currentLat and currentLng.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，单位为毫秒。
        UiSettings uiSettings = map.getUiSettings();
        if (mode == 0) {
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
            myLocationStyle.myLocationType(6);
            // Zoom 14 is the level every camera move in this class uses.
            map.moveCamera(CameraUpdateFactory.zoomTo(14));
            myLocationStyle.showMyLocation(true);
            map.setMyLocationStyle(myLocationStyle);
            map.setMyLocationEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
        } else {
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            myLocationStyle.myLocationType(6);
            myLocationStyle.showMyLocation(false);
            map.setMyLocationStyle(myLocationStyle);
            map.setMyLocationEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
        }
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        // This runs after either branch, so the built-in location button always ends up off; the
        // layout's map_locate view calls locateMyPosition instead.
        uiSettings.setMyLocationButtonEnabled(false);
        setMapListeners();
        // In edit mode the stored marker is drawn here as well, which covers bindTripDetail having
        // run before the map existed.
        if (mode != 0) {
            drawTripMarker();
        }
    }

    /**
     * Both listeners stay for the map's whole life, and each fix or finger lift can start a
     * reverse lookup.
     */
    private void setMapListeners() {
        // 定位变化时记录坐标，首次定位时移动地图
        map.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Every fix updates the current point and the shared cache, in either mode.
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
                LocationCache.getInstance().setSecondaryLatLng(currentLat, currentLng);
                // Sets the flag before moving, so only this first fix triggers moveToLocation. A
                // trip being modified keeps its own place.
                if (firstLocation && mode == 0) {
                    firstLocation = false;
                    // 移动到定位位置
                    moveToLocation(currentLat, currentLng);
                }
            }
        });

        // 地图滑动
        map.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // 手指抬起时取地图中心点
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The centre is half the view's width and height plus its x and y. For a view
                    // 1080 by 800 pixels at x 0 and y 200, that gives 1080/2 + 0 = 540 and 800/2 +
                    // 200 = 600. The halving is int division, so an odd width drops the half
                    // pixel.
                    int left = mapView.getLeft();
                    int top = mapView.getTop();
                    int right = mapView.getRight();
                    int bottom = mapView.getBottom();
                    float x = mapView.getX();
                    int mapCenterX = (int) ((right - left) / 2 + x);
                    float y = mapView.getY();
                    int mapCenterY = (int) ((bottom - top) / 2 + y);
                    LatLng centerlatLng = map.getProjection().fromScreenLocation(
                            new Point(mapCenterX, mapCenterY));
                    // Only a finger lift triggers a lookup, so a drag makes one lookup rather than
                    // one per move. submitAfter is false, so nothing is sent.
                    reverseGeocode(centerlatLng, false);
                }
            }
        });
    }

    /**
     * 移动到指定位置
     */
    private void moveToLocation(double lat, double lng) {
        if (map != null) {
            LatLng latLng = new LatLng(lat, lng);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            // 反查该位置的地址
            reverseGeocode(new LatLng(lat, lng), false);
        }
    }

    /**
     * Sets selectedLatLng synchronously, so a submit straight after a drag uses the new point
     * while province, city, district and the address still hold the previous lookup's values. Each
     * call builds its own GeocodeSearch and listener, so overlapping lookups each write the fields
     * when they return, and the last one to return wins. A null result leaves every field alone
     * and submits nothing.
     */
    private void reverseGeocode(LatLng latLng, final boolean submitAfter) {
        geocodeCount ++;
        selectedLatLng = latLng;
        GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,
                latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                // The result code is not checked; any non-null result is used.
                if (result != null) {
                    RegeocodeAddress regeocodeAddress = result
                            .getRegeocodeAddress();
                    // province, city and district are what both publish and update requests send.
                    province = regeocodeAddress.getProvince();
                    city = regeocodeAddress.getCity();
                    district = regeocodeAddress.getDistrict();
                    String address = regeocodeAddress.getFormatAddress();
                    addressText.setText(address);
                    // The resubmit finds selectedLatLng already set by this call and goes straight
                    // on to the request.
                    if (submitAfter) {
                        submitTrip();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {

            }
        });
    }

    /**
     * Uses getView(), so it works only after onCreateView has returned a view. The title, the
     * right-hand cancel action and the button text follow mode.
     */
    private void initViews() {
        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onBackClick() {
                getActivity().finish();
            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                // Cancel is reachable only in edit mode, where the right item is visible;
                // confirming runs cancelTrip.
                DialogUtils.showDialog(getContext(), "提示", "确定要取消此次行程吗？",
                        "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelTrip();
                    }
                });
            }
        });
        mapView = (MapView) getView().findViewById(R.id.map_view);
        mapContainer = (MapViewContainer) getView().findViewById(R.id.map_container);
        mapContainer.setScrollView((ScrollView) getView().findViewById(R.id.scroll_view));
        topicInput = (InputEditTextView) getView().findViewById(R.id.input_topic);
        timeText = (TextView) getView().findViewById(R.id.input_time);
        // A tap opens the date picker, followed by the time picker.
        timeText.setOnClickListener(this);
        addressText = (TextView) getView().findViewById(R.id.text_view_address);
        addressDetailInput = (InputEditTextView) getView().findViewById(R.id.input_address_detail);
        tagLecture = (TextView) getView().findViewById(R.id.text_view_tag_falvjiangzuo);
        tagConsult = (TextView) getView().findViewById(R.id.text_view_tag_falvzixun);
        tagMediation = (TextView) getView().findViewById(R.id.text_view_tag_tiaojiejiufen);
        tagTraining = (TextView) getView().findViewById(R.id.text_view_tag_peixungugan);
        tagMaterial = (TextView) getView().findViewById(R.id.text_view_tag_fafangziliao);
        tagAid = (TextView) getView().findViewById(R.id.text_view_tag_falvyuanzhu);
        tagWriting = (TextView) getView().findViewById(R.id.text_view_tag_daixiewenzhu);
        tagSystem = (TextView) getView().findViewById(R.id.text_view_tag_wanshanzhidu);
        tagOther = (TextView) getView().findViewById(R.id.text_view_tag_qita);
        auContainer = getView().findViewById(R.id.rl_au_container);
        auText = (TextView) getView().findViewById(R.id.text_view_au);
        auImageView = getView().findViewById(R.id.image_view_au);
        coverView = getView().findViewById(R.id.cover_view);
        publishButton = (TextView) getView().findViewById(R.id.text_view_publish);
        locateButton = getView().findViewById(R.id.map_locate);
        searchButton = getView().findViewById(R.id.map_search);
        locateButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        auImageView.setOnClickListener(this);
        tagLecture.setOnClickListener(this);
        tagConsult.setOnClickListener(this);
        tagMediation.setOnClickListener(this);
        tagTraining.setOnClickListener(this);
        tagMaterial.setOnClickListener(this);
        tagAid.setOnClickListener(this);
        tagWriting.setOnClickListener(this);
        tagSystem.setOnClickListener(this);
        tagOther.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        if (mode == 0) {
            topBar.setCenterText("发布行程");
            topBar.setRightVisible(false);
            topBar.setLeftVisible(false);
            publishButton.setText("发布行程");
        } else {
            topBar.setCenterText("行程详情");
            topBar.setRightVisible(true);
            topBar.setLeftVisible(true);
            topBar.setRightText("取消行程");
            publishButton.setText("修改行程");
        }
        // Tag numbers 1 to 9 are what buildTagCode reads to place each '1' in the code string.
        tagLecture.setTag(1);
        tagConsult.setTag(2);
        tagMediation.setTag(3);
        tagTraining.setTag(4);
        tagMaterial.setTag(5);
        tagAid.setTag(6);
        tagWriting.setTag(7);
        tagSystem.setTag(8);
        tagOther.setTag(9);
        tagViews.add(tagLecture);
        tagViews.add(tagConsult);
        tagViews.add(tagMediation);
        tagViews.add(tagTraining);
        tagViews.add(tagMaterial);
        tagViews.add(tagAid);
        tagViews.add(tagWriting);
        tagViews.add(tagSystem);
        tagViews.add(tagOther);
        // Runs last because it writes to auContainer and auText, which are assigned above.
        updateAuStatus();
    }

    /**
     * '0' allows publishing and hides the banner, while '1' and '2' block publishing and show the
     * matching message. Any other status, null included, changes nothing, so allowPublish keeps
     * its earlier value (false at start) and auMessage keeps its earlier text.
     */
    private void updateAuStatus() {
        String auditStatus = UserSession.getInstance().getAuditStatus(getContext());
        if ("0".equals(auditStatus)) {
            allowPublish = true;
            auContainer.setVisibility(View.GONE);
        } else if ("1".equals(auditStatus)) {
            allowPublish = false;
            auMessage = "您的信息已提交审核，待审核通过后可发布行程";
            auText.setText(auMessage);
            auContainer.setVisibility(View.VISIBLE);
        } else if ("2".equals(auditStatus)) {
            allowPublish = false;
            auMessage = "您的信息未通过审核，不能发布行程";
            auText.setText(auMessage);
            auContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when any character is '1', so '010000000001' gives true. A code with no '1',
     * including an empty string, gives false.
     */
    private static boolean hasSelectedTag(String code) {
        boolean hasTag = false;
        for (int i=0; i<code.length(); i++) {
            if ("1".equals(String.valueOf(code.charAt(i)))) {
                hasTag = true;
            }
        }
        return hasTag;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall to default and do nothing.
        switch (view.getId()) {
            case R.id.text_view_tag_falvjiangzuo:
            case R.id.text_view_tag_falvzixun:
            case R.id.text_view_tag_tiaojiejiufen:
            case R.id.text_view_tag_peixungugan:
            case R.id.text_view_tag_fafangziliao:
            case R.id.text_view_tag_falvyuanzhu:
            case R.id.text_view_tag_daixiewenzhu:
            case R.id.text_view_tag_wanshanzhidu:
            case R.id.text_view_tag_qita:
                toggleTag(view);
                break;

            case R.id.input_time:
                showDateTimePicker();
                break;

            case R.id.map_locate:
                locateMyPosition();
                break;

            case R.id.map_search:
                openLocationSearch();
                break;

            // The address text opens the same search as the search button.
            case R.id.text_view_address:
                openLocationSearch();
                break;

            case R.id.image_view_au:
                // Hides the banner only; allowPublish is unchanged, so submitTrip still refuses
                // with auMessage.
                auContainer.setVisibility(View.GONE);
                break;

            case R.id.text_view_publish:
                submitTrip();
                break;

            default:
                break;
        }
    }

    private void locateMyPosition() {
        // Does nothing before the map has a location fix.
        if (map != null && map.getMyLocation() != null) {
            LatLng latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
            // Moves the camera without a reverse lookup, so unlike moveToLocation it changes
            // neither selectedLatLng nor the address, and a later submit still uses the previously
            // selected point.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }

    /**
     * Opens the search at the selected point, or at the map's own location when nothing has been
     * selected yet, or around no point without a fix.
     */
    private void openLocationSearch() {
        Intent intent = new Intent(getContext(), LocationSearchActivity.class);
        double lat;
        double lng;
        if (selectedLatLng == null) {
            Location myLocation = map == null ? null : map.getMyLocation();
            lat = myLocation == null ? 0 : myLocation.getLatitude();
            lng = myLocation == null ? 0 : myLocation.getLongitude();
        } else {
            lat = selectedLatLng.latitude;
            lng = selectedLatLng.longitude;
        }
        intent.putExtra("Lat", lat);
        intent.putExtra("Lng", lng);
        getContext().startActivity(intent);
    }

    /**
     * The date comes first, and its callback opens the time picker.
     */
    private void showDateTimePicker() {
        showDatePicker();
    }

    private void showDatePicker() {
        // Both pickers open at the current date and time, not at a time chosen earlier.
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // java.util.Date counts years from 1900, hence year - 1900; DatePicker's month is
                // zero-based like Date's, so it passes through unchanged. The time is zeroed until
                // the time picker sets it.
                tripDateTime.setYear(year - 1900);
                tripDateTime.setMonth(month);
                tripDateTime.setDate(day);
                tripDateTime.setHours(0);
                tripDateTime.setMinutes(0);
                tripDateTime.setSeconds(0);
                // If the time dialog is dismissed, tripDateTime keeps the new date at midnight but
                // timeText is not rewritten, so the submitted time stays as it was.
                showTimePicker();
            }
        }, y, m, d);
        datePickerDialog.show();
    }

    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        // The final true argument selects a 24-hour picker, matching the HH in the display
        // pattern.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                tripDateTime.setHours(hour);
                tripDateTime.setMinutes(minute);
                tripDateTime.setSeconds(0);
                // This text is what submitTrip checks and what both requests parse, so it is the
                // real source of the trip time.
                timeText.setText(DateUtil.formatDate(tripDateTime, "yyyy-MM-dd HH:mm"));
                addressDetailInput.requestFocus();
            }
        }, h, m, true);
        timePickerDialog.show();
    }

    /**
     * Starts from twelve '0' characters and sets one '1' per selected tag: tag n from 1 to 8 sets
     * position n-1, and tag 9 sets the last position, 11. Selecting tags 2 and 9 gives "0" + "1" +
     * ten zeros, then the last character replaced, which is '010000000001'. Positions 8 to 10 are
     * never set, and set order does not matter because each tag writes only its own position.
     */
    private String buildTagCode() {
        String code = "000000000000";
        for (View tag : selectedTags) {
            Integer index = (Integer) tag.getTag();
            // A view without an Integer tag is skipped; initViews gives all nine one.
            if (index != null) {
                if (index != 9) {
                    code = code.substring(0, index - 1) + "1"
                            + code.substring(index, code.length());
                } else {
                    code = code.substring(0, code.length() - 1) + "1";
                }
            }
        }
        return code;
    }

    /**
     * Each failed check shows one toast or dialog and returns, in this order: audit status, topic,
     * time text, at least one tag, then a usable point. Neither the address text nor the address
     * detail is required.
     */
    private void submitTrip() {
        if (!allowPublish) {
            ToastUtils.show(getContext(), auMessage);
            return;
        }
        // The topic is trimmed both for the check and for sending, so a spaces-only topic counts
        // as empty.
        String topic = topicInput.getContent().trim();
        if (TextUtils.isEmpty(topic)) {
            ToastUtils.show(getContext(), "请输入行程主题");
            return;
        }
        String time = timeText.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.show(getContext(), "请输入行程时间");
            return;
        }
        String tagCode = buildTagCode();
        if (!hasSelectedTag(tagCode)) {
            ToastUtils.show(getContext(), "请选择标签");
            return;
        } else {
            // A point already chosen by drag, first fix or earlier lookup goes straight to the
            // request. Without one, the current fix is used only when both values are above the
            // -2000 sentinel. With neither, nothing is submitted.
            if (selectedLatLng != null) {

            } else if (currentLat > -2000 && currentLng > -2000) {
                // 尚未取得地址时先反查当前位置，完成后再提交
                if (geocodeCount < 10) {
                    // The lookup sets selectedLatLng and, when it returns, calls submitTrip again,
                    // which then passes this branch. If the lookup returns null, nothing is sent
                    // and the user has to press again.
                    reverseGeocode(new LatLng(currentLat, currentLng), true);
                    return;
                } else {
                    // Once ten lookups have started, the user gets a dialog about location
                    // permission instead of another lookup.
                    DialogUtils.showDialog(getContext(),
                            "提示", "无法获取位置信息，请为此App开启定位权限", "好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    return;
                }
            } else {
                ToastUtils.show(getContext(), "无法获取位置信息，请为此App开启定位权限");
                return;
            }
        }
        // Mode 0 logs an event and publishes; otherwise an update needs the tripNo given to
        // setTripNo.
        if (mode == 0) {
            NavigationUtils.onEvent(getContext(), "发布行程");
            publishTripRequest(topic, tagCode, time);
        } else {
            if (!TextUtils.isEmpty(tripNo)) {
                updateTripRequest(topic, tagCode, time, tripNo);
            } else {
                ToastUtils.show(getContext(), "错误: 行程号码为空");
            }
        }
    }

    /**
     * Sends the same trip fields as publishTripRequest plus tripNo, without the latitude and
     * longitude pair, under its own request code. JSONObject(true) keeps keys in insertion order.
     */
    private void updateTripRequest(String topic, String tagCode, String time, String tripNo) {
        JSONObject params = new JSONObject(true);
        String lawId = UserSession.getInstance().getUserId(getContext());
        String tripLng;
        String tripLat;
        // With no selected point the current fix is sent, which submitTrip has checked.
        if (selectedLatLng == null) {
            tripLng = String.valueOf(currentLng);
            tripLat = String.valueOf(currentLat);
        } else {
            tripLng = String.valueOf(selectedLatLng.longitude);
            tripLat = String.valueOf(selectedLatLng.latitude);
        }
        String tripPro = this.province;
        String tripCity = this.city;
        String tripDistrict = this.district;
        // The locals tripArea, tripDoor, tripDate and tripTime shadow fields of the same names.
        // The values here come from the views and timeText, not from what bindTripDetail stored.
        String tripArea = addressText.getText().toString();
        String tripDoor = addressDetailInput.getContent();
        // Reparses the text shown in timeText into a Date, then splits it into compact date and
        // time strings.
        Date tripDateTime = DateUtil.parseDate(time, DateUtil.dateHourMinuteFormat);
        String tripDate = DateUtil.formatCompactDate(tripDateTime);
        String tripTime = DateUtil.formatCompactTime(tripDateTime);
        params.put("lawId", lawId);
        params.put("tripName", topic);
        params.put("tripType", tagCode);
        params.put("tripLongitude", tripLng);
        params.put("tripLatitude", tripLat);
        params.put("tripPro", tripPro);
        params.put("tripCity", tripCity);
        params.put("tripDistrict", tripDistrict);
        params.put("tripArea", tripArea);
        params.put("tripDate", tripDate);
        params.put("tripTime", tripTime);
        params.put("tripNo", tripNo);
        params.put("tripDoor", tripDoor);
        JSONObject request = RequestBuilder.buildRequest(getContext(), "LAW0211", params);
        String tokenId = UserSession.getInstance().getTokenId(getContext());
        LawyerHttp.getInstance().updateTrip(updateCallback(), tokenId, request);
    }

    /**
     * Carries the same trip fields as updateTripRequest without tripNo, plus latitude and
     * longitude read from LocationCache.getLat and getLng. The location listener in this class
     * writes only setSecondaryLatLng.
     */
    private void publishTripRequest(String topic, String tagCode, String time) {
        JSONObject params = new JSONObject(true);
        String tripLng;
        String tripLat;
        if (selectedLatLng == null) {
            tripLng = String.valueOf(currentLng);
            tripLat = String.valueOf(currentLat);
        } else {
            tripLng = String.valueOf(selectedLatLng.longitude);
            tripLat = String.valueOf(selectedLatLng.latitude);
        }
        String tripPro = this.province;
        String tripCity = this.city;
        String tripDistrict = this.district;
        String tripArea = addressText.getText().toString();
        String tripDoor = addressDetailInput.getContent();
        Date tripDateTime = DateUtil.parseDate(time, DateUtil.dateHourMinuteFormat);
        String tripDate = DateUtil.formatCompactDate(tripDateTime);
        String tripTime = DateUtil.formatCompactTime(tripDateTime);
        String lawId = UserSession.getInstance().getUserId(getContext());
        params.put("lawId", lawId);
        params.put("tripName", topic);
        params.put("tripType", tagCode);
        params.put("tripLongitude", tripLng);
        params.put("tripLatitude", tripLat);
        params.put("tripPro", tripPro);
        params.put("tripCity", tripCity);
        params.put("tripDistrict", tripDistrict);
        params.put("tripArea", tripArea);
        params.put("tripDate", tripDate);
        params.put("tripTime", tripTime);
        params.put("tripDoor", tripDoor);
        params.put("latitude",String.valueOf(LocationCache.getInstance().getLat()));
        params.put("longitude",String.valueOf(LocationCache.getInstance().getLng()));
        JSONObject request = RequestBuilder.buildRequest(getContext(), "LAW0210", params);
        String tokenId = UserSession.getInstance().getTokenId(getContext());
        LawyerHttp.getInstance().publishTrip(publishCallback(), tokenId, request);
    }

    /**
     * A fresh observer is made per request. Only onNext with a head acts: when errorCode equals
     * GRN00000 it toasts, posts PublishTripSuccessEvent and clears the form, and any other code
     * shows the server message. A null body or head shows nothing, while transport errors toast
     * the exception message.
     */
    private Observer<PublishTripResponseJson> publishCallback() {
        return new Observer<PublishTripResponseJson>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getContext(), "发布失败，" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PublishTripResponseJson value) {
                handleResponse(value);
            }

            private void handleResponse(PublishTripResponseJson json) {
                if (json != null && json.head != null) {
                    if ("GRN00000".equals(json.head.errorCode)) {
                        ToastUtils.show(getContext(), "发布成功");
                        EventBus.getDefault().post(new PublishTripSuccessEvent());
                        resetForm();
                    } else {
                        ToastUtils.show(getContext(), "发布失败，" + json.head.errorMsg);
                    }
                }
            }
        };
    }

    /**
     * Clears the topic, detail, time and tags after a publish. The map point, province, city,
     * district and address text are kept, so the next trip starts at the same place.
     */
    private void resetForm() {
        topicInput.getEditText().setText(null);
        topicInput.clearFocus();
        addressDetailInput.getEditText().setText(null);
        addressDetailInput.clearFocus();
        timeText.setText(null);
        timeText.clearFocus();
        selectedTags.clear();
        for (View tagView : tagViews) {
            TextView tagText = (TextView) tagView;
            tagText.setTextColor(0xff333333);
            tagText.setBackgroundResource(R.drawable.selector_tag_hollow_btn);
        }
    }

    /**
     * Works like publishCallback but posts TripModifySuccessEvent and leaves the form as it is.
     */
    private Observer<UpdateTripResponseJson> updateCallback() {
        return new Observer<UpdateTripResponseJson>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getContext(), "更新失败，" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UpdateTripResponseJson value) {
                handleResponse(value);
            }

            private void handleResponse(UpdateTripResponseJson json) {
                if (json != null && json.head != null) {
                    if ("GRN00000".equals(json.head.errorCode)) {
                        ToastUtils.show(getContext(), "更新成功");
                        EventBus.getDefault().post(new TripModifySuccessEvent());
                    } else {
                        ToastUtils.show(getContext(), "更新失败，" + json.head.errorMsg);
                    }
                }
            }
        };
    }

    /**
     * Finds the clicked view in tagViews by identity and flips it: a selected tag gets white text
     * and the filled background, and a deselected one gets dark text and the hollow background. A
     * view not in the list changes nothing.
     */
    private void toggleTag(View view) {
        for (View tagView : tagViews) {
            if (tagView == view) {
                TextView tagText = (TextView) tagView;
                if (selectedTags.contains(tagView)) {
                    tagText.setTextColor(0xff333333);
                    tagText.setBackgroundResource(R.drawable.selector_tag_hollow_btn);
                    selectedTags.remove(tagView);
                } else {
                    tagText.setTextColor(0xffffffff);
                    tagText.setBackgroundResource(R.drawable.selector_tag_btn);
                    selectedTags.add(tagView);
                }
            }
        }
    }

    /**
     * Undoes the onCreate registration and releases the map and any progress dialog left open by a
     * pending cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The map view needs the host's resume, pause, save and destroy calls forwarded; each call is
     * guarded because mapView is null until initViews runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Must be called before onViewCreated; a later call affects only submitTrip, bindTripDetail
     * and the first-fix check.
     */
    public void setMode(int modeCode) {
        this.mode = modeCode;
    }

    public void setTripNo(String tripNo) {
        this.tripNo = tripNo;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public void setTripTime(String tripTime) {
        this.tripTime = tripTime;
    }

    /**
     * Writes to the views, so it must come after initViews. Each field is applied only when
     * non-empty, so missing fields keep what the form already shows. Double.valueOf throws
     * NumberFormatException for a coordinate that is not a number.
     */
    public void bindTripDetail(TripDetailResponseJson response) {
        if (response != null && response.body != null) {
            if (!TextUtils.isEmpty(response.body.tripName)) {
                topicInput.getEditText().setText(response.body.tripName);
            }
            if (!TextUtils.isEmpty(response.body.tripArea)) {
                addressText.setText(response.body.tripArea);
            }
            if (!TextUtils.isEmpty(response.body.tripLongitude)) {
                savedLng = Double.valueOf(response.body.tripLongitude);
            }
            if (!TextUtils.isEmpty(response.body.tripLatitude)) {
                savedLat = Double.valueOf(response.body.tripLatitude);
            }
            // Draws now if the map exists; otherwise it only sets selectedLatLng and initMap draws
            // later. If only one coordinate arrived, the other is still -2000 and nothing happens.
            drawTripMarker();
            if (!TextUtils.isEmpty(response.body.tripPro)) {
                province = response.body.tripPro;
            }
            if (!TextUtils.isEmpty(response.body.tripCity)) {
                city = response.body.tripCity;
            }
            if (!TextUtils.isEmpty(response.body.tripDistrict)) {
                district = response.body.tripDistrict;
            }
            if (!TextUtils.isEmpty(response.body.tripArea)) {
                tripArea = response.body.tripArea;
            }
            if (!TextUtils.isEmpty(response.body.tripDoor)) {
                tripDoor = response.body.tripDoor;
                addressDetailInput.getEditText().setText(response.body.tripDoor);
            }
            if (!TextUtils.isEmpty(response.body.detailId)) {
                detailId = response.body.detailId;
            }
            if (!TextUtils.isEmpty(response.body.tripDate) &&
                    !TextUtils.isEmpty(response.body.tripTime)) {
                Date d = DateUtil.parseDateTime(response.body.tripDate, response.body.tripTime);
                timeText.setText(DateUtil.formatDate(d, "yyyy-MM-dd HH:mm"));
                // Shown in the same yyyy-MM-dd HH:mm form the picker writes, so submitTrip can
                // parse it back. In edit mode tapping the time no longer opens the pickers.
                timeText.setTextColor(getContext().getResources().getColor(R.color.colorInputEditTextColor));
                if (mode == 0) {
                    timeText.setClickable(true);
                } else {
                    timeText.setClickable(false);
                }
            }
            if (!TextUtils.isEmpty(response.body.tripBusType)) {
                restoreTags(response.body.tripBusType);
            }
        }
    }

    /**
     * map.clear removes every overlay before the single marker is added. The camera jumps without
     * animation and no lookup runs, so province, city and district stay as bound.
     */
    private void drawTripMarker() {
        if (savedLat > -2000 && savedLng > -2000) {
            LatLng latLng = new LatLng(savedLat, savedLng);
            selectedLatLng = latLng;
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.title("行程坐标").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location));
                map.clear();
                map.addMarker(markerOption);
            }
        }
    }

    /**
     * Reverses buildTagCode: a '1' at positions 0 to 7 selects tagViews 0 to 7, and a '1' in the
     * last position selects the ninth tag, while a '1' anywhere else is ignored. For
     * '010000000001', tags 2 and 9 light up.
     */
    private void restoreTags(String tagsCode) {
        selectedTags.clear();
        for (int i=0; i < tagsCode.length(); i++) {
            if ('1' == tagsCode.charAt(i)) {
                if (i < 8) {
                    TextView tagView = (TextView) tagViews.get(i);
                    tagView.setTextColor(0xffffffff);
                    tagView.setBackgroundResource(R.drawable.selector_tag_btn);
                    selectedTags.add(tagView);
                } else if (i == tagsCode.length() - 1) {
                    TextView tagView = (TextView) tagViews.get(8);
                    tagView.setTextColor(0xffffffff);
                    tagView.setBackgroundResource(R.drawable.selector_tag_btn);
                    selectedTags.add(tagView);
                }
            }
        }
    }

    /**
     * Refuses without a network before showing anything. It sends tripNo, tripDate and tripTime as
     * given to the setters, with tripStt '3', and shows a progress dialog that cancelCallback
     * hides.
     */
    private void cancelTrip() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), "请开启网络");
            return;
        }
        NavigationUtils.onEvent(getContext(), "取消行程");
        JSONObject params = new JSONObject(true);
        String lawId = UserSession.getInstance().getUserId(getContext());
        String tripStt = "3";
        params.put("lawId", lawId);
        params.put("tripStt", tripStt);
        params.put("tripNo", tripNo);
        params.put("tripDate", tripDate);
        params.put("tripTime", tripTime);
        JSONObject request = RequestBuilder.buildRequest(getContext(), "LAW0212", params);
        String tokenId = UserSession.getInstance().getTokenId(getContext());
        showProgress("提示", "正在取消行程");
        LawyerHttp.getInstance().changeTripStatus(cancelCallback(), tokenId, request);
    }

    /**
     * onNext and onError both go through handleResponse, so the progress dialog is hidden either
     * way. An error is handled as a null response and shows the failure toast with nothing
     * appended, and only a GRN00000 code posts EndTripEvent.
     */
    private Observer<TripChangeStatusResponseJson> cancelCallback() {
        return new Observer<TripChangeStatusResponseJson>() {
            @Override
            public void onNext(TripChangeStatusResponseJson value) {
                handleResponse(value);
            }

            @Override
            public void onError(Throwable e) {
                handleResponse(null);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            private void handleResponse(TripChangeStatusResponseJson json) {
                hideProgress();
                if (json != null && json.head != null && "GRN00000".equals(json.head.errorCode)) {
                    ToastUtils.show(getContext(), "行程取消成功");
                    EventBus.getDefault().post(new EndTripEvent());
                } else {
                    ToastUtils.show(getContext(), "行程取消失败" + getCancelError(json));
                }
            }
        };
    }

    /**
     * Gives the server message, or no extra text when the response, head or message is missing.
     */
    private String getCancelError(TripChangeStatusResponseJson value) {
        if (value != null && value.head != null && !TextUtils.isEmpty(value.head.errorMsg)) {
            return value.head.errorMsg;
        }
        return "";
    }

    /**
     * Builds an indeterminate dialog on first use, then reuses it, updating the title and content
     * on each call.
     */
    public void showProgress(String title, String content) {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(getContext())
                    .progress(true, 0)
                    .build();
        }
        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setContent(content);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Moves the camera to the picked place and looks it up, so that it becomes the selected point
     * with its own province, city and district. The null checks cover events that arrive before
     * the views or map exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationSelectedEvent event) {
        Place place = event.location;
        if (map != null) {
            LatLng latLng = new LatLng(place.lat, place.lng);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            reverseGeocode(latLng, false);
        }
        // The picked place's own address shows at once, and when the lookup started above returns,
        // its formatted address replaces it. With no map there is no lookup and selectedLatLng
        // does not change.
        if (addressText != null) {
            addressText.setText(place.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuToIngEvent event) {
        // Rereads the audit status so the banner and allowPublish follow a change; it is skipped
        // until initViews has assigned the views.
        if (auContainer != null) {
            updateAuStatus();
        }
    }
}
