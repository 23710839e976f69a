/*
 * Keeps the login token, user id, password and audit status in memory and mirrors them to
 * UserPrefs. The token, password and audit status are encrypted with CipherHelper before they are
 * stored. Each getter reads storage only while its field is empty, so once a value is cached,
 * later direct UserPrefs writes are not seen. Getters fall back to "0" for the token, "-1" for
 * audit status and an empty string for the password.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;
import android.text.TextUtils;

import cn.rentetix.lawyer.common.model.CommunityInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * 访问用户会话相关缓存
 */
public class UserSession {
    /**
     * volatile, so a thread that passes the unlocked null check in getInstance does not get a
     * partly built object.
     */
    private volatile static UserSession instance = null;

    // 登录令牌的内存缓存
    private String tokenId = "";
    private String id = "";
    private String auditStatus = "";
    private String password = "";

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * 设置登录令牌，并加密保存
     */
    public void setTokenId(Context context, String code) {
        tokenId = code;
        // Memory is updated first, and storage holds only the encrypted form.
        String cipherText = CipherHelper.getInstance().encrypt(code);
        UserPrefs.setSessionKey(context, cipherText);
    }

    public String getTokenId(Context context) {
        if (TextUtils.isEmpty(tokenId)) {
            String cipherText = UserPrefs.getSessionKey(context);
            if (!TextUtils.isEmpty(cipherText)) {
                tokenId = CipherHelper.getInstance().decrypt(cipherText);
            }
        }

        // Returns "0" when nothing is cached or stored, so the result is never empty.
        return TextUtils.isEmpty(tokenId) ? "0" : tokenId;
    }

    public void setPassword(Context context, String code) {
        password = code;
        String cipherText = CipherHelper.getInstance().encrypt(code);
        UserPrefs.setPassword(context, cipherText);
    }

    public String getPassword(Context context) {
        if (TextUtils.isEmpty(password)) {
            String cipherText = UserPrefs.getPassword(context);
            if (!TextUtils.isEmpty(cipherText)) {
                password = CipherHelper.getInstance().decrypt(cipherText);
            }
        }

        return TextUtils.isEmpty(password) ? "" : password;
    }

    public void setAuditStatus(Context context, String status) {
        auditStatus = status;
        String cipherText = CipherHelper.getInstance().encrypt(status);
        UserPrefs.setAuditStatus(context, cipherText);
    }

    public String getAuditStatus(Context context) {
        if (TextUtils.isEmpty(auditStatus)) {
            String cipherText = UserPrefs.getAuditStatus(context);
            if (!TextUtils.isEmpty(cipherText)) {
                auditStatus = CipherHelper.getInstance().decrypt(cipherText);
            }
        }

        return TextUtils.isEmpty(auditStatus) ? "-1" : auditStatus;
    }

    public void setUserId(Context context, String userId) {
        id = userId;
        UserPrefs.setUserId(context, userId);
    }

    /**
     * Unlike the other getters, this one writes the cached id back to storage on every call. With
     * nothing cached or stored, it saves and returns an empty string.
     */
    public String getUserId(Context context) {
        if (TextUtils.isEmpty(id)) {
            String savedId = UserPrefs.getUserId(context);
            if (!TextUtils.isEmpty(savedId)) {
                this.id = savedId;
            }
        }
        UserPrefs.setUserId(context, id);
        return id;
    }

    /**
     * A null list is replaced by an empty one, which clears the stored communities rather than
     * failing in UserPrefs.
     */
    public void saveCommunities(Context context, ArrayList<CommunityInfo> communities) {
        if (communities == null) {
            UserPrefs.saveCommunities(context, new ArrayList<CommunityInfo>());
        } else {
            UserPrefs.saveCommunities(context, communities);
        }
    }

    public List<CommunityInfo> getCommunities(Context context) {
        return UserPrefs.getCommunities(context);
    }

    /**
     * 清空会话
     */
    public void clearSession(Context context) {
        setTokenId(context, "");
        setPassword(context, "");
        setUserId(context, "");
        setAuditStatus(context, "");
        UserPrefs.setPhone(context, "");
    }
}
