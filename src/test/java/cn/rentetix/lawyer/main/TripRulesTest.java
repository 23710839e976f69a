/*
 * Checks the display and refusal rules of the trip screens. Rows are bound straight from
 * hand-built Trip objects; MyTripDoneActivity's private showRating is called by reflection. List
 * paging, failed loads and publish or modify refusals are driven through full screens with
 * TripJobsTest's static helpers. setUp reuses TripJobsTest.setUp, so these tests start from the
 * same backend, permissions and GPS location as those.
 */
package cn.rentetix.lawyer.main;

import static cn.rentetix.lawyer.main.TripJobsTest.day;
import static cn.rentetix.lawyer.main.TripJobsTest.launch;
import static cn.rentetix.lawyer.main.TripJobsTest.list;
import static cn.rentetix.lawyer.main.TripJobsTest.login;
import static cn.rentetix.lawyer.main.TripJobsTest.pull;
import static cn.rentetix.lawyer.main.TripJobsTest.rows;
import static cn.rentetix.lawyer.main.TripJobsTest.text;
import static cn.rentetix.lawyer.main.TripJobsTest.toastAfterTap;
import static cn.rentetix.lawyer.main.TripJobsTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.main.activity.MyTripDoneActivity;
import cn.rentetix.lawyer.main.fragment.HomeFragment;
import cn.rentetix.lawyer.main.fragment.MyTripDoneFragment;
import cn.rentetix.lawyer.main.fragment.MyTripNotStartedFragment;
import cn.rentetix.lawyer.main.view.TripHomeItemView;
import cn.rentetix.lawyer.main.view.TripItemView;
import cn.rentetix.lawyer.main.view.TripNotStartedItemView;
import cn.rentetix.lawyer.net.bean.Trip;

/**
 * The rules the trip screens carry: tag codes and day counts of the rows, the stars of a done
 * trip, paging and failed loads of the lists, and the refusals of publishing and changing a trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // TripJobsTest.setUp is an instance method, so a throwaway instance runs it.
        new TripJobsTest().setUp();
    }

    /**
     * Only date, time and tag code are filled; the date and time come from now plus fromNow
     * milliseconds, so day counts can be tested to the hour.
     */
    static Trip row(long fromNow, String type) {
        Trip trip = new Trip();
        Date when = new Date(System.currentTimeMillis() + fromNow);
        trip.tripDate = new SimpleDateFormat("yyyyMMdd").format(when);
        trip.tripTime = new SimpleDateFormat("HHmmss").format(when);
        trip.tripBusType = type;
        return trip;
    }

    /**
     * Only tag slots set to VISIBLE are collected, in slot order, so the list's size is the number
     * of tags a row shows.
     */
    static List<String> tags(View row) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.text_view_tag_0, R.id.text_view_tag_1, R.id.text_view_tag_2, R.id.text_view_tag_3}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(text(row, id));
            }
        }
        return shown;
    }

    @Test
    public void rowsShowAtMostFourTagsAndTagNineOnlyFromTheLastFlag() throws Exception {
        // All three row classes share a constructor taking a Context and a bindTrip(Trip) method,
        // so one loop checks them all; the class name is the assertion message.
        for (Class<? extends View> type : new Class[]{TripHomeItemView.class, TripNotStartedItemView.class, TripItemView.class}) {
            View row = type.getConstructor(Context.class).newInstance(context);
            Method bind = type.getMethod("bindTrip", Trip.class);
            // Five flags set, but only the first four tags show.
            bind.invoke(row, row(0, "111110000001"));
            assertEquals(type.getSimpleName(), "[法治讲座, 法律咨询, 调解纠纷, 培训骨干]", tags(row).toString());
            // With flags in the eighth and ninth places, only one tag shows.
            bind.invoke(row, row(0, "000000011000"));
            assertEquals(type.getSimpleName(), "[完善村居制度]", tags(row).toString());
            // The last flag on its own yields its tag.
            bind.invoke(row, row(0, "000000000001"));
            assertEquals(type.getSimpleName(), "[其他]", tags(row).toString());
        }
    }

    @Test
    public void doneRowCountsWholeDaysEitherWay() {
        // One row is bound again and again, so each binding must overwrite the previous day label.
        TripItemView row = new TripItemView(context);
        long hour = 3600_000L;
        String[] expected = {"今天", "今天", "1天后", "1天前", "3天前"};
        // Counts are whole days of elapsed time: 47 hours ahead gives "1天后", 30 hours back "1天前",
        // 73 hours back "3天前", and both +1 and -23 hours stay "今天".
        long[] offsets = {hour, -23 * hour, 47 * hour, -30 * hour, -73 * hour};
        for (int i = 0; i < offsets.length; i++) {
            Trip trip = row(offsets[i], "000000000000");
            row.bindTrip(trip);
            assertEquals(expected[i], text(row, R.id.text_view_time));
        }
        Trip trip = row(0, "000000000000");
        // A four-digit time such as "0930" is shown as 09:30, with the date in dotted form.
        trip.tripDate = "20240305";
        trip.tripTime = "0930";
        row.bindTrip(trip);
        assertEquals("2024.03.05 09:30", text(row, R.id.text_view_time_detail));
    }

    static String stars(Activity screen) {
        StringBuilder stars = new StringBuilder();
        for (int id : new int[]{R.id.image_view_rating_1, R.id.image_view_rating_2, R.id.image_view_rating_3,
                R.id.image_view_rating_4, R.id.image_view_rating_5}) {
            ImageView star = screen.findViewById(id);
            // The shadow records which resource a drawable came from; a star without a drawable
            // counts as 0, which matches neither icon.
            int res = star.getDrawable() == null ? 0 : shadowOf(star.getDrawable()).getCreatedFromResId();
            // F is a full star, E an empty one, and '-' any other state.
            stars.append(res == R.drawable.icon_rating_star_full ? 'F' : res == R.drawable.icon_rating_star_empty ? 'E' : '-');
        }
        return stars.toString();
    }

    @Test
    public void doneTripStarsGoByHalfPoints() throws Exception {
        // setup takes the screen through create, start and resume before showRating is called.
        Activity screen = Robolectric.buildActivity(MyTripDoneActivity.class,
                new Intent(context, MyTripDoneActivity.class).putExtra("Trip_No", "1")).setup().get();
        Method rate = MyTripDoneActivity.class.getDeclaredMethod("showRating", String.class);
        rate.setAccessible(true);
        // Each pair is an input and the expected stars; for example, "2.5" gives two full stars,
        // the third empty and the last two blank.
        String[][] cases = {{"5", "FFFFF"}, {"0", "E----"}, {"2.5", "FFE--"}, {"0.5", "E----"}, {"1", "F----"},
                {"4.5", "FFFFE"}, {"3.3", "FFFFE"}, {"", "FFFFE"}};
        for (String[] c : cases) {
            rate.invoke(screen, c[0]);
            // The input is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], stars(screen));
        }
    }

    @Test
    public void listsPageOnWithoutRepeatsAndAFailedLoadShowsTheRetryView() {
        login("13700000201");
        // Twenty-one trips make one full page of 20 plus one more.
        for (int i = 1; i <= 21; i++) {
            trip("行程" + i, day(i), "100000000000");
        }
        MainActivity main = launch();
        main.findViewById(R.id.tab_cart).performClick();
        // 21 rows is the first page of 20 and a footer.
        RecyclerView upcoming = list(main, MyTripNotStartedFragment.class, 21);
        upcoming.scrollToPosition(20);
        // Reaching row 20 loads the second page: 21 trips and the footer.
        assertTrue(AppHost.waitFor(() -> rows(upcoming) == 22));
        // Counts LAW0280 requests before scrolling away and back.
        int asked = AppHost.answered("LAW0280");
        upcoming.scrollToPosition(0);
        AppHost.run(200);
        upcoming.scrollToPosition(21);
        // Coming back to the end sends exactly one more list request.
        assertTrue(AppHost.waitFor(() -> AppHost.answered("LAW0280") == asked + 1));
        AppHost.run(500);
        // That request adds no rows, and row 20 is still the last trip, so nothing is repeated.
        assertEquals(22, rows(upcoming));
        assertEquals("行程21", text(upcoming.getLayoutManager().findViewByPosition(20), R.id.text_view_title));

        main.findViewById(R.id.tab_home).performClick();
        list(main, HomeFragment.class, 22);
        View home = TripJobsTest.fragment(main, HomeFragment.class).getView();
        // With the session's user id changed to "1", the refresh fails and the retry view replaces
        // the list.
        UserSession.getInstance().setUserId(context, "1");
        pull(home.findViewById(R.id.swipe_refresh_layout));
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.empty_view).isShown()));
        UserSession.getInstance().setUserId(context, TripJobsTest.lawId);
        // With the lawyer's id back, tapping the retry view loads the list again.
        home.findViewById(R.id.empty_view).performClick();
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.refresh_recycler_view).isShown()
                && !home.findViewById(R.id.empty_view).isShown()));

        // The same failure, this time on the done tab's first load.
        UserSession.getInstance().setUserId(context, "1");
        main.findViewById(R.id.tab_cart).performClick();
        ((ViewGroup) main.findViewById(R.id.indicator_view)).getChildAt(1).performClick();
        assertTrue(AppHost.waitFor(() -> TripJobsTest.fragment(main, MyTripDoneFragment.class) != null
                && TripJobsTest.fragment(main, MyTripDoneFragment.class).getView().findViewById(R.id.empty_view).isShown()));
        View done = TripJobsTest.fragment(main, MyTripDoneFragment.class).getView();
        UserSession.getInstance().setUserId(context, TripJobsTest.lawId);
        done.findViewById(R.id.empty_view).performClick();
        assertTrue(AppHost.waitFor(() -> done.findViewById(R.id.refresh_recycler_view).isShown()
                && !done.findViewById(R.id.empty_view).isShown()));
    }

    @Test
    public void withoutAFixNothingIsPublishedAndTheMapButtonsStillWork() {
        login("13700000204");
        // Clears the location that setUp placed, so the app has no last known GPS location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = launch();
        main.findViewById(R.id.tab_search).performClick();
        AppHost.run(300);
        // Both map buttons still respond without a location; the search screen that opens is
        // closed at once.
        main.findViewById(R.id.map_locate).performClick();
        main.findViewById(R.id.map_search).performClick();
        AppHost.next().finish();
        TripJobsTest.type(main.findViewById(R.id.input_topic), "无定位");
        ((TextView) main.findViewById(R.id.input_time)).setText(TripJobsTest.dashed(day(1)) + " 09:30");
        main.findViewById(R.id.text_view_tag_qita).performClick();
        // Counts create requests before publishing.
        int published = AppHost.answered("LAW0210");
        assertEquals("无法获取位置信息，请为此App开启定位权限", toastAfterTap(main.findViewById(R.id.text_view_publish)));
        AppHost.run(500);
        // After waiting, no create request has been sent; the refusal happens before any request.
        assertEquals(published, AppHost.answered("LAW0210"));
    }

    @Test
    public void publishWaitsForTheAudit() {
        login("13700000202");
        MainActivity main = launch();
        // The audit status is set after launch but before the publish tab opens, so the tab reads
        // the new value.
        UserSession.getInstance().setAuditStatus(context, "1");
        main.findViewById(R.id.tab_search).performClick();
        AppHost.run(300);
        assertTrue(main.findViewById(R.id.rl_au_container).isShown());
        assertEquals("您的信息已提交审核，待审核通过后可发布行程", text(main, R.id.text_view_au));
        // Closing the banner hides it but does not lift the refusal.
        main.findViewById(R.id.image_view_au).performClick();
        assertTrue(!main.findViewById(R.id.rl_au_container).isShown());
        assertEquals("您的信息已提交审核，待审核通过后可发布行程", toastAfterTap(main.findViewById(R.id.text_view_publish)));
    }

    @Test
    public void changesToATripClosedElsewhereAreRefused() {
        login("13700000203");
        String tripNo = trip("已结束", day(2), "100000000000");
        MainActivity main = launch();
        main.findViewById(R.id.tab_cart).performClick();
        list(main, MyTripNotStartedFragment.class, 2).getChildAt(0).findViewById(R.id.item_root).performClick();
        Activity modify = AppHost.next();
        assertTrue(AppHost.waitFor(() -> "已结束".equals(text(modify, R.id.input_topic))));
        // Offline, the cancel fails and the modify screen stays open.
        AppHost.offline(true);
        modify.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("行程取消失败", toastAfterTap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !modify.isFinishing());
        AppHost.offline(false);
        // Closes the trip behind the open screen by setting its status to "0" directly.
        AppHost.call("LAW0212", new JSONObject().fluentPut("lawId", TripJobsTest.lawId).fluentPut("tripNo", tripNo).fluentPut("tripStt", "0"));

        // Updating the closed trip is refused with a message that names started, ended or
        // cancelled trips.
        assertEquals("更新失败，行程已开始、结束或取消，不能修改", toastAfterTap(modify.findViewById(R.id.text_view_publish)));
        modify.findViewById(R.id.top_bar_right_text).performClick();
        // Now the cancel reaches the server, and its reason is added after the failure text.
        assertEquals("行程取消失败行程已结束",
                toastAfterTap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(!modify.isFinishing());
    }
}
