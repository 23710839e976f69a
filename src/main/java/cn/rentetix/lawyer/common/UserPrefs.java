/*
 * Reads and writes user and session values in the private SharedPreferences file named user, with
 * one short key per value. Each string getter returns an empty string when its key is absent. Each
 * setter calls commit, which writes to disk synchronously before returning. UserSession adds an
 * in-memory cache and CipherHelper encryption on top of the session key, password and audit status
 * kept here; the other values are stored as given.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rentetix.lawyer.common.model.CommunityInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户偏好设置
 */

public class UserPrefs {
    /**
     * RequestBuilder.buildHead reads this value into every request head.
     */
    public static String getRestoredDeviceId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("RestoredDeviceId", "");
    }

    public static void setRestoredDeviceId(Context ctx, String deviceId) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RestoredDeviceId", deviceId);
        editor.commit();
    }

    public static String getSessionKey(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("Sk", "");
    }

    /**
     * Stores the session token as ciphertext produced by UserSession; this class does not encrypt
     * or decrypt it.
     */
    public static void setSessionKey(Context ctx, String cipherText) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Sk", cipherText);
        editor.commit();
    }

    public static String getPassword(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("p", "");
    }

    /**
     * Holds the ciphertext passed in by UserSession.setPassword, under key p.
     */
    public static void setPassword(Context ctx, String cipherText) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("p", cipherText);
        editor.commit();
    }

    public static String getAuditStatus(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("Aut", "");
    }

    /**
     * The stored value is ciphertext from UserSession.setAuditStatus. Reading it through
     * getAuditStatus here returns that ciphertext, not the status.
     */
    public static void setAuditStatus(Context ctx, String auditStatus) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Aut", auditStatus);
        editor.commit();
    }

    public static String getUserId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("Id", "");
    }

    /**
     * UserSession.getUserId rewrites this key on every call.
     */
    public static void setUserId(Context ctx, String userId) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Id", userId);
        editor.commit();
    }

    public static String getPhone(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("Phone", "");
    }

    public static void setPhone(Context ctx, String phone) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Phone", phone);
        editor.commit();
    }

    public static String getLoginName(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        return prefs.getString("LoginName", "");
    }

    public static void setLoginName(Context ctx, String phone) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LoginName", phone);
        editor.commit();
    }

    /**
     * Stored with putBoolean, so reading it back needs getBoolean; getString on this key would
     * throw ClassCastException.
     */
    public static void setFirstInApp(Context ctx, boolean firstInApp) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FirstInApp", firstInApp);
        editor.commit();
    }

    /**
     * 保存服务小区
     */
    public static void saveCommunities(Context ctx, ArrayList<CommunityInfo> communities) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        JSONArray communityJson = new JSONArray();
        communityJson.addAll(communities);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Communities", communityJson.toJSONString());
        editor.commit();
    }

    /**
     * Defaults to "[]" when nothing is stored, and a null parse result is replaced by an empty
     * list, so this method does not return null.
     */
    public static List<CommunityInfo> getCommunities(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        String savedJson = prefs.getString("Communities", "[]");
        List<CommunityInfo> communities = JSON.parseArray(savedJson, CommunityInfo.class);
        if (communities == null) {
            communities = new ArrayList<>();
        }
        return communities;
    }

}
