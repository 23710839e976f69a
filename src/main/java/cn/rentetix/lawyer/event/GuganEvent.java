/*
 * Carries the newly entered count and the count shown when the dialog opened, e.g. 5 and 3.
 */
package cn.rentetix.lawyer.event;

/**
 * 培训骨干人次已输入
 */
public class GuganEvent {
    /** 新的人次 */
    public int count;
    /** 弹窗打开时的人次 */
    public int previousCount;

    public GuganEvent(int count, int previousCount) {
        this.count = count;
        this.previousCount = previousCount;
    }
}
