package cn.rentetix.lawyer.event;

/**
 * 海报分享完成
 */
public class ShareSuccessEvent {
}
