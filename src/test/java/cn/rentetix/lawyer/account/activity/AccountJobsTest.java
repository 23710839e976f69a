/*
 * Runs the account flows end to end on real activities: password login, SMS registration followed
 * by setting a password and filling a first profile, password reset, and the two-step
 * forgotten-password flow. Each test types into InputEditTextView fields through type() and taps
 * controls. It follows each newly started screen with AppHost.next() and waits on toasts or views
 * with AppHost.waitFor(). After a flow it checks what was saved: the preferences and session, or
 * the profile the backend returns for LAW0180. It then calls LAW0130 with the new password. The
 * helpers type(), row(), tap() and photo() are shared with AccountRulesTest.
 */
package cn.rentetix.lawyer.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.main.activity.MainActivity;

/**
 * The account jobs as a user runs them: the real screens, typed into and tapped, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The application under test, used for preferences, the session and shadow lookups of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        AppHost.backend();
    }

    @Test
    public void passwordLoginOpensMainAndSavesTheLogin() {
        AppHost.registerLawyer("13700000101", "password1");
        Activity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View button = login.findViewById(R.id.text_view_login);
        type(login, R.id.username, "13700000101");
        // The login button stays disabled until both the username and the password hold text.
        assertFalse(button.isEnabled());
        type(login, R.id.password, "password1");
        assertTrue(button.isEnabled());
        StringBuilder httpLog = new StringBuilder();
        // Requests are captured from the java.util.logging logger named for OkHttpClient; the test
        // expects a "--> POST" line among them.
        Logger okHttp = Logger.getLogger("okhttp3.OkHttpClient");
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                httpLog.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached only around the click and removed once MainActivity has started, so only this
        // login's requests are captured.
        okHttp.addHandler(handler);
        button.performClick();

        assertEquals(MainActivity.class, AppHost.next().getClass());
        okHttp.removeHandler(handler);
        // The log must show a POST and must not contain the MD5 of the password, so the password
        // does not appear in the logged request in that hashed form; the whole captured log is the
        // failure message.
        assertTrue(httpLog.toString(), httpLog.indexOf("--> POST") >= 0 && httpLog.indexOf(Md5Util.md5("password1")) < 0);
        assertTrue(login.isFinishing());
        // A successful login stores the typed name in UserPrefs and the plain password in
        // UserSession, the same two values StartTest sets up for a saved-login start.
        assertEquals("13700000101", UserPrefs.getLoginName(app));
        assertEquals("password1", UserSession.getInstance().getPassword(app));
    }

    @Test
    public void smsRegistrationSetsPasswordAndFirstProfile() throws Exception {
        // Unlike the other flows, this phone is never registered beforehand, and the SMS login
        // then opens SetPasswordActivity instead of the main screen.
        String phone = "13700000102";
        Activity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        login.findViewById(R.id.text_view_login_by_message).performClick();
        Activity sms = AppHost.next();
        type(sms, R.id.view_phone, phone);
        sms.findViewById(R.id.text_view_send_message).performClick();
        // Sending is asynchronous, so the test waits for the success toast before asking AppHost
        // for the code sent to this phone.
        assertTrue(AppHost.waitFor(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        type(sms, R.id.view_message, AppHost.smsCode(phone));
        sms.findViewById(R.id.text_view_login).performClick();

        Activity setPassword = AppHost.next();
        assertEquals(SetPasswordActivity.class, setPassword.getClass());
        type(setPassword, R.id.view_password_1, "secret888");
        // Mismatched entries keep the next button disabled; retyping the second field to match
        // lets the click go through.
        type(setPassword, R.id.view_password_2, "secret88");
        assertFalse(setPassword.findViewById(R.id.text_view_next).isEnabled());
        type(setPassword, R.id.view_password_2, "secret888");
        setPassword.findViewById(R.id.text_view_next).performClick();

        Activity profile = AppHost.next();
        assertEquals(PersonalInfoActivity.class, profile.getClass());
        // Storage permissions are granted before the album choice; AccountRulesTest covers the
        // settings dialog shown without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView avatar = profile.findViewById(R.id.avatar);
        Drawable before = avatar.getDrawable();
        avatar.performClick();
        // The album entry of the avatar dialog starts an ACTION_GET_CONTENT picker, which the test
        // answers with the file Uri of a generated JPEG.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_album).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("album.jpg"))));
        // Loading the picked image is asynchronous; the avatar counts as changed only once its
        // drawable is non-null and a different object from the one before.
        assertTrue(AppHost.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != before));

        // Choosing the woman control is saved as lawSex "1", checked below.
        profile.findViewById(R.id.text_view_sex_woman).performClick();
        ((EditText) profile.findViewById(R.id.edit_text_name)).setText("李律师");
        ((EditText) profile.findViewById(R.id.edit_text_phone)).setText(phone);
        ((EditText) profile.findViewById(R.id.edit_text_work)).setText("西山律师事务所");
        ((EditText) profile.findViewById(R.id.edit_text_mail)).setText("li@example.com");

        profile.findViewById(R.id.view_community).performClick();
        Activity list = AppHost.next();
        list.findViewById(R.id.text_view_add_community).performClick();
        Activity select = AppHost.next();
        // Rows are found by their visible text; next-level descends one step at a time, and
        // tapping a community name picks it and finishes the selector.
        tap(select, "东湖区", R.id.text_view_next_level);
        tap(select, "湖滨街道", R.id.text_view_next_level);
        tap(select, "湖滨社区", R.id.text_view_community_name);
        assertTrue(select.isFinishing());
        list.findViewById(R.id.text_view_add_community).performClick();
        select = AppHost.next();
        // row() only waits here for the first level to load before the search text is typed.
        row(select, "东湖区");
        // A search hit is picked directly by its name, without going down through the levels.
        type(select, R.id.input_search, "柳岸");
        tap(select, "柳岸社区", R.id.text_view_community_name);
        // The right top-bar text confirms the picked list and finishes that screen.
        list.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(list.isFinishing());

        profile.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(MainActivity.class, AppHost.next().getClass());
        // Saving the profile opens MainActivity and finishes every account screen of this flow,
        // back to the first login screen.
        assertTrue(profile.isFinishing() && sms.isFinishing() && setPassword.isFinishing() && login.isFinishing());

        // Reads the saved profile back from the backend, using the user id that the session now
        // holds.
        JSONObject saved = AppHost.call("LAW0180", new JSONObject().fluentPut("lawId", UserSession.getInstance().getUserId(app)));
        assertEquals("李律师", saved.getString("lawName"));
        assertEquals("1", saved.getString("lawSex"));
        assertEquals("西山律师事务所", saved.getString("lawCompany"));
        assertEquals("li@example.com", saved.getString("lawEmail"));
        assertTrue(saved.getString("lawHead").length() > 1);
        // The community ids must be exactly these two, in the order in which the communities were
        // picked.
        assertEquals("[110101, 110102]", saved.getJSONArray("communityListInfos").stream()
                .map(c -> ((JSONObject) c).getString("communityId")).collect(java.util.stream.Collectors.toList()).toString());
        // Ends with a LAW0130 call using the phone and the MD5 of the password chosen on
        // SetPasswordActivity.
        AppHost.call("LAW0130", new JSONObject().fluentPut("lawMobileno", phone).fluentPut("lawPassword", Md5Util.md5("secret888")));
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() {
        String phone = "13700000103";
        // The account starts with the old password; after the reset, only the new one is typed at
        // the original login screen.
        AppHost.registerLawyer(phone, "oldpassword");
        Activity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        login.findViewById(R.id.text_view_forget_password).performClick();
        Activity reset = AppHost.next();
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        type(reset, R.id.view_phone, phone);
        reset.findViewById(R.id.text_view_send_message).performClick();
        assertTrue(AppHost.waitFor(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        type(reset, R.id.view_message, AppHost.smsCode(phone));
        type(reset, R.id.view_password_1, "newpassword");
        type(reset, R.id.view_password_2, "newpassword");
        reset.findViewById(R.id.text_view_next).performClick();
        // The reset screen finishes once the change succeeds, uncovering the first login screen,
        // which is reused below.
        assertTrue(AppHost.waitFor(reset::isFinishing));
        assertEquals("密码更改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        type(login, R.id.username, phone);
        type(login, R.id.password, "newpassword");
        login.findViewById(R.id.text_view_login).performClick();
        assertEquals(MainActivity.class, AppHost.next().getClass());
    }

    @Test
    public void forgotPasswordInTwoSteps() {
        String phone = "13700000104";
        AppHost.registerLawyer(phone, "oldpassword");
        // Built directly, without going through the login screen.
        Activity forget = Robolectric.buildActivity(ForgetPasswordByMessageActivity.class).setup().get();
        View next = forget.findViewById(R.id.text_view_next_step);
        type(forget, R.id.view_phone, phone);
        // With only a phone typed, next stays disabled.
        assertFalse(next.isEnabled());
        forget.findViewById(R.id.text_view_send_message).performClick();
        assertTrue(AppHost.waitFor(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        type(forget, R.id.view_message, AppHost.smsCode(phone));
        next.performClick();

        Activity change = AppHost.next();
        assertEquals(ChangeToNewPasswordActivity.class, change.getClass());
        View button = change.findViewById(R.id.text_view_change_password);
        type(change, R.id.view_password_1, "brandnew1");
        type(change, R.id.view_password_2, "brandnew");
        assertFalse(button.isEnabled());
        type(change, R.id.view_password_2, "brandnew1");
        button.performClick();
        assertEquals(MainActivity.class, AppHost.next().getClass());
        assertEquals("密码更改成功", ShadowToast.getTextOfLatestToast());
        // Both screens of the two-step flow are finishing once MainActivity has started.
        assertTrue(change.isFinishing() && forget.isFinishing());
        AppHost.call("LAW0130", new JSONObject().fluentPut("lawMobileno", phone).fluentPut("lawPassword", Md5Util.md5("brandnew1")));
    }

    /**
     * Every id passed here must belong to an InputEditTextView, or the cast fails; the text goes
     * into the EditText it wraps.
     */
    static void type(Activity screen, int id, String text) {
        ((InputEditTextView) screen.findViewById(id)).getEditText().setText(text);
    }

    /** Taps the control with this id in the list row showing this text. */
    static void tap(Activity screen, String text, int control) {
        // Goes through row(), so it also waits for the row to appear before clicking.
        row(screen, text).findViewById(control).performClick();
    }

    /** Waits for the list row showing this text. */
    static View row(Activity screen, String text) {
        // A one-element array lets the lambda store the row it finds, because a lambda cannot
        // assign a local variable.
        View[] row = new View[1];
        assertTrue(text, AppHost.waitFor(() -> (row[0] = rowOf(screen.getWindow().getDecorView(), text)) != null));
        return row[0];
    }

    private static View rowOf(View view, String text) {
        // Only shown views match, so labels in hidden rows, or under a hidden parent, are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            // The row is taken to be the label's grandparent, so this relies on each label sitting
            // two levels below the row that holds its controls.
            return (View) view.getParent().getParent();
        }
        // Depth-first search: the loop runs only for ViewGroups and returns the first match in
        // child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A small photo as the picker or the camera leaves it (Luban keeps a file under 100 KB). */
    static File photo(String name) throws Exception {
        // 120x120 pixels of random colours from the fixed seed 1, so every run writes the same
        // image.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // Written to the application cache dir under the given name; FileOutputStream replaces any
        // earlier file of that name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            javax.imageio.ImageIO.write(image, "jpg", out);
        }
        return file;
    }
}
