/*
 * Carries only the id string of the community to remove from the selection.
 */
package cn.rentetix.lawyer.event;

/**
 * 从已选社区中删除一个社区
 */
public class CurrCommunityDeleteEvent {
    /** 被删除社区的 id */
    public String communityId;

    public CurrCommunityDeleteEvent(String communityId) {
        this.communityId = communityId;
    }
}
