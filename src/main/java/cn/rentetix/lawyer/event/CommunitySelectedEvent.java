/*
 * Carries the Community the user picked, stored by reference exactly as passed in.
 */
package cn.rentetix.lawyer.event;

import cn.rentetix.lawyer.net.json.Community;

/**
 * 社区列表中选中了一个社区
 */
public class CommunitySelectedEvent {
    /** 选中的社区 */
    public Community community;

    public CommunitySelectedEvent(Community community) {
        this.community = community;
    }
}
