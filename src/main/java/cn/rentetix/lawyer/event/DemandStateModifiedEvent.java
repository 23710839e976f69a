package cn.rentetix.lawyer.event;

/**
 * 需求状态已更新
 */
public class DemandStateModifiedEvent {
}
