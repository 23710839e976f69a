package cn.rentetix.lawyer.event;

/**
 * 退出登录，主页面收到后关闭
 */
public class LogoutEvent {
}
