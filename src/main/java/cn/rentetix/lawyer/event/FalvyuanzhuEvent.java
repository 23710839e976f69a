package cn.rentetix.lawyer.event;

/**
 * 法律援助次数已输入
 */
public class FalvyuanzhuEvent {
    /** 新的次数 */
    public int primaryCode;
    /** 弹窗打开时的次数 */
    public int secondaryCode;

    public FalvyuanzhuEvent(int primaryCode, int secondaryCode) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }
}
