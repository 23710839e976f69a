package cn.rentetix.lawyer.event;

/**
 * 法治讲座开始或结束
 */
public class FazhiSetEvent {
    /** 讲座人数，结束时为 -1 */
    public int primaryCode;
    /** 1 开始，2 结束，0 其他 */
    public int secondaryCode;

    public FazhiSetEvent(int primaryCode, int secondaryCode) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }
}
