/*
 * Carries the newly entered count and the count shown when the dialog opened, e.g. 5 and 3.
 */
package cn.rentetix.lawyer.event;

/**
 * 代写文书次数已输入
 */
public class DaixiewenshuEvent {
    /** 新的次数 */
    public int count;
    /** 弹窗打开时的次数 */
    public int previousCount;

    public DaixiewenshuEvent(int count, int previousCount) {
        this.count = count;
        this.previousCount = previousCount;
    }
}
