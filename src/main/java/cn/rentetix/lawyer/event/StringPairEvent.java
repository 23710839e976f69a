/*
 * Carries an old value and a new value as two strings, in that constructor order.
 */
package cn.rentetix.lawyer.event;

/**
 * 一对字符串（旧值，新值），如修改前后的手机号
 */
public class StringPairEvent {
    public String oldValue;
    public String newValue;

    public StringPairEvent(String oldValue, String newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
