/*
 * Checks the rules the backend calls and the saved session depend on: the request envelope and its
 * signature, phone validation, relative-day labels with their date parsing, and the session store.
 * The session test writes through UserSession, reads the raw stored values through UserPrefs, then
 * clears the singleton by reflection. The session must come back from storage alone, and after
 * clearSession it must fall back to its defaults. Each test uses the Robolectric application
 * context held in one field.
 */
package cn.rentetix.lawyer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The rules the backend calls and the saved session rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestEnvelopeAndSign() throws Exception {
        // The device id is set first because the envelope's head carries it, and the pattern below
        // expects exactly "dev-1".
        UserPrefs.setRestoredDeviceId(context, "dev-1");
        // Passing true makes fastjson keep insertion order, so the body serializes as lawId then
        // tripStt, which is the order the pattern below requires.
        JSONObject body = new JSONObject(true);
        body.put("lawId", "7");
        body.put("tripStt", "2");
        JSONObject request = RequestBuilder.buildRequest(context, "LAW0280", body);

        String text = request.toJSONString();
        // The whole text must match: the head fields in this exact order, busDate as eight digits
        // and busTime as six (today's date and time), then the body unchanged.
        assertTrue(text, text.matches("\\{\"head\":\\{\"busDate\":\"\\d{8}\",\"tranCode\":\"LAW0280\",\"deviceId\":\"dev-1\","
                + "\"appVersion\":\"2.5.0\",\"busTime\":\"\\d{6}\"},\"body\":\\{\"lawId\":\"7\",\"tripStt\":\"2\"}}"));

        // The expected signature is MD5 over the exact serialized request text with the token
        // appended, as UTF-8. Any change in key order or spacing changes the sign.
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + "token-9").getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two lowercase hex digits, so a byte 0x0a becomes "0a" and the
            // result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), RequestBuilder.signBody(request, "token-9"));
        // Md5Util returns an empty string for empty input rather than a digest.
        assertEquals("", Md5Util.md5(""));
    }

    @Test
    public void validatePhone() {
        // validatePhone returns a two-item list, [valid, message or normalized number]. An empty
        // input gives the "cannot be empty" message.
        assertEquals(Arrays.<Object>asList(false, "手机号码不能为空"), PhoneUtil.validatePhone(""));
        // A +86 prefix is stripped before checking, so the valid result carries the bare 11
        // digits.
        assertEquals(Arrays.<Object>asList(true, "13812345678"), PhoneUtil.validatePhone("+8613812345678"));
        assertEquals(Arrays.<Object>asList(true, "13812345678"), PhoneUtil.validatePhone("13812345678"));
        // After stripping +86 only 10 digits remain, so the number is rejected.
        assertEquals(Arrays.<Object>asList(false, "手机格式不正确"), PhoneUtil.validatePhone("+861381234567"));
        // Eleven digits are not enough on their own: a number starting 12 is rejected.
        assertEquals(Arrays.<Object>asList(false, "手机格式不正确"), PhoneUtil.validatePhone("12812345678"));
    }

    @Test
    public void relativeDays() {
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat time = new SimpleDateFormat("HHmmss");
        // Offsets of whole days plus or minus one hour keep each case inside its day, so the
        // labels are 今天, 3天后 and 2天前.
        Date soon = new Date(System.currentTimeMillis() + 3600_000L);
        Date later = new Date(System.currentTimeMillis() + 3 * 86400_000L + 3600_000L);
        Date before = new Date(System.currentTimeMillis() - 2 * 86400_000L - 3600_000L);
        assertEquals("今天", DateUtil.getRelativeDays(date.format(soon), time.format(soon)));
        assertEquals("3天后", DateUtil.getRelativeDays(date.format(later), time.format(later)));
        assertEquals("2天前", DateUtil.getRelativeDays(date.format(before), time.format(before)));
        // A time shorter than the expected HHmmss form yields an empty label instead of an
        // exception.
        assertEquals("", DateUtil.getRelativeDays(date.format(soon), "9"));
        assertEquals("", DateUtil.getRelativeDays(null, "0930"));
        assertEquals("", DateUtil.getRelativeDays("2026年12月", "0930"));
        // An unparsable date gives an empty formatted string, so parseDateTime's failure result is
        // accepted by formatDate.
        assertEquals("", DateUtil.formatDate(DateUtil.parseDateTime("2026年12月", "093000"), "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void savedTokenAndPasswordSurviveARestart() throws Exception {
        // With nothing saved, the token reads as "0".
        assertEquals("0", UserSession.getInstance().getTokenId(context));
        UserSession.getInstance().setTokenId(context, "token-abc");
        UserSession.getInstance().setPassword(context, "secret88");
        UserSession.getInstance().setAuditStatus(context, "1");
        UserSession.getInstance().setUserId(context, "7");
        // The stored session key is not the plain token and the stored password does not contain
        // the plain text, yet both must read back unchanged after the restart below.
        assertNotEquals("token-abc", UserPrefs.getSessionKey(context));
        assertFalse(UserPrefs.getPassword(context).contains("secret88"));

        forgetSession();
        // Values now come from storage, because the cached singleton was dropped.
        assertEquals("token-abc", UserSession.getInstance().getTokenId(context));
        assertEquals("secret88", UserSession.getInstance().getPassword(context));
        assertEquals("1", UserSession.getInstance().getAuditStatus(context));

        UserSession.getInstance().clearSession(context);
        forgetSession();
        assertEquals("0", UserSession.getInstance().getTokenId(context));
        // After clearSession and a restart, userId is "" and audit status is "-1", which differ
        // from the token's "0" default.
        assertEquals(Arrays.asList("", "-1"), Arrays.asList(UserSession.getInstance().getUserId(context),
                UserSession.getInstance().getAuditStatus(context)));
    }

    /** The app process ends: only what was saved remains. */
    private static void forgetSession() throws Exception {
        // Nulls the private static field named instance, so any later read must come from saved
        // storage.
        Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
