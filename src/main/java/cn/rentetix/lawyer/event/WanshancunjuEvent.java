package cn.rentetix.lawyer.event;

/**
 * 完善村居制度个数已输入
 */
public class WanshancunjuEvent {
    /** 新的个数 */
    public int primaryCode;
    /** 弹窗打开时的个数 */
    public int secondaryCode;

    public WanshancunjuEvent(int primaryCode, int secondaryCode) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }
}
