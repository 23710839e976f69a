/*
 * Drives the Mine tab, personal info editing, phone change and community editing through
 * Robolectric, reusing NeedsJobsTest's login, tab, type, text and drawable helpers. Each test logs
 * in a fresh lawyer, acts on screens found through AppHost.next, and confirms or cancels the
 * review dialog that profile changes raise. Results are checked three ways: in the views, in
 * toasts, and in the saved session's audit status and token. The backend profile is read back with
 * LAW0180 as the final proof of what was saved. Avatar flows are fed by delivering activity
 * results, and permissions are granted through the shadow application.
 */
package cn.rentetix.lawyer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.rentetix.lawyer.main.NeedsJobsTest.drawable;
import static cn.rentetix.lawyer.main.NeedsJobsTest.tab;
import static cn.rentetix.lawyer.main.NeedsJobsTest.text;
import static cn.rentetix.lawyer.main.NeedsJobsTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.activity.AccountActivity;
import cn.rentetix.lawyer.account.activity.ChangePhoneNumberActivity;
import cn.rentetix.lawyer.account.activity.CommunityListActivity;
import cn.rentetix.lawyer.account.activity.CommunitySelectActivity;
import cn.rentetix.lawyer.camera.CameraActivity;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.main.activity.PersonalInfoActivity;
import cn.rentetix.lawyer.main.activity.SettingsActivity;
import cn.rentetix.lawyer.main.fragment.MineFragment;

/**
 * Mine, personal info, change phone and my communities, as a lawyer uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Application context for files and saved preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        AppHost.backend();
    }

    private static PersonalInfoActivity personalInfo(Activity main) {
        // The Mine tab's user-info block opens personal info. A non-empty name field shows the
        // profile has loaded.
        tab(main, R.id.tab_mine, MineFragment.class).findViewById(R.id.user_info_container).performClick();
        PersonalInfoActivity info = (PersonalInfoActivity) AppHost.next();
        AppHost.waitFor(() -> text(info, R.id.edit_text_name).length() > 0);
        return info;
    }

    /** The saved profile, straight from the backend (AppHost.call forgets the bus: call it last). */
    private static JSONObject profile(Activity screen) {
        return AppHost.call("LAW0180", new JSONObject().fluentPut("lawId", UserSession.getInstance().getUserId(screen)));
    }

    /** Edits a text field as a user does: focus, type, then tap a blank part of the page. */
    private static void edit(PersonalInfoActivity info, int field, String value) {
        EditText edit = info.findViewById(field);
        // Focus first, so the click on the container below is a real loss of focus. That focus
        // loss is when the screen submits a change, and a review dialog or toast follows.
        edit.requestFocus();
        edit.setText(value);
        info.findViewById(R.id.ll_container).performClick();
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the dialog button before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) {
        // The expected text doubles as the failure message, naming which toast never appeared.
        assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static List<String> rows(ViewGroup list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), id));
        }
        return rows;
    }

    private static void tapRow(ViewGroup list, String name, int target) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.text_view_community_name))) {
                // Clicks the given child view in every row whose community name matches, so a
                // duplicate name would be clicked twice.
                list.getChildAt(i).findViewById(target).performClick();
            }
        }
    }

    /** The next screen started for a result (plain starts skipped). */
    private static ShadowActivity.IntentForResult forResult(ShadowActivity shadow) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll consumes one recorded start, and starts with a negative request code (plain
        // starts) are dropped. If none arrives before the wait ends, the result is null.
        AppHost.waitFor(() -> (next[0] = shadow.getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    /**
     * Message of the dialog shown before any change that needs re-review. Confirming it turns the
     * saved audit status from "0" to "1", as the tests check.
     */
    static final String REVIEW = "修改个人信息后需要重新审核，审核通过前您暂时无法发布行程，确定要修改？";

    @Test
    public void mineShowsNameStarsTripsAndServiceRows() {
        Activity main = NeedsJobsTest.login("13700000301", "110101");
        String lawId = UserSession.getInstance().getUserId(main);
        // LAW0210 creates one future trip and returns its tripNo, which the record below refers
        // to.
        String tripNo = AppHost.call("LAW0210", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripName", "普法进社区")
                .fluentPut("tripDate", "20300101").fluentPut("tripTime", "090000")).getString("tripNo");
        // A record with busType 4 and 5 people shows up in Mine as 培训骨干 5人, while the other two
        // units stay at zero.
        AppHost.call("LAW0221", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripNo", tripNo)
                .fluentPut("busType", "4").fluentPut("detailNums", "5"));

        View mine = tab(main, R.id.tab_mine, MineFragment.class);
        assertTrue(AppHost.waitFor(() -> "张律师".equals(text(mine, R.id.text_view_name))));
        assertEquals("您一共发起了1次行程", text(mine, R.id.text_view_route_hint));
        List<String> units = new ArrayList<>();
        for (int id : new int[]{R.id.work_unit_view_1, R.id.work_unit_view_4, R.id.work_unit_view_8}) {
            units.add(text(mine.findViewById(id), R.id.text_view_type) + " " + text(mine.findViewById(id), R.id.text_view_hint));
        }
        assertEquals(Arrays.asList("法治讲座 0人次", "培训骨干 5人", "完善村居制度 0个"), units);
        // The fifth star being full is checked by its resource name.
        assertEquals("icon_rating_star_full", drawable(((ImageView) mine.findViewById(R.id.image_view_rating_5)).getDrawable()));
        // The avatar loads asynchronously, so the test waits for any drawable.
        assertTrue(AppHost.waitFor(() -> ((ImageView) mine.findViewById(R.id.avatar)).getDrawable() != null));
    }

    @Test
    public void personalInfoEditsEachFieldThenSettingsAndLogout() throws Exception {
        Activity main = NeedsJobsTest.login("13700000302", "110101");
        PersonalInfoActivity info = personalInfo(main);
        assertEquals(Arrays.asList("张律师", "13700000302", "东湖律师事务所", "zhang@example.com", "icon_sex_bg_selected"),
                Arrays.asList(text(info, R.id.edit_text_name), text(info, R.id.text_view_phone), text(info, R.id.edit_text_work),
                        text(info, R.id.edit_text_mail), drawable(info.findViewById(R.id.text_view_sex_man).getBackground())));
        // Audit status starts at "0" and becomes "1" only after a confirmed review.
        assertEquals("0", UserSession.getInstance().getAuditStatus(info));

        edit(info, R.id.edit_text_name, "李律师");
        confirm(REVIEW);
        waitToast("姓名更新成功");
        assertEquals("1", UserSession.getInstance().getAuditStatus(info));
        edit(info, R.id.edit_text_work, "西山律师事务所");
        confirm(REVIEW);
        waitToast("单位名称更新成功");
        edit(info, R.id.edit_text_mail, "li@");
        // A malformed email is rejected at once with a toast, and no review dialog is shown.
        assertEquals("邮箱格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        edit(info, R.id.edit_text_mail, "li@example.com");
        // A valid email saves without confirm(), so email changes need no re-review.
        waitToast("电子邮箱更新成功");

        info.findViewById(R.id.view_sex_container).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.rb_woman).performClick();
        sex.findViewById(R.id.tv_done).performClick();
        confirm(REVIEW);
        waitToast("性别更新成功");
        assertEquals("icon_sex_bg_selected", drawable(info.findViewById(R.id.text_view_sex_woman).getBackground()));

        // A small file in the cache directory serves as the picked image for both the album and
        // camera results.
        File photo = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // Storage and camera permissions are granted first. Otherwise tapping album shows the
        // settings prompt checked in the cancelled-review test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowActivity shadow = shadowOf(info);
        info.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_album).performClick();
        ShadowActivity.IntentForResult album = forResult(shadow);
        // The album pick is started with request code 10, and the camera with 20 below.
        assertEquals(10, album.requestCode);
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitToast("头像更新成功");
        // The toast count is kept because the camera path shows the same text. Only a higher count
        // proves a second toast.
        int toasts = ShadowToast.shownToastCount();

        info.findViewById(R.id.view_avatar_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        ShadowActivity.IntentForResult camera = forResult(shadow);
        assertEquals(20, camera.requestCode);
        // The camera result comes back with code 20 and the file path in a "path" extra, not as a
        // data URI.
        shadow.receiveResult(camera.intent, 20, new Intent().putExtra("path", photo.getPath()));
        assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("头像更新成功", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.top_bar_right_text).performClick();
        Activity settings = AppHost.next();
        assertEquals(SettingsActivity.class, settings.getClass());
        assertEquals("2.6.1", text(settings, R.id.text_view_version_name));
        settings.findViewById(R.id.top_bar_left_image).performClick();

        // The id is read before logout, because logout clears the saved user id.
        String lawId = UserSession.getInstance().getUserId(info);
        info.findViewById(R.id.text_view_logout).performClick();
        assertEquals(AccountActivity.class, AppHost.next().getClass());
        // Logout finishes every earlier screen, including the settings screen already left, and
        // resets the token to "0".
        assertTrue(main.isFinishing() && info.isFinishing() && settings.isFinishing());
        assertEquals("0", UserSession.getInstance().getTokenId(info));
        // the next launch does not log back in
        assertEquals(AccountActivity.class, AppHost.start(null).getClass());
        JSONObject saved = AppHost.call("LAW0180", new JSONObject().fluentPut("lawId", lawId));
        // Choosing 女 is saved as lawSex "1", and the uploaded avatar's path starts with /upload/.
        assertEquals(Arrays.asList("李律师", "西山律师事务所", "li@example.com", "1", true), Arrays.asList(saved.getString("lawName"),
                saved.getString("lawCompany"), saved.getString("lawEmail"), saved.getString("lawSex"), saved.getString("lawHead").startsWith("/upload/")));
    }

    @Test
    public void changePhoneClearsTheSessionAndTheNewPhoneLogsIn() {
        Activity main = NeedsJobsTest.login("13700000303", "110101");
        PersonalInfoActivity info = personalInfo(main);
        info.findViewById(R.id.text_view_phone).performClick();
        ChangePhoneNumberActivity change = (ChangePhoneNumberActivity) AppHost.next();
        assertEquals("13700000303", ((InputEditTextView) change.findViewById(R.id.view_phone)).getContent());
        // The code already held for this phone from registration, read so the resend can be shown
        // to issue a new one.
        String registered = AppHost.smsCode("13700000303");
        change.findViewById(R.id.text_view_send_message).performClick();
        waitToast("短信验证码发送成功");
        String code = AppHost.smsCode("13700000303");
        assertTrue(!code.equals(registered));
        type(change, R.id.view_message, code);
        type(change, R.id.view_phone_new, "13700000304");
        // The submit button enables only once a code and a valid new number are entered.
        assertTrue(change.findViewById(R.id.text_view_login).isEnabled());
        change.findViewById(R.id.text_view_login).performClick();

        Activity account = AppHost.next();
        assertEquals(AccountActivity.class, account.getClass());
        assertEquals("电话号码更新成功", ShadowToast.getTextOfLatestToast());
        // A successful change finishes every open screen and clears the token, forcing a fresh
        // login.
        assertTrue(main.isFinishing() && info.isFinishing() && change.isFinishing());
        assertEquals("0", UserSession.getInstance().getTokenId(account));

        type(account, R.id.username, "13700000304");
        type(account, R.id.password, "password1");
        account.findViewById(R.id.text_view_login).performClick();
        // The new phone logs in with the unchanged password.
        assertEquals(MainActivity.class, AppHost.next().getClass());
    }

    @Test
    public void myCommunitiesAddDeleteAndSave() {
        Activity main = NeedsJobsTest.login("13700000305", "110101");
        PersonalInfoActivity info = personalInfo(main);
        info.findViewById(R.id.view_community).performClick();
        // Opening my communities asks for re-review first, and the status is "1" by the time the
        // list opens.
        confirm(REVIEW);
        CommunityListActivity list = (CommunityListActivity) AppHost.next();
        assertEquals("1", UserSession.getInstance().getAuditStatus(list));
        ViewGroup mine = list.findViewById(R.id.refresh_recycler_view);
        AppHost.waitFor(() -> rows(mine, R.id.text_view_community_name).equals(Arrays.asList("湖滨社区")));
        assertEquals(Arrays.asList("湖滨社区"), rows(mine, R.id.text_view_community_name));

        list.findViewById(R.id.text_view_add_community).performClick();
        CommunitySelectActivity select = (CommunitySelectActivity) AppHost.next();
        ViewGroup found = select.findViewById(R.id.recycler_view);
        // Each step lists one level: district, street, then community. On each level the expected
        // names must show before a tap.
        for (String[] step : new String[][]{{"东湖区", "西山区"}, {"湖滨街道", "桂园街道"}, {"湖滨社区", "柳岸社区"}}) {
            AppHost.waitFor(() -> rows(found, R.id.text_view_community_name).equals(Arrays.asList(step)));
            assertEquals(Arrays.asList(step), rows(found, R.id.text_view_community_name));
            // A level is the last when its names end in 社区. There the second name is picked by its
            // title; earlier levels go deeper through the first row's next-level arrow.
            boolean last = step[0].endsWith("社区");
            tapRow(found, step[last ? 1 : 0], last ? R.id.text_view_community_name : R.id.text_view_next_level);
        }
        // Picking a community finishes the select screen and appends it to my list.
        assertTrue(select.isFinishing());
        AppHost.waitFor(() -> mine.getChildCount() == 2);
        assertEquals(Arrays.asList("湖滨社区", "柳岸社区"), rows(mine, R.id.text_view_community_name));
        // Deleting is local to the list until the top bar's save is tapped.
        tapRow(mine, "湖滨社区", R.id.text_view_delete);
        AppHost.waitFor(() -> mine.getChildCount() == 1);
        assertEquals(Arrays.asList("柳岸社区"), rows(mine, R.id.text_view_community_name));

        list.findViewById(R.id.top_bar_right_text).performClick();
        waitToast("社区更新成功");
        assertTrue(list.isFinishing());
        // Only 柳岸社区 remains after saving, and the backend holds its id 110102.
        assertEquals("110102", profile(list).getJSONArray("communityListInfos").getJSONObject(0).getString("communityId"));
        // Saving also refreshes the locally saved communities.
        assertTrue(AppHost.waitFor(() -> UserPrefs.getCommunities(app).size() == 1
                && "柳岸社区".equals(UserPrefs.getCommunities(app).get(0).communityName)));
    }

    @Test
    public void cancelledReviewRestoresUnchangedSexSendsNothingDeniedStorageOffersSettings() {
        Activity main = NeedsJobsTest.login("13700000306", "110101");
        PersonalInfoActivity info = personalInfo(main);
        edit(info, R.id.edit_text_work, "西山律师事务所");
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the review puts back the old company name, and nothing is sent.
        review.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东湖律师事务所", text(info, R.id.edit_text_work));
        info.findViewById(R.id.view_sex_container).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        // Done without choosing another sex closes the dialog without a new review dialog; the
        // latest alert is still the cancelled one.
        sex.findViewById(R.id.tv_done).performClick();
        assertTrue(!sex.isShowing());
        assertSame(review, ShadowAlertDialog.getLatestAlertDialog());

        info.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_album).performClick();
        // Without storage permission the album choice asks to open settings. Confirming starts the
        // app-details settings for this package.
        confirm("请为示例应用开启允许读写手机的权限");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:cn.rentetix.lawyer", settings.getAction() + " " + settings.getData());
        // the camera refused too: no camera opens
        info.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_camera).performClick();
        // Lets any delayed work run, so a camera start would have been recorded before the loop
        // reads the intents.
        AppHost.run(100);
        // Drains every started intent, checking that none targets CameraActivity.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(CameraActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        // Neither audit status nor company changed, on screen or on the backend.
        assertEquals("0", UserSession.getInstance().getAuditStatus(info));
        assertEquals("东湖律师事务所", profile(info).getString("lawCompany"));
    }

    @Test
    public void refusedPhoneChangeKeepsTheSessionAndANewPhoneMustBeValid() {
        Activity main = NeedsJobsTest.login("13700000307", "110101");
        personalInfo(main).findViewById(R.id.text_view_phone).performClick();
        Activity change = AppHost.next();
        type(change, R.id.view_message, "000000");
        // Ten digits keep the submit button disabled, even with a code entered.
        type(change, R.id.view_phone_new, "1370000030");
        assertTrue(!change.findViewById(R.id.text_view_login).isEnabled());
        type(change, R.id.view_phone_new, "13700000308");
        change.findViewById(R.id.text_view_login).performClick();
        // A wrong code fails with a toast and leaves the session and screens as they were.
        waitToast("电话号码更新失败，验证码错误或已过期");
        assertTrue(!change.isFinishing() && !main.isFinishing());
        assertTrue(!"0".equals(UserSession.getInstance().getTokenId(change)));
    }

    @Test
    public void searchedDuplicateCommunityIsIgnoredAndUnchangedDoneJustCloses() {
        Activity main = NeedsJobsTest.login("13700000309", "110101");
        personalInfo(main).findViewById(R.id.view_community).performClick();
        confirm(REVIEW);
        Activity list = AppHost.next();
        ViewGroup mine = list.findViewById(R.id.refresh_recycler_view);
        assertTrue(AppHost.waitFor(() -> mine.getChildCount() == 1));
        list.findViewById(R.id.text_view_add_community).performClick();
        Activity select = AppHost.next();
        ViewGroup found = select.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitFor(() -> found.getChildCount() > 0));
        type(select, R.id.input_search, "湖滨");
        // Search narrows to the matching community. A community row has no next-level arrow.
        assertTrue(AppHost.waitFor(() -> rows(found, R.id.text_view_community_name).equals(Arrays.asList("湖滨社区"))));
        assertEquals(View.GONE, found.getChildAt(0).findViewById(R.id.text_view_next_level).getVisibility());
        // 湖滨社区 is already in the list. Picking it closes select, but the list keeps a single row.
        found.getChildAt(0).findViewById(R.id.text_view_community_name).performClick();
        assertTrue(select.isFinishing());
        // Waits so that a late duplicate row would have appeared before the check.
        AppHost.run(300);
        assertEquals(Arrays.asList("湖滨社区"), rows(mine, R.id.text_view_community_name));
        // Done with no change just closes the list.
        list.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(list.isFinishing());
    }
}
