package cn.rentetix.lawyer.event;

/**
 * 行程发布成功
 */
public class PublishTripSuccessEvent {
}
