/*
 * Plain holder that pairs a community's display name with its id, both public and mutable.
 */
package cn.rentetix.lawyer.common.model;

/**
 * 律师服务的社区
 */
public class CommunityInfo {
    public String communityName;
    public String communityId;

    public CommunityInfo() {
    }

    public CommunityInfo(String communityName, String communityId) {
        this.communityName = communityName;
        this.communityId = communityId;
    }
}
