/*
 * Carries the dialog type and the chosen group and child indexes, stored unchecked; a group
 * without children sends -1 as its child index.
 */
package cn.rentetix.lawyer.event;

/**
 * 分组选择弹窗中选中了一项
 */
public class SelectEvent {
    /** 弹窗类别 */
    public int type;
    public int groupIndex;
    /** 没有子项的分组为 -1 */
    public int childIndex;

    public SelectEvent(int type, int groupIndex, int childIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
