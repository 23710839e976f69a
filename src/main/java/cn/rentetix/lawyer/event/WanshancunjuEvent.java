/*
 * Carries the newly entered count and the count shown when the dialog opened, e.g. 5 and 3.
 */
package cn.rentetix.lawyer.event;

/**
 * 完善村居制度个数已输入
 */
public class WanshancunjuEvent {
    /** 新的个数 */
    public int count;
    /** 弹窗打开时的个数 */
    public int previousCount;

    public WanshancunjuEvent(int count, int previousCount) {
        this.count = count;
        this.previousCount = previousCount;
    }
}
