/*
 * Carries the Place picked from the search results, stored by reference as passed in.
 */
package cn.rentetix.lawyer.event;

import cn.rentetix.lawyer.main.item.Place;

/**
 * 地址搜索结果中选中了一个地点
 */
public class LocationSelectedEvent {
    /** 选中的地点 */
    public Place location;

    public LocationSelectedEvent(Place location) {
        this.location = location;
    }
}
