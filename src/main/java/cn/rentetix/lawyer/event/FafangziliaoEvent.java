package cn.rentetix.lawyer.event;

/**
 * 发放资料份数已输入
 */
public class FafangziliaoEvent {
    /** 新的份数 */
    public int primaryCode;
    /** 弹窗打开时的份数 */
    public int secondaryCode;

    public FafangziliaoEvent(int primaryCode, int secondaryCode) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }
}
