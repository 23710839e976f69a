/*
 * Carries the old and new sex codes as strings, passed in that order.
 */
package cn.rentetix.lawyer.event;

/**
 * 修改性别，"0" 男，"1" 女
 */
public class ModifySexEvent {
    public String oldSex;
    public String newSex;

    public ModifySexEvent(String oldSex, String newSex) {
        this.oldSex = oldSex;
        this.newSex = newSex;
    }
}
