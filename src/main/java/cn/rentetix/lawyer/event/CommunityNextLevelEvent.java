/*
 * Carries one Community whose next level is to be opened; the constructor stores the reference as
 * given.
 */
package cn.rentetix.lawyer.event;

import cn.rentetix.lawyer.net.json.Community;

/**
 * 打开社区的下一级列表
 */
public class CommunityNextLevelEvent {
    /** 被展开的社区，queryType 为其所在的级别 */
    public Community community;

    public CommunityNextLevelEvent(Community community) {
        this.community = community;
    }
}
