/*
 * Carries the newly entered count and the count shown when the dialog opened, e.g. 5 and 3.
 */
package cn.rentetix.lawyer.event;

/**
 * 发放资料份数已输入
 */
public class FafangziliaoEvent {
    /** 新的份数 */
    public int count;
    /** 弹窗打开时的份数 */
    public int previousCount;

    public FafangziliaoEvent(int count, int previousCount) {
        this.count = count;
        this.previousCount = previousCount;
    }
}
