/*
 * Plain holder for a community the user picked. It has a no-argument constructor beside the
 * two-field one, so an empty object can be built and filled field by field.
 */
package cn.rentetix.lawyer.account.model;

/**
 * 提交给服务端的社区，fastjson 序列化为 {communityId, communityName}
 */
public class SelectedCommunity {
    public String communityId;
    public String communityName;

    public SelectedCommunity() {
    }

    public SelectedCommunity(String communityId, String communityName) {
        this.communityId = communityId;
        this.communityName = communityName;
    }
}
