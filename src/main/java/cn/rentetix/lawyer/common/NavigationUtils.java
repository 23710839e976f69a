/*
 * Thin wrapper over the TalkingData agent. It sends plain events by label, and a sign-in location
 * event with its fields in a map.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件上报（TalkingData）
 */
public class NavigationUtils {

    public static void onEvent(Context context, String label) {
        TCAgent.onEvent(context, label);
    }

    /**
     * 上报签到时的定位：行程坐标、当前坐标、两者的距离以及是否在 3 公里之内
     */
    public static void reportSignLocation(Context context, String userId, String tripLat, String tripLng,
                                          String curLat, String curLng, String distance, boolean within3000) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("tripLat", tripLat);
        map.put("tripLng", tripLng);
        map.put("curLat", curLat);
        map.put("curLng", curLng);
        map.put("distance", distance);
        map.put("within3000", within3000);
        // The label separates the two cases in reports. The caller supplies within3000 and
        // distance, and nothing here compares the coordinates.
        TCAgent.onEvent(context, "签到定位", within3000 ? "3公里内" : "3公里外", map);
    }
}
