package cn.rentetix.lawyer.event;

/**
 * 培训骨干人次已输入
 */
public class GuganEvent {
    /** 新的人次 */
    public int primaryCode;
    /** 弹窗打开时的人次 */
    public int secondaryCode;

    public GuganEvent(int primaryCode, int secondaryCode) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }
}
