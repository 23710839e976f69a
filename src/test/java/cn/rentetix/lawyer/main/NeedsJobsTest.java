/*
 * Drives the needs square and the demand detail screen through Robolectric against the backend
 * that AppHost starts before each test. The static helpers, also used by ProfileJobsTest, do four
 * things: register a lawyer, attach communities over a backend call, log in on the account screen,
 * and find the visible fragment behind a bottom tab. The instance helpers read the three pager
 * tabs of the needs fragment as "title/icon" rows, or as their empty-state text. They then compare
 * those rows with the seeded demands after filtering by community, after accepting and completing
 * a demand, and after a state changed elsewhere. The needs field must be set from tab() before
 * page, show, rows or pick are called.
 */
package cn.rentetix.lawyer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.activity.AccountActivity;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.main.activity.DemandDetailActivity;
import cn.rentetix.lawyer.main.fragment.MyNeedsFragment;
import cn.rentetix.lawyer.main.view.DemandItemView;
import cn.rentetix.lawyer.net.bean.Demand;

/**
 * The needs square and the demand detail, as a lawyer uses them, against the seeded demands.
 */
@RunWith(RobolectricTestRunner.class)
public class NeedsJobsTest {
    /**
     * View of the MyNeedsFragment for the current test, which every pager and picker helper reads
     * from.
     */
    private View needs;

    @Before
    public void startBackend() {
        AppHost.backend();
    }

    /** Registers a lawyer serving these communities and logs in on the login screen. */
    static Activity login(String phone, String... communities) {
        // registerLawyer returns the new lawyer's id, which the community call below needs.
        String lawId = AppHost.registerLawyer(phone, "password1");
        JSONArray ids = new JSONArray();
        for (String id : communities) {
            ids.add(new JSONObject().fluentPut("communityId", id));
        }
        // Attaches each given community id to the lawyer before login, so the app loads them at
        // login time.
        AppHost.call("LAW0121", new JSONObject().fluentPut("lawId", lawId).fluentPut("editType", "07").fluentPut("communityIds", ids));
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        type(account, R.id.username, phone);
        type(account, R.id.password, "password1");
        account.findViewById(R.id.text_view_login).performClick();
        // The screen the login click opens.
        Activity main = AppHost.next();
        // Login is complete only once the saved community list matches the count given. With no
        // communities this holds as soon as the list is empty.
        assertTrue(AppHost.waitFor(() -> UserPrefs.getCommunities(main).size() == communities.length));
        return main;
    }

    static void type(Activity screen, int input, String text) {
        ((InputEditTextView) screen.findViewById(input)).getEditText().setText(text);
    }

    /** Taps a bottom tab; the view of the fragment it shows. */
    static View tab(Activity main, int tab, Class<?> type) {
        main.findViewById(tab).performClick();
        // One-slot array so the lambda can write the result; a plain local would have to be
        // effectively final.
        Fragment[] shown = new Fragment[1];
        AppHost.waitFor(() -> {
            for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
                // Keeps the last fragment that is both of the asked type and visible. Non-matching
                // fragments leave the earlier find in place.
                shown[0] = type.isInstance(f) && f.isVisible() ? f : shown[0];
            }
            return shown[0] != null;
        });
        // If no such fragment appears before waitFor gives up, shown[0] is still null and this
        // line throws.
        return shown[0].getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The resource name a drawable was made from. */
    static String drawable(Drawable d) {
        // Maps a drawable back to the resource name it was inflated from, such as
        // icon_demand_todeal, so rows can be compared as text.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    private View page(int tab) {
        ViewPager pager = needs.findViewById(R.id.view_pager);
        // Takes the fragment for that tab from the adapter. Its view is null until the pager has
        // created it, which rows handles.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private void show(int tab) {
        ((ViewGroup) needs.findViewById(R.id.indicator_view)).getChildAt(tab).performClick();
    }

    /** The rows a tab shows, as "title/icon", or its empty text. */
    private List<String> rows(int tab) {
        List<String> rows = new ArrayList<>();
        View page = page(tab);
        if (page == null) {
            return rows;
        }
        // When the empty view shows, the tab yields just its empty text, such as 暂无解决中需求, instead
        // of rows.
        if (page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE) {
            rows.add(text(page, R.id.empty_text_view));
            return rows;
        }
        ViewGroup list = page.findViewById(R.id.refresh_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only DemandItemView children count, so any other view in the list is skipped.
            if (row instanceof DemandItemView) {
                rows.add(text(row, R.id.text_view_title) + "/" + drawable(((ImageView) row.findViewById(R.id.image_view_demand_type)).getDrawable()));
            }
        }
        return rows;
    }

    private void waitRows(int tab, String... expected) {
        // The wait's result is ignored and the equality is asserted again, so a timeout reports
        // the rows actually shown.
        AppHost.waitFor(() -> Arrays.asList(expected).equals(rows(tab)));
        assertEquals(Arrays.asList(expected), rows(tab));
    }

    private DemandDetailActivity openDemand(int tab, String title) {
        ViewGroup list = page(tab).findViewById(R.id.refresh_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_view_title);
            // Clicks the item root of each row whose title equals the given one. contentEquals
            // compares the CharSequence directly.
            if (name != null && title.contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.item_root).performClick();
            }
        }
        DemandDetailActivity detail = (DemandDetailActivity) AppHost.next();
        // Waits until the detail has loaded the demand, checked by its title.
        AppHost.waitFor(() -> title.contentEquals(text(detail, R.id.text_view_title)));
        return detail;
    }

    @Test
    public void needsSquareListsTabsAndFollowsTheCommunityFilter() {
        // Four communities give the filter picker five rows: 全部 plus these four in order.
        Activity main = login("13700000201", "110101", "110102", "110201", "110202");
        needs = tab(main, R.id.tab_needs, MyNeedsFragment.class);
        assertEquals("需求广场", text(needs, R.id.top_bar_title));
        waitRows(0, "劳动合同到期不续签的补偿/icon_demand_todeal", "邻居装修噪音扰民/icon_demand_todeal");

        ViewGroup items = pick();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(text(items.getChildAt(i), R.id.text_view_title));
        }
        assertEquals(Arrays.asList("全部", "湖滨社区", "柳岸社区", "桂园社区", "兰亭社区"), names);
        // Index 1 is 湖滨社区. Under that filter only the noise demand stays in the pending tab, and
        // the other two tabs fall back to their empty texts.
        items.getChildAt(1).findViewById(R.id.text_view_title).performClick();
        // Picking a row is expected to close the picker dialog.
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        waitRows(0, "邻居装修噪音扰民/icon_demand_todeal");
        show(1);
        waitRows(1, "暂无解决中需求");
        show(2);
        waitRows(2, "暂无已解决需求");

        // Picking 全部 at index 0 removes the filter, so each tab again lists the demands of all
        // four communities.
        pick().getChildAt(0).findViewById(R.id.text_view_title).performClick();
        waitRows(2, "获取婚姻法宣传资料/icon_demand_confirmd");
        waitRows(1, "代写租房合同/icon_demand_accepted");
        waitRows(0, "劳动合同到期不续签的补偿/icon_demand_todeal", "邻居装修噪音扰民/icon_demand_todeal");
    }

    /** Taps "筛选"; the picker's rows once shown. */
    private ViewGroup pick() {
        // The top bar's right text opens the community picker as a dialog.
        needs.findViewById(R.id.top_bar_right_text).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Expects five rows, which fits only a login with four communities.
        AppHost.waitFor(() -> items.getChildCount() == 5);
        return items;
    }

    @Test
    public void demandDetailAcceptsCompletesAndRefusesAChangedState() {
        Activity main = login("13700000202", "120101", "120102");
        needs = tab(main, R.id.tab_needs, MyNeedsFragment.class);
        show(1);
        waitRows(1, "遗产继承咨询/icon_demand_accepted");
        show(0);
        waitRows(0, "申请法律援助/icon_demand_todeal");

        DemandDetailActivity detail = openDemand(0, "申请法律援助");
        // Publish time is shown as 年月日 with 时 and 分, and the button offers to accept.
        assertEquals(Arrays.asList("法律援助", "2019年5月20日 10时15分", "工伤后单位拒绝赔偿，家庭困难，想申请法律援助。", "张秀英",
                "13900000003", "松林社区", "建筑业", "接受此需求"), Arrays.asList(text(detail, R.id.text_view_type),
                text(detail, R.id.text_view_publish_time), text(detail, R.id.text_view_description),
                text(detail, R.id.text_view_lawyer_user_name), text(detail, R.id.text_view_lawyer_user_phone),
                text(detail, R.id.text_view_lawyer_user_ooc), text(detail, R.id.text_view_lawyer_user_industry),
                text(detail, R.id.text_view_button)));
        detail.findViewById(R.id.text_view_lawyer_user_phone).performClick();
        // Tapping the phone number starts a dial intent with a tel: URI of the contact phone,
        // checked here.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000003", dial.getAction() + " " + dial.getData());

        detail.findViewById(R.id.text_view_button).performClick();
        // Accepting closes the detail and shows a toast. The demand then leaves the pending tab
        // and is appended after the existing row in the in-progress tab.
        assertTrue(AppHost.waitFor(detail::isFinishing));
        assertEquals("需求状态更新成功", ShadowToast.getTextOfLatestToast());
        waitRows(0, "暂无待解决需求");
        waitRows(1, "遗产继承咨询/icon_demand_accepted", "申请法律援助/icon_demand_accepted");

        detail = openDemand(1, "申请法律援助");
        assertEquals("点击完成此需求", text(detail, R.id.text_view_button));
        detail.findViewById(R.id.text_view_button).performClick();
        final DemandDetailActivity accepted = detail;
        assertTrue(AppHost.waitFor(() -> "已解决，等待用户确认".equals(text(accepted, R.id.text_view_button))));
        // M and d are not zero-padded, matching how the detail shows the lawyer's confirm time,
        // for example 2019年5月20日.
        String today = new SimpleDateFormat("yyyy年M月d日").format(new Date());
        assertTrue(text(detail, R.id.text_view_lawyer_confirm_time).startsWith(today + " "));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.line_lawyer_confirm_time).getVisibility());
        // After completion only the lawyer confirm line shows, since the user has not confirmed
        // yet. The row moves to the resolved tab with the confirmd icon.
        assertEquals(View.GONE, detail.findViewById(R.id.line_user_confirm_time).getVisibility());
        waitRows(1, "遗产继承咨询/icon_demand_accepted");
        show(2);
        waitRows(2, "申请法律援助/icon_demand_confirmd");

        detail = openDemand(1, "遗产继承咨询");
        String other = AppHost.registerLawyer("13700000203", "password1");
        // A second lawyer changes demand D0005 on the backend while its detail is still open, so
        // the screen's copy of the state is stale when the button is tapped.
        AppHost.call("LAW0240", JSON.parseObject("{\"demId\":\"D0005\",\"demStt\":\"3\"}").fluentPut("lawId", other));
        detail.findViewById(R.id.text_view_button).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog changed = ShadowAlertDialog.getLatestAlertDialog();
        // The backend refuses the tap, and the app explains that the state was changed by the
        // publisher.
        assertEquals("此需求的状态已经被发需求者修改了", shadowOf(changed).getMessage().toString());
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final DemandDetailActivity refused = detail;
        // After OK the detail reloads instead of closing, and its button reflects the state set by
        // the other call.
        assertTrue(AppHost.waitFor(() -> "已解决，等待用户确认".equals(text(refused, R.id.text_view_button))));
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void doneDemandShowsBothConfirmTimesAndItsButtonOnlyCloses() {
        Activity main = login("13700000204", "120201");
        DemandDetailActivity detail = Robolectric.buildActivity(DemandDetailActivity.class,
                new Intent(main, DemandDetailActivity.class).putExtra("DEMAND_ID", "D0007")).setup().get();
        assertTrue(AppHost.waitFor(() -> "已完成".equals(text(detail, R.id.text_view_button))));
        // Hour and minute are not zero-padded: 09:00 shows as 9时0分.
        assertEquals("2019年9月5日 10时0分", text(detail, R.id.text_view_lawyer_confirm_time));
        assertEquals("2019年9月6日 9时0分", text(detail, R.id.text_view_user_confirm_time));
        // The type line joins the type and its sub-type with a hyphen.
        assertEquals("法律咨询-行政法律", text(detail, R.id.text_view_type));
        detail.findViewById(R.id.text_view_button).performClick();
        // For a finished demand the button does not call the backend; it only finishes the screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void demandRowFormatsItsDateAndIconByState() {
        DemandItemView row = new DemandItemView(RuntimeEnvironment.getApplication());
        Demand demand = new Demand();
        demand.demDate = "20191005";
        // A state with no icon leaves the image view without a drawable.
        demand.demStt = "9";
        row.bindDemand(demand);
        assertEquals("2019年10月5日", ((TextView) row.findViewById(R.id.text_view_time)).getText().toString());
        assertEquals(null, ((ImageView) row.findViewById(R.id.image_view_demand_type)).getDrawable());
        // A seven-character date cannot be parsed as yyyyMMdd, so the time text is left empty.
        demand.demDate = "2019105";
        row.bindDemand(demand);
        assertEquals("", ((TextView) row.findViewById(R.id.text_view_time)).getText().toString());
    }
}
