/*
 * Carries a lecture's attendee count and its status code, stored unchecked as passed to the
 * constructor.
 */
package cn.rentetix.lawyer.event;

/**
 * 法治讲座开始或结束
 */
public class FazhiSetEvent {
    /** 讲座人数，结束时为 -1 */
    public int count;
    /** 1 开始，2 结束，0 其他 */
    public int status;

    public FazhiSetEvent(int count, int status) {
        this.count = count;
        this.status = status;
    }
}
