/*
 * Carries the newly entered count and the count shown when the dialog opened, e.g. 5 and 3.
 */
package cn.rentetix.lawyer.event;

/**
 * 法律援助次数已输入
 */
public class FalvyuanzhuEvent {
    /** 新的次数 */
    public int count;
    /** 弹窗打开时的次数 */
    public int previousCount;

    public FalvyuanzhuEvent(int count, int previousCount) {
        this.count = count;
        this.previousCount = previousCount;
    }
}
