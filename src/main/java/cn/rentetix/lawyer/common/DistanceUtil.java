/*
 * Builds two AMap LatLng points from the given coordinates and returns their straight-line
 * distance from AMapUtils.calculateLineDistance, widened to double.
 */
package cn.rentetix.lawyer.common;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class DistanceUtil {

    // 计算两点之间的距离，单位为米
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        LatLng source = new LatLng(lat1, lng1);
        LatLng target = new LatLng(lat2, lng2);
        return AMapUtils.calculateLineDistance(source, target);
    }
}
