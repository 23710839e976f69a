/*
 * Carries the whole Trip object that was clicked, stored by reference.
 */
package cn.rentetix.lawyer.event;

import cn.rentetix.lawyer.net.bean.Trip;

/**
 * 打开待出行行程的详情（可修改）
 */
public class MyTripModifyActivityEvent {
    /** 被点击的行程 */
    public Trip trip;

    public MyTripModifyActivityEvent(Trip trip) {
        this.trip = trip;
    }
}
