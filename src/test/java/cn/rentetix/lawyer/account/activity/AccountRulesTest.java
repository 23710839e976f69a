/*
 * Covers the refusals and error paths of the account screens. These are: a wrong password; a
 * malformed phone and a wrong SMS code, along with the resend countdown; the profile form's list
 * of missing fields and its permission and camera handling; repeated and blank searches in the
 * community picker; and the password rules on the reset and forgotten-password screens. It reuses
 * type, tap, row and photo from AccountJobsTest. It reads toasts through ShadowToast and dialog
 * texts through message(), and it drives the camera screen itself in camera().
 */
package cn.rentetix.lawyer.account.activity;

import static cn.rentetix.lawyer.account.activity.AccountJobsTest.photo;
import static cn.rentetix.lawyer.account.activity.AccountJobsTest.row;
import static cn.rentetix.lawyer.account.activity.AccountJobsTest.tap;
import static cn.rentetix.lawyer.account.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cjt2325.cameralibrary.JCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.camera.CameraActivity;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.main.activity.MainActivity;

/**
 * The rules, refusals and error paths of the account screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        AppHost.backend();
    }

    @Test
    public void passwordLoginRefusalAndTheSavedName() {
        AppHost.registerLawyer("13700000201", "password1");
        UserPrefs.setLoginName(app, "13700000201");
        Activity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View button = login.findViewById(R.id.text_view_login);
        // The saved login name is prefilled into the username field, yet the button stays disabled
        // while the password is empty.
        assertEquals("13700000201", ((TextView) login.findViewById(R.id.username).findViewById(R.id.input_edit_text)).getText().toString());
        assertFalse(button.isEnabled());
        type(login, R.id.password, "password2");
        button.performClick();
        // A refused login shows the error toast, keeps the screen open and starts no activity.
        assertTrue(AppHost.waitFor(() -> "登录失败 密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clearing the username also clears the saved login name in UserPrefs and disables the
        // button again.
        login.findViewById(R.id.username).findViewById(R.id.input_clear).performClick();
        assertEquals("", UserPrefs.getLoginName(app));
        assertFalse(button.isEnabled());
    }

    @Test
    public void smsLoginRefusalsCountdownAndAKnownPhone() {
        String phone = "13700000202";
        AppHost.registerLawyer(phone, "password1");
        Activity sms = Robolectric.buildActivity(LoginByMessageActivity.class).setup().get();
        TextView send = sms.findViewById(R.id.text_view_send_message);
        // Ten digits, one short of the registered eleven-digit phone, are refused on the screen
        // with a toast, leaving the send button enabled.
        type(sms, R.id.view_phone, "1370000020");
        send.performClick();
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        type(sms, R.id.view_phone, phone);
        send.performClick();
        assertTrue(AppHost.waitFor(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        // After a send, the button shows a seconds countdown and is disabled.
        assertTrue(send.getText().toString().matches("\\d+秒后可重发") && !send.isEnabled());
        // Picks a code that always differs from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        type(sms, R.id.view_message, "000000".equals(AppHost.smsCode(phone)) ? "000001" : "000000");
        sms.findViewById(R.id.text_view_login).performClick();
        assertTrue(AppHost.waitFor(() -> "登录失败 验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        // After AppHost.run(60000), the countdown has ended, and the button shows its initial text
        // and is enabled again.
        AppHost.run(60000);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // The wrong attempt did not use up the real code; typing it now still logs in.
        type(sms, R.id.view_message, AppHost.smsCode(phone));
        sms.findViewById(R.id.text_view_login).performClick();
        assertEquals(MainActivity.class, AppHost.next().getClass());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void firstProfileNamesWhatIsMissingAndTakesTheCameraPhoto() throws Exception {
        // Opened without a "password" extra, so the missing-field list ends with the password
        // item; the later profile screen gets that extra.
        Activity bare = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        bare.findViewById(R.id.top_bar_right_text).performClick();
        // All missing items are listed in one dialog, joined by full-width commas, in the order of
        // the form.
        assertEquals("请选择头像，请输入姓名，请输入联系电话，请输入工作单位，请输入电子邮箱，未传入密码", message());
        bare.findViewById(R.id.view_avatar_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_album).performClick();
        // Without storage permission, the album choice shows this dialog instead of a picker.
        assertEquals("请为示例应用开启允许读写手机的权限", message());
        // The dialog's positive button opens this app's details page in system settings, checked
        // by the action and the package: Uri.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.rentetix.lawyer", settings.getDataString());
        bare.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        // Without CAMERA permission, the camera choice starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // With a password extra, the missing-field message no longer names the password.
        Activity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(app, PersonalInfoActivity.class).putExtra("password", "secret888")).setup().get();
        // A taken camera photo fills the avatar, so with the name also typed, the message drops
        // both avatar and name.
        File shot = camera(profile, true);
        ((EditText) profile.findViewById(R.id.edit_text_name)).setText("王律师");
        profile.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("请输入联系电话，请输入工作单位，请输入电子邮箱", message());

        // A cancelled camera run deletes the earlier shot, and the message names the avatar again.
        camera(profile, false);
        assertFalse(shot.exists());
        profile.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("请选择头像，请输入联系电话，请输入工作单位，请输入电子邮箱", message());

        camera(profile, true);
        ((EditText) profile.findViewById(R.id.edit_text_phone)).setText("13700000203");
        ((EditText) profile.findViewById(R.id.edit_text_work)).setText("东湖律师事务所");
        ((EditText) profile.findViewById(R.id.edit_text_mail)).setText("wang@example.com");
        profile.findViewById(R.id.top_bar_right_text).performClick();
        // With every field filled, the backend refuses because lawId is missing, and the profile
        // screen stays open.
        assertTrue(AppHost.waitFor(() -> "资料提交失败，原因：缺少参数：lawId".equals(message())));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void communityPickerKeepsOneOfEachAndSearchHitsHaveNoNextLevel() {
        // Both rounds pick the same community to check that the list keeps it once.
        Activity list = Robolectric.buildActivity(FirstSetCommunityListActivity.class).setup().get();
        RecyclerView picked = list.findViewById(R.id.refresh_recycler_view);
        for (int i = 0; i < 2; i++) {
            list.findViewById(R.id.text_view_add_community).performClick();
            Activity select = AppHost.next();
            assertEquals(View.VISIBLE, row(select, "东湖区").findViewById(R.id.text_view_next_level).getVisibility());
            // Records the SYS0180 answer count so that the wait below sees the search for "柳岸"
            // answered, even though the field is cleared right after typing.
            int searches = AppHost.answered("SYS0180");
            type(select, R.id.input_search, "柳岸");
            type(select, R.id.input_search, "");
            assertTrue(AppHost.waitFor(() -> AppHost.answered("SYS0180") > searches));
            AppHost.run(500);
            // Once the text is cleared, the late answer to the earlier search still leaves the
            // results empty.
            assertEquals(0, ((RecyclerView) select.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            type(select, R.id.input_search, "湖滨");
            // Search hits hide the next-level control, unlike the district row checked above.
            assertEquals(View.GONE, row(select, "湖滨社区").findViewById(R.id.text_view_next_level).getVisibility());
            // A search of one space shows no results.
            type(select, R.id.input_search, " ");
            assertEquals(0, ((RecyclerView) select.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            type(select, R.id.input_search, "湖滨");
            tap(select, "湖滨社区", R.id.text_view_community_name);
            assertTrue(select.isFinishing());
        }
        // Picking the same community in both rounds leaves a single entry.
        assertEquals(1, picked.getAdapter().getItemCount());
        // Deleting the last entry empties the list and shows the empty view.
        tap(list, "湖滨社区", R.id.text_view_delete);
        assertEquals(0, picked.getAdapter().getItemCount());
        assertTrue(list.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void resetRefusesABadPhoneShortOrUnequalPasswords() {
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.view_phone, "13700000299");
        reset.findViewById(R.id.text_view_send_message).performClick();
        // An unregistered phone is refused by the backend when the code is requested.
        assertTrue(AppHost.waitFor(() -> "短信验证码发送失败 该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));

        View next = reset.findViewById(R.id.text_view_next);
        type(reset, R.id.view_message, "123456");
        type(reset, R.id.view_password_1, "short77");
        // With only the first password typed, next stays disabled.
        assertFalse(next.isEnabled());
        type(reset, R.id.view_password_2, "short77");
        next.performClick();
        // Seven characters are refused on the screen with the minimum-length toast of 8.
        assertEquals("请输入 8 位或 8 位以上长度的密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.view_password_1, "longenough1");
        type(reset, R.id.view_password_2, "longenough2");
        next.performClick();
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.view_password_2, "longenough1");
        next.performClick();
        // Valid, equal passwords reach the backend, which refuses the unregistered phone, and the
        // screen stays open.
        assertTrue(AppHost.waitFor(() -> "密码更改失败 该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reset.isFinishing());

        Activity forget = Robolectric.buildActivity(ForgetPasswordByMessageActivity.class).setup().get();
        type(forget, R.id.view_phone, "13700000299");
        type(forget, R.id.view_message, "123456");
        // The forgotten-password step moves on to the change screen with an unregistered phone and
        // any code; the refusal comes only when the change is submitted.
        forget.findViewById(R.id.text_view_next_step).performClick();
        Activity change = AppHost.next();
        type(change, R.id.view_password_1, "longenough1");
        type(change, R.id.view_password_2, "longenough1");
        // Reset so that the identical toast from the reset screen above cannot satisfy the wait
        // below.
        ShadowToast.reset();
        change.findViewById(R.id.text_view_change_password).performClick();
        assertTrue(AppHost.waitFor(() -> "密码更改失败 该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Avatar, then camera: the camera screen takes a photo (or is cancelled) and answers the profile. */
    private File camera(Activity profile, boolean take) throws Exception {
        // Opens the avatar dialog and chooses the camera, which the profile must start for a
        // result.
        profile.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // The test requires request code 20 and the camera view's static avatarMode flag to be
        // set.
        assertEquals(20, started.requestCode);
        assertTrue(JCameraView.avatarMode);
        // Built from the intent the profile started, so the camera screen sees the same extras.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // The camera screen in turn starts a capture for a result; the capture's EXTRA_OUTPUT Uri
        // is where the photo has to be written.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (take) {
            // Taking a photo means writing the generated JPEG to the output Uri before answering
            // RESULT_OK; a cancel writes nothing.
            try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
                Files.copy(photo("shot.jpg").toPath(), out);
            }
        }
        shadowOf(camera).receiveResult(capture, take ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // Hands the camera's own result code and intent back to the profile under its original
        // request.
        shadowOf(profile).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Returns the file named by the result's "path" extra, or a path under the external files
        // dir when the result has no intent, as after a cancel.
        return new File(shadowOf(camera).getResultIntent() == null ? camera.getExternalFilesDir(null) + "/none"
                : shadowOf(camera).getResultIntent().getStringExtra("path"));
    }

    private static String message() {
        // Reads the message of the latest AlertDialog, which the profile uses both for the
        // missing-field list and for the permission prompt.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
