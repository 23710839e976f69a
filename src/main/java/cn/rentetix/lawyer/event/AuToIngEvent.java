package cn.rentetix.lawyer.event;

/**
 * 个人信息已修改，审核状态变为审核中
 */
public class AuToIngEvent {
}
