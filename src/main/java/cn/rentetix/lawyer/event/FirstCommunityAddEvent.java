/*
 * Carries the caller's own ArrayList of selected communities, held by reference, so later changes
 * to that list show through here.
 */
package cn.rentetix.lawyer.event;

import cn.rentetix.lawyer.account.model.SelectedCommunity;

import java.util.ArrayList;

/**
 * 首次设置社区完成，带回已选的社区
 */
public class FirstCommunityAddEvent {
    /** 已选的社区，可能为空列表 */
    public ArrayList<SelectedCommunity> communities;

    public FirstCommunityAddEvent(ArrayList<SelectedCommunity> communities) {
        this.communities = communities;
    }
}
