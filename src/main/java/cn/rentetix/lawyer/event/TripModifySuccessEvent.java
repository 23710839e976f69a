package cn.rentetix.lawyer.event;

/**
 * 行程修改成功
 */
public class TripModifySuccessEvent {
}
