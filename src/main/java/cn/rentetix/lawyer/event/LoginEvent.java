package cn.rentetix.lawyer.event;

/**
 * 登录成功，登录相关页面收到后关闭
 */
public class LoginEvent {
}
