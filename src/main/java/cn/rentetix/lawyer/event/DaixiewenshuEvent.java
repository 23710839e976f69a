package cn.rentetix.lawyer.event;

/**
 * 代写文书次数已输入
 */
public class DaixiewenshuEvent {
    /** 新的次数 */
    public int primaryCode;
    /** 弹窗打开时的次数 */
    public int secondaryCode;

    public DaixiewenshuEvent(int primaryCode, int secondaryCode) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }
}
