/*
 * Home-screen header for the current trip. bindTrip shows the trip's name, time and area, and a
 * tap on the sign label or anywhere on the header starts the sign-in check. The check compares the
 * primary and secondary positions cached in LocationCache with the trip's coordinates and reports
 * the attempt. It then either opens SignActivity or requests a fresh AMap fix, which refreshes the
 * cache and warns if still far away. LocationCache is the shared state: the fresh fix writes it,
 * and the next tap and SignActivity's extras read it.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.DialogUtils;
import cn.rentetix.lawyer.common.DistanceUtil;
import cn.rentetix.lawyer.common.LocationCache;
import cn.rentetix.lawyer.common.NavigationUtils;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.main.activity.SignActivity;
import cn.rentetix.lawyer.net.bean.Trip;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class HomeTopView extends LinearLayout {

    private TextView titleView;
    private TextView timeView;
    private TextView locationView;
    private TextView signView;

    /**
     * Last trip passed to bindTrip; while it is null, sign-in taps do nothing.
     */
    private Trip trip;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    public HomeTopView(Context context) {
        this(context, null);
    }

    public HomeTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_home_top, this); //自动将layout传递到当前对象下
        titleView = (TextView) findViewById(R.id.text_view_title);
        timeView = (TextView) findViewById(R.id.text_view_time);
        locationView = (TextView) findViewById(R.id.text_view_location);
        signView = (TextView) findViewById(R.id.text_view_sign);
        signView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trySign();
            }
        });
        // The whole header is clickable too, so a tap outside the sign label runs the same check.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trySign();
            }
        });
    }

    public void bindTrip(Trip trip) {
        this.trip = trip;
        // A null trip only resets the stored field, and the labels keep the previous trip's text.
        if (this.trip == null) {
        } else {
            titleView.setText(this.trip.tripName);
            String timeText = DateUtil.formatDate(DateUtil.parseDateTime(this.trip.tripDate, this.trip.tripTime), "yyyy-MM-dd HH:mm");
            timeView.setText(timeText);
            locationView.setText(this.trip.tripArea);
        }
    }

    private void trySign() {
        if (trip == null) {
        } else {
            // 10000 is the fallback distance, above the 3000 limit. If the trip coordinates cannot
            // be parsed, both distances stay over the limit and a relocation is requested instead
            // of opening SignActivity.
            double distance = 10000;
            double secondaryDistance = 10000;
            try {
                distance = DistanceUtil.calculateDistance(LocationCache.getInstance().getLat(),
                        LocationCache.getInstance().getLng(),
                        Double.valueOf(trip.tripLatitude),
                        Double.valueOf(trip.tripLongitude));
                secondaryDistance = DistanceUtil.calculateDistance(LocationCache.getInstance().getSecondaryLat(),
                        LocationCache.getInstance().getSecondaryLng(),
                        Double.valueOf(trip.tripLatitude),
                        Double.valueOf(trip.tripLongitude));
            } catch (Exception e) {
                e.printStackTrace();
                distance = 10000;
            }

            // The report's last argument is true only when the primary distance is under 3000; the
            // secondary distance is not reported.
            NavigationUtils.reportSignLocation(getContext(),
                    UserPrefs.getUserId(getContext()),
                    trip.tripLatitude,
                    trip.tripLongitude,
                    String.valueOf(LocationCache.getInstance().getLat()),
                    String.valueOf(LocationCache.getInstance().getLng()),
                    String.valueOf(distance),
                    distance < 3000);
            /**
             * 签到时计算目前的位置和行程地址选择之间的距离，不超过3公里（3000
             * 米）方可直接进入签到，否则重新定位并检查距离
             */
            if (distance > 3000 && secondaryDistance > 3000) {
                // Either position within 3000 is enough: primary 3500 with secondary 1200 opens
                // SignActivity, while both over 3000 triggers a relocation. A primary distance of
                // exactly 3000 also opens it, even though the report flag above is false for that
                // value.
                startLocationCheck();
            } else {
                openSignActivity();
            }
        }
    }

    /**
     * Requests a fresh location fix, stores it in LocationCache and warns in a dialog when the new
     * fix is more than 4000 from the trip location. Each call builds a new client and destroys the
     * previous one.
     */
    private void startLocationCheck() {
        // Destroying the old client before making a new one means repeated taps do not leave
        // several clients running.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Only a successful fix (error code 0) is used; a failed fix changes nothing and
                // shows no message.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    double lat = amapLocation.getLatitude();//获取纬度
                    double lng = amapLocation.getLongitude();//获取经度

                    //修改缓存数据
                    LocationCache.getInstance().setLatLng(lat, lng);
                    // The new fix is written to LocationCache before the distance check. The next
                    // tap's trySign and SignActivity's Lat/Lng extras then use it.
                    try {
                        double distance = DistanceUtil.calculateDistance(lat,
                                lng,
                                Double.valueOf(trip.tripLatitude),
                                Double.valueOf(trip.tripLongitude));
                        // A fix more than 4000 from the trip shows an explanatory dialog with both
                        // coordinate pairs. A closer fix shows nothing and does not open
                        // SignActivity, so the user signs in with another tap.
                        if (Math.abs(distance) > 4000) {
                            DialogUtils.showMessageDialog(getContext(),"提示","当前距离与行程约定地点相差大于2km，请先到约定地点再进行签到，建议您先检查是否为app开启定位权限，若已开启，请尝试退出并重启app，或者尝试点击“发布行程”页面，待地图定位成功后，再返回主页点击签到。（当前经度："+lng+" 当前纬度："+lat+" 约定地点经度："+trip.tripLongitude+" 约定地点纬度："  +trip.tripLatitude+" )", "好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        }
                    } catch (Exception e) {
                        // Unparseable trip coordinates end up here, after the cache has already
                        // been updated.
                        e.printStackTrace();
                    }

                }
            }
        });

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Requests a single high-accuracy fix with mock locations disabled.
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void openSignActivity() {
        Intent intent = new Intent(getContext(), SignActivity.class);
        // SignActivity receives the trip number, date and time, plus the cached primary
        // coordinates as strings.
        intent.putExtra("Trip_Id", trip.tripNo);
        intent.putExtra("Trip_Date", trip.tripDate);
        intent.putExtra("Trip_Time", trip.tripTime);
        intent.putExtra("Lat", String.valueOf(LocationCache.getInstance().getLat()));
        intent.putExtra("Lng", String.valueOf(LocationCache.getInstance().getLng()));
        getContext().startActivity(intent);
    }

}
