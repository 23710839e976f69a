package cn.rentetix.lawyer.event;

/**
 * 行程已结束或已取消
 */
public class EndTripEvent {
}
