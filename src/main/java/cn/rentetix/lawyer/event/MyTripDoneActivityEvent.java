/*
 * Carries only the trip number string used to open that trip's details.
 */
package cn.rentetix.lawyer.event;

/**
 * 打开已完成行程的详情
 */
public class MyTripDoneActivityEvent {
    /** 行程号 */
    public String tripNo;

    public MyTripDoneActivityEvent(String tripNo) {
        this.tripNo = tripNo;
    }
}
