package cn.rentetix.lawyer.event;

/**
 * 刷新需求列表
 */
public class RefreshNeedsEvent {
}
