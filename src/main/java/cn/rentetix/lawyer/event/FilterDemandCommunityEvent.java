/*
 * Carries the CommunityInfo chosen as the filter, which can be the "*" entry that stands for every
 * community.
 */
package cn.rentetix.lawyer.event;

import cn.rentetix.lawyer.common.model.CommunityInfo;

/**
 * 需求筛选选中了一个社区
 */
public class FilterDemandCommunityEvent {
    /** 选中的社区，"*" 表示全部 */
    public CommunityInfo filter;

    public FilterDemandCommunityEvent(CommunityInfo filter) {
        this.filter = filter;
    }
}
