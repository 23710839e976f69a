/*
 * Drives the app's trip screens end to end under Robolectric, from launch through publishing,
 * changing, cancelling, sharing and viewing done trips. setUp prepares the backend, grants
 * location permissions and places a last known GPS location. Each test then logs a lawyer in,
 * seeds trips through direct AppHost.call requests, and only then launches MainActivity, so the
 * screens load that data on first show. lawId is static: login sets it and trip and ids read it,
 * so login must come first. TripRulesTest imports these static helpers, so changing one changes
 * both classes.
 */
package cn.rentetix.lawyer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.GeocoderTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.dialog.ShareDialog;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.main.activity.WorkSpaceActivity;
import cn.rentetix.lawyer.main.dialog.TripIngDialog;
import cn.rentetix.lawyer.main.fragment.HomeFragment;
import cn.rentetix.lawyer.main.fragment.MyTripDoneFragment;
import cn.rentetix.lawyer.main.fragment.MyTripNotStartedFragment;
import cn.rentetix.lawyer.main.fragment.PublishTripFragment;

/**
 * The trip jobs as a lawyer runs them: the real screens from the launcher on, the backend stand-in
 * in-process, a location fix, the map and the geocoder stand-ins fed through Robolectric's shadows.
 * Fixture trips go straight to the backend before the app starts (AppHost.call resets the bus).
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * These coordinates serve both as the lawyer's position and as every seeded trip's point, so
     * stored trip coordinates can be compared against them.
     */
    static final double LAT = 30.5928;
    static final double LNG = 114.3055;
    /**
     * Static so TripRulesTest can read it too; each test overwrites it through login before
     * seeding any trip.
     */
    static String lawId;

    @Before
    public void setUp() {
        // Runs before anything reads the session or location, so each test starts from the same
        // backend state.
        AppHost.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the app's location reads would be refused;
        // withoutAFixNothingIsPublishedAndTheMapButtonsStillWork clears the location but keeps the
        // grants.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(LAT, LNG);
    }

    /** Where the lawyer stands. */
    static void fix(double lat, double lng) {
        // The time is set to now so the location carries a current timestamp rather than zero.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager shadow returns this object from getLastKnownLocation for
        // the GPS provider until it is replaced.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A lawyer with a completed profile whose login the app has saved. */
    static void login(String phone) {
        // The returned id is kept for later requests; the poster test expects this lawyer's
        // profile to carry a name and a firm.
        lawId = AppHost.registerLawyer(phone, "password1");
        // Saving the login name and password means the app finds a stored login at launch instead
        // of showing a login screen.
        UserPrefs.setLoginName(RuntimeEnvironment.getApplication(), phone);
        UserSession.getInstance().setPassword(RuntimeEnvironment.getApplication(), "password1");
    }

    static MainActivity launch() {
        // Assumes the first screen AppHost.start returns is MainActivity; any other class fails
        // with a ClassCastException.
        return (MainActivity) AppHost.start(null);
    }

    static String day(int fromToday) {
        // Steps in whole 24-hour spans from now, in the default time zone: day(-3) is three days
        // back as yyyyMMdd. The L suffix makes the product a long, so large offsets do not
        // overflow int.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + fromToday * 86400_000L));
    }

    static String dashed(String day) {
        // Expects exactly eight digits: "20240305" becomes "2024-03-05", the form the screens
        // show.
        return day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
    }

    /** A trip at the lawyer's fix, 23:59 on that day. */
    static String trip(String name, String date, String type) {
        // JSONObject(true) keeps insertion order; coordinates are sent as strings. A time of
        // 235900 keeps a day(0) trip later than now for almost all of the day. Returns the tripNo
        // from the response.
        return AppHost.call("LAW0210", new JSONObject(true).fluentPut("lawId", lawId).fluentPut("tripName", name)
                .fluentPut("tripType", type).fluentPut("tripLongitude", String.valueOf(LNG)).fluentPut("tripLatitude", String.valueOf(LAT))
                .fluentPut("tripDistrict", "江汉区").fluentPut("tripArea", "江汉路1号").fluentPut("tripDate", date).fluentPut("tripTime", "235900")
                .fluentPut("tripDoor", "2楼")).getString("tripNo");
    }

    static JSONObject ids(String tripNo) {
        // Callers chain more fluentPut calls onto the result, because fluentPut returns the same
        // object.
        return new JSONObject().fluentPut("lawId", lawId).fluentPut("tripNo", tripNo);
    }

    static int rows(RecyclerView list) {
        // Gives -1 when no adapter is set, so "not bound yet" never matches an expected count such
        // as 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The text of a view in a screen or view; an InputEditTextView's content. */
    static String text(Object root, int id) {
        // The root must be an Activity or a View; anything else fails the cast.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        // An InputEditTextView is read through getContent; every other id must resolve to a
        // TextView.
        return view instanceof InputEditTextView ? ((InputEditTextView) view).getContent() : ((TextView) view).getText().toString();
    }

    /**
     * Writes into the EditText wrapped by InputEditTextView, so the app's text listeners on that
     * field run.
     */
    static void type(View input, String text) {
        ((InputEditTextView) input).getEditText().setText(text);
    }

    static String toastAfterTap(View control) {
        // Clearing first stops a toast from an earlier step from ending the wait at once.
        ShadowToast.reset();
        control.performClick();
        // The waitFor result is ignored; if no toast comes, null is returned and the caller's
        // assertEquals fails.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Object read(Class<?> type, Object owner, String field) {
        try {
            // getDeclaredField searches only the given class, not its superclasses, so callers
            // pass the class that declares the field.
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wraps the checked reflection exceptions so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pull to refresh: the widget calls its listener when the spinner's animation ends, and
     * Robolectric draws no frames, so the call is made here.
     */
    static void pull(View layout) {
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) read(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }

    /** The fragment of this class the screen holds, also inside a tab's pager. */
    static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Works on a copy so children can be appended without touching the manager's own list.
        List<Fragment> all = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        // The size is re-read on every pass, so children appended below are visited too, giving a
        // breadth-first search that also reaches fragments inside a tab's pager.
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
            // Descends only through fragments that did not match.
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        // Null when no fragment of that class is attached yet; list polls on this.
        return null;
    }

    /** The list of a tab's fragment once it shows this many rows (footer included). */
    static RecyclerView list(MainActivity main, Class<? extends Fragment> tab, int rows) {
        // The fragment is looked up again on each poll, because it may not exist or have a view
        // until its tab is built. The count must match exactly; for example, 22 means a header, 20
        // rows and a footer.
        assertTrue(AppHost.waitFor(() -> fragment(main, tab) != null && fragment(main, tab).getView() != null
                && rows(fragment(main, tab).getView().findViewById(R.id.refresh_recycler_view)) == rows));
        return fragment(main, tab).getView().findViewById(R.id.refresh_recycler_view);
    }

    /**
     * Must be called before the screen asks: each later reverse lookup through this geocoder
     * returns this one address until the next call replaces it.
     */
    static void geocoderAnswers(String line, String district, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("湖北省");
        a.setLocality("武汉市");
        a.setSubLocality(district);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        // GeocoderTask.geocoder must return the same Geocoder the app uses, or the answer never
        // reaches the screen.
        shadowOf(GeocoderTask.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(a));
    }

    @Test
    public void homeLoadsHeaderAndPagesRefreshesAndEndsTheTripInProgress() {
        login("13700000101");
        // A trip today with this code is the one the home header must show.
        trip("今日普法", day(0), "100000000000");
        // Twenty-two later trips make the home list need a second page.
        for (int i = 1; i <= 22; i++) {
            trip("社区普法" + i, day(i), "010000000001");
        }
        // Setting this trip's status to "1" before launch makes the home screen open TripIngDialog
        // for it.
        String ing = trip("进行中的行程", day(0), "001000000000");
        AppHost.call("LAW0212", ids(ing).fluentPut("tripStt", "1"));
        MainActivity main = launch();

        // header + 20 rows of page 1 + footer
        RecyclerView list = list(main, HomeFragment.class, 22);
        // The header is the list's first child, and its laid-out height is checked in pixels.
        assertEquals(224, list.getChildAt(0).getHeight());
        assertTrue(AppHost.visibleTexts(list.getChildAt(0)).contains("今日普法"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TripIngDialog && dialog.isShowing());
        // The record button hands the in-progress trip's number to WorkSpaceActivity under the
        // "Trip_Id" extra.
        dialog.findViewById(R.id.tv_record).performClick();
        Activity workspace = AppHost.next();
        assertTrue(workspace instanceof WorkSpaceActivity);
        assertEquals(ing, workspace.getIntent().getStringExtra("Trip_Id"));

        // Showing the last row requests the next page, growing the list from 22 to 25 rows.
        list.scrollToPosition(rows(list) - 1);
        assertTrue(AppHost.waitFor(() -> rows(list) == 25));
        // Scrolling back and letting 300 ms pass lets the paging settle before the pull.
        list.scrollToPosition(0);
        AppHost.run(300);
        pull(main.findViewById(R.id.swipe_refresh_layout));
        // After a refresh only the first page remains (22 rows), and the spinner must have
        // stopped.
        assertTrue(AppHost.waitFor(() -> rows(list) == 22 && !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).isRefreshing()));

        // the server out of reach: the progress closes on a failure message, the trip goes on
        AppHost.offline(true);
        dialog.findViewById(R.id.tv_finish).performClick();
        assertTrue(AppHost.waitFor(() -> "行程取消失败".equals(ShadowToast.getTextOfLatestToast())));
        // getLatestDialog is now the progress dialog, which closes, while the earlier
        // TripIngDialog reference stays showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && dialog.isShowing());
        AppHost.offline(false);

        dialog.findViewById(R.id.tv_finish).performClick();
        assertTrue(AppHost.waitFor(() -> !dialog.isShowing()));
        assertEquals("行程取消成功", ShadowToast.getTextOfLatestToast());
        // Ending the trip leaves its status at "0", read back straight from the backend.
        assertEquals("0", AppHost.call("LAW0281", ids(ing)).getString("tripStt"));
    }

    @Test
    public void publishTakesTheMapOrASearchedPlacePickersAndTagsThenShowsOnHomeAndUpcoming() {
        login("13700000102");
        // Set before launch so the publish tab's first reverse lookup of the starting position
        // returns this line.
        geocoderAnswers("湖北省武汉市江汉区江汉路1号", "江汉区", LAT, LNG);
        MainActivity main = launch();
        main.findViewById(R.id.tab_search).performClick();
        assertTrue(AppHost.waitFor(() -> fragment(main, PublishTripFragment.class) != null
                && "湖北省武汉市江汉区江汉路1号".equals(text(main, R.id.text_view_address))));
        View form = fragment(main, PublishTripFragment.class).getView();
        // This lawyer's audit banner stays hidden; publishWaitsForTheAudit covers the shown case.
        assertFalse(form.findViewById(R.id.rl_au_container).isShown());

        // the map dragged: the address of its centre
        geocoderAnswers("湖北省武汉市江岸区沿江大道2号", "江岸区", LAT, LNG);
        View map = form.findViewById(R.id.map_view);
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE, UP shifts the map by 40 by 20 pixels, a drag that ends with a lookup of the
        // new centre.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 90, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 80, 0));
        assertTrue(AppHost.waitFor(() -> "湖北省武汉市江岸区沿江大道2号".equals(text(form, R.id.text_view_address))));

        // or a place searched by name, away from the map's centre: its own point and district
        geocoderAnswers("黄鹤楼", "武昌区", 30.5446, 114.3023);
        form.findViewById(R.id.map_search).performClick();
        Activity search = AppHost.next();
        type(search.findViewById(R.id.input_search), "黄鹤楼");
        RecyclerView places = search.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitFor(() -> places.getChildCount() == 1));
        places.getChildAt(0).findViewById(R.id.item_root).performClick();
        assertTrue(search.isFinishing());
        // Right after the pick, the field reads as the place's area, city, district and name
        // joined; the lookup that follows replaces it with the geocoder's line.
        assertEquals("湖北省武汉市武昌区黄鹤楼", text(form, R.id.text_view_address));
        assertTrue(AppHost.waitFor(() -> "黄鹤楼".equals(text(form, R.id.text_view_address))));

        View publish = form.findViewById(R.id.text_view_publish);
        // The checks run in a fixed order (topic, then time, then tags), each shown as a toast
        // until its field is filled.
        assertEquals("请输入行程主题", toastAfterTap(publish));
        type(form.findViewById(R.id.input_topic), "黄鹤楼社区普法");
        type(form.findViewById(R.id.input_address_detail), "东门");
        assertEquals("请输入行程时间", toastAfterTap(publish));
        form.findViewById(R.id.input_time).performClick();
        String tomorrow = day(1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from zero, so the month from day(1) is lowered by one.
        date.updateDate(Integer.parseInt(tomorrow.substring(0, 4)), Integer.parseInt(tomorrow.substring(4, 6)) - 1,
                Integer.parseInt(tomorrow.substring(6)));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is accepted, so the looper is run before it is
        // fetched.
        AppHost.run(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        // The chosen date and time are shown as yyyy-MM-dd HH:mm.
        assertEquals(dashed(tomorrow) + " 09:30", text(form, R.id.input_time));
        assertEquals("请选择标签", toastAfterTap(publish));
        // These two tags give the code 010000000001 checked below: the second flag and the last
        // one.
        form.findViewById(R.id.text_view_tag_falvzixun).performClick();
        form.findViewById(R.id.text_view_tag_qita).performClick();
        assertEquals("发布成功", toastAfterTap(publish));
        // A successful publish clears the form.
        assertEquals("", text(form, R.id.input_topic));

        main.findViewById(R.id.tab_home).performClick();
        // Home shows the new trip in three rows; the upcoming tab in two (the trip and a footer).
        assertTrue(AppHost.visibleTexts(list(main, HomeFragment.class, 3)).contains("黄鹤楼社区普法"));
        main.findViewById(R.id.tab_cart).performClick();
        assertTrue(AppHost.visibleTexts(list(main, MyTripNotStartedFragment.class, 2)).contains("黄鹤楼社区普法"));

        // The first trip of this lawyer as stored: time 093000, with the searched place's point
        // and district rather than those of the map's centre.
        JSONObject sent = AppHost.call("LAW0280", new JSONObject().fluentPut("lawId", lawId)).getJSONArray("tripList").getJSONObject(0);
        assertEquals("[010000000001, " + tomorrow + ", 093000, 黄鹤楼, 东门, 30.5446, 114.3023, 武昌区]", Arrays.asList(sent.getString("tripBusType"),
                sent.getString("tripDate"), sent.getString("tripTime"), sent.getString("tripArea"), sent.getString("tripDoor"),
                sent.getString("tripLatitude"), sent.getString("tripLongitude"), sent.getString("tripDistrict")).toString());
    }

    @Test
    public void upcomingTripIsFilledModifiedAndCancelled() {
        login("13700000103");
        trip("法律讲座", day(2), "100000010000");
        trip("调解日", day(3), "001000000000");
        // the lawyer stands elsewhere: the trips keep their own place
        fix(30.6, 114.2);
        geocoderAnswers("湖北省武汉市硚口区长丰大道99号", "硚口区", 30.6, 114.2);
        MainActivity main = launch();
        main.findViewById(R.id.tab_cart).performClick();
        RecyclerView list = list(main, MyTripNotStartedFragment.class, 3);
        // A row shows the name, the day count, date and time, area with door, then the tags of
        // code 100000010000.
        assertEquals("[法律讲座, 2天后, " + dashed(day(2)) + " 23:59, 江汉路1号 2楼, 法治讲座, 完善村居制度]",
                AppHost.visibleTexts(list.getChildAt(0)).toString());

        list.getChildAt(0).findViewById(R.id.item_root).performClick();
        Activity modify = AppHost.next();
        assertTrue(AppHost.waitFor(() -> "法律讲座".equals(text(modify, R.id.input_topic))));
        assertEquals("[行程详情, 取消行程, " + dashed(day(2)) + " 23:59, 2楼, 修改行程]", Arrays.asList(text(modify, R.id.top_bar_title),
                text(modify, R.id.top_bar_right_text), text(modify, R.id.input_time), text(modify, R.id.input_address_detail),
                text(modify, R.id.text_view_publish)).toString());
        // A tag the trip carries is drawn in white on the modify screen.
        assertEquals(0xffffffff, ((TextView) modify.findViewById(R.id.text_view_tag_wanshanzhidu)).getCurrentTextColor());
        type(modify.findViewById(R.id.input_topic), "法律讲座（改）");
        assertEquals("更新成功", toastAfterTap(modify.findViewById(R.id.text_view_publish)));
        assertTrue(modify.isFinishing());
        // Once the screen finishes, the upcoming list reloads and shows the new name.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(list(main, MyTripNotStartedFragment.class, 3)).contains("法律讲座（改）")));

        // The second row is the day(3) trip.
        list.getChildAt(1).findViewById(R.id.item_root).performClick();
        Activity cancel = AppHost.next();
        assertTrue(AppHost.waitFor(() -> "调解日".equals(text(cancel, R.id.input_topic))));
        cancel.findViewById(R.id.top_bar_right_text).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消此次行程吗？", shadowOf(confirm).getMessage().toString());
        // Accepting the confirmation cancels the trip and closes the screen.
        assertEquals("行程取消成功", toastAfterTap(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(cancel.isFinishing());
        // The list shrinks to one trip and its footer.
        list(main, MyTripNotStartedFragment.class, 2);
        JSONObject kept = AppHost.call("LAW0280", new JSONObject().fluentPut("lawId", lawId)).getJSONArray("tripList").getJSONObject(0);
        assertEquals("[法律讲座（改）, 100000010000, 江汉路1号, " + LAT + ", " + LNG + ", 江汉区]", Arrays.asList(kept.getString("tripName"),
                kept.getString("tripBusType"), kept.getString("tripArea"), kept.getString("tripLatitude"), kept.getString("tripLongitude"),
                kept.getString("tripDistrict")).toString());
        // Asking with status "3" returns the cancelled trip, so it is stored as cancelled, not
        // deleted.
        assertEquals("3", AppHost.call("LAW0280", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripStt", "3"))
                .getJSONArray("tripList").getJSONObject(0).getString("tripStt"));
    }

    @Test
    public void posterShowsTheTripAndSharesItsImage() throws Exception {
        login("13700000104");
        // Five flags are set, so the poster has to split its tags over two lines, three and two.
        trip("普法海报", day(5), "110110000001");
        MainActivity main = launch();
        main.findViewById(R.id.tab_cart).performClick();
        list(main, MyTripNotStartedFragment.class, 2).getChildAt(0).findViewById(R.id.image_view_share).performClick();
        Activity poster = AppHost.next();
        // Lets the poster finish binding before its texts are read.
        AppHost.run(200);
        String date = day(5);
        // The poster writes the date as year.month.day without leading zeros; Integer.parseInt
        // drops them, e.g. "05" to 5.
        assertTrue(AppHost.visibleTexts(poster.getWindow().getDecorView()).containsAll(Arrays.asList("张律师", "东湖律师事务所",
                "普法海报", "江汉路1号", date.substring(0, 4) + "." + Integer.parseInt(date.substring(4, 6)) + "." + Integer.parseInt(date.substring(6)))));
        assertEquals("[法治讲座, 法律咨询, 培训骨干]", AppHost.visibleTexts(poster.findViewById(R.id.tag_container_line_1)).toString());
        assertEquals("[发放资料, 其他]", AppHost.visibleTexts(poster.findViewById(R.id.tag_container_line_2)).toString());

        // Counts LAW0230 requests before sharing, so exactly one more can be expected afterwards.
        int shares = AppHost.answered("LAW0230");
        poster.findViewById(R.id.image_view_share).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.text_view_share).performClick();
        // The started activity is a chooser whose EXTRA_INTENT holds the ACTION_SEND.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://cn.rentetix.lawyer.fileprovider", image.getScheme() + "://" + image.getAuthority());
        // The shared content URI must open to data BitmapFactory can decode as an image.
        assertNotNull(BitmapFactory.decodeStream(poster.getContentResolver().openInputStream(image)));
        assertFalse(share.isShowing());
        // Sharing also sends one LAW0230 request, after the dialog has closed.
        assertTrue(AppHost.waitFor(() -> AppHost.answered("LAW0230") == shares + 1));
    }

    @Test
    public void doneTripShowsItsRecord() {
        login("13700000105");
        // Building a done trip takes this series of requests, ending with status "0" set three
        // days back.
        String done = trip("已办讲座", day(-3), "100000000000");
        AppHost.call("LAW0220", ids(done).fluentPut("signPhoto", "/sign.jpg").fluentPut("signDate", day(-3)).fluentPut("signTime", "100500"));
        AppHost.call("LAW0221", ids(done).fluentPut("busType", "1").fluentPut("detailNums", "30"));
        AppHost.call("LAW0222", ids(done));
        AppHost.call("LAW0221", ids(done).fluentPut("busType", "4").fluentPut("detailNums", "5"));
        AppHost.call("LAW0212", ids(done).fluentPut("tripStt", "0"));
        MainActivity main = launch();
        main.findViewById(R.id.tab_cart).performClick();
        // The wait's result is not asserted; the click below throws if the indicator never
        // appears.
        AppHost.waitFor(() -> main.findViewById(R.id.indicator_view) != null);
        ((ViewGroup) main.findViewById(R.id.indicator_view)).getChildAt(1).performClick();
        // The done tab holds the trip and a footer.
        RecyclerView list = list(main, MyTripDoneFragment.class, 2);
        assertEquals("已办讲座", text(list.getChildAt(0), R.id.text_view_title));
        list.getChildAt(0).findViewById(R.id.item_root).performClick();

        Activity detail = AppHost.next();
        assertTrue(AppHost.waitFor(() -> "已办讲座".equals(text(detail, R.id.text_view_topic))));
        // The detail shows the trip date and time and the count of 30 sent with busType "1".
        assertEquals("[" + dashed(day(-3)) + " 23:59, 30人报名]", Arrays.asList(text(detail, R.id.text_view_time_detail),
                text(detail, R.id.text_view_baoming)).toString());
        // One rating star has a drawable and the second has none.
        assertNotNull(((ImageView) detail.findViewById(R.id.image_view_rating_1)).getDrawable());
        assertNull(((ImageView) detail.findViewById(R.id.image_view_rating_2)).getDrawable());
        assertEquals("[法治讲座, 1人次]", AppHost.visibleTexts(detail.findViewById(R.id.unit_view_1)).toString());
        assertEquals("[培训骨干, 5人]", AppHost.visibleTexts(detail.findViewById(R.id.unit_view_4)).toString());
        // The map object keeps its markers in a private field, read here by reflection.
        List<?> markers = (List<?>) read(com.amap.api.maps.AMap.class, ((MapView) detail.findViewById(R.id.map_view)).getMap(), "markers");
        assertEquals(1, markers.size());
        assertEquals("行程坐标", ((MarkerOptions) markers.get(0)).getTitle());
        // The single marker sits on the trip's stored latitude.
        assertEquals(LAT, ((MarkerOptions) markers.get(0)).getPosition().latitude, 1e-9);

        // leaving the screen stops the map's locating, coming back starts it again
        Object map = ((MapView) detail.findViewById(R.id.map_view)).getMap();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(detail);
        // Pausing the screen clears the map's location client, and resuming creates it again.
        assertNull(read(com.amap.api.maps.AMap.class, map, "locationClient"));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
        assertNotNull(read(com.amap.api.maps.AMap.class, map, "locationClient"));
    }
}
