/*
 * Exercises WorkSpaceActivity for a trip that setup has already signed into through LAW0220. It
 * checks the tiles' counts, the lecture start and end, the consultation and mediation category
 * pickers, the counted-service dialogs, input refusal and ending the trip. The JSON bodies the app
 * sends are captured from OkHttp's body log into SENT, with the logging interceptor raised to BODY
 * before each test and put back to BASIC after it. Each test asserts on what the app sent through
 * lastSent and on the trip that LAW0281 returns.
 */
package cn.rentetix.lawyer.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.logging.HttpLoggingInterceptor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.net.LawyerHttp;

/**
 * The workspace of a signed-in trip: counts, the lecture, consultation and mediation, the counted
 * services, and ending the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSpaceTest {
    /** The request bodies the app sent, read off OkHttp's body log (on for these tests only). */
    private static final List<JSONObject> SENT = new CopyOnWriteArrayList<>();
    /**
     * Kept in a static field because java.util.logging holds loggers only weakly; the handler
     * added below would otherwise be lost along with a collected logger.
     */
    private static final Logger OKHTTP = Logger.getLogger("okhttp3.OkHttpClient");

    static {
        // Keeps only log lines that begin like a request envelope, head first with busDate, and
        // parses each whole line as JSON; any other log line is ignored.
        OKHTTP.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String m = record.getMessage();
                if (m != null && m.startsWith("{\"head\":{\"busDate\"")) {
                    SENT.add(JSON.parseObject(m));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * Static counter so each test registers a distinct phone number, for example 13800001000 and
     * then 13800001001.
     */
    private static int seq;
    /**
     * Shared with WorkSpaceActivity through UserSession, which holds the lawyer id the app sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String lawId;
    private String tripNo;

    @Before
    public void signedInTrip() throws Exception {
        AppHost.backend();
        logBodies(HttpLoggingInterceptor.Level.BODY);
        lawId = AppHost.registerLawyer("1380000" + (1000 + seq++), "password1");
        UserSession.getInstance().setUserId(app, lawId);
        // The trip is dated today, and open() passes the same date and time as extras, so the
        // screen and the backend agree on the trip.
        tripNo = AppHost.call("LAW0210", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripName", "社区普法")
                .fluentPut("tripType", "111111110000").fluentPut("tripLongitude", "114.342").fluentPut("tripLatitude", "30.546")
                .fluentPut("tripArea", "湖滨社区").fluentPut("tripDate", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .fluentPut("tripTime", "235900")).getString("tripNo");
        // Signs in directly on the backend with a photo path, so every test starts from an already
        // signed trip without the sign screen.
        AppHost.call("LAW0220", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripNo", tripNo).fluentPut("signPhoto", "/upload/p.jpg"));
        // SENT is static and survives between tests, so clearing it here leaves only the requests
        // this test's screens send.
        SENT.clear();
    }

    @After
    public void stopLoggingBodies() throws Exception {
        logBodies(HttpLoggingInterceptor.Level.BASIC);
    }

    /**
     * Reaches LawyerHttp's private static loggingInterceptor by reflection; get(null) works only
     * because the field is static, and a rename fails setup with NoSuchFieldException.
     */
    private static void logBodies(HttpLoggingInterceptor.Level level) throws Exception {
        Field log = LawyerHttp.class.getDeclaredField("loggingInterceptor");
        log.setAccessible(true);
        ((HttpLoggingInterceptor) log.get(null)).setLevel(level);
    }

    /**
     * Consultation counts records, not numbers: two records of type 2 with 1 each show "2次", while
     * types 4 and 8 show the numbers sent, 12 and 3.
     */
    @Test
    public void countsFromTheTrip() {
        record("2", 1);
        record("2", 1);
        record("4", 12);
        record("8", 3);
        Activity ws = open();
        assertEquals("(点击开始)", number(ws, R.id.unit_view_fazhijiangzuo));
        assertEquals("2次", number(ws, R.id.unit_view_falvzixun));
        assertEquals("0次", number(ws, R.id.unit_view_tiaojiejiufen));
        assertEquals("12人", number(ws, R.id.unit_view_peixungugan));
        assertEquals("3个", number(ws, R.id.unit_view_wanshancunjuzhidu));
    }

    @Test
    public void lectureStartsAndEnds() {
        Activity ws = open();
        ws.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        ((InputEditTextView) start.findViewById(R.id.input)).getEditText().setText("30");
        // The first press of the lecture button starts a lecture with the number typed, which is
        // sent as busType 1, recordType 0, oDetailNums 0, detailNums 30.
        start.findViewById(R.id.view_begin_or_end).performClick();
        waitToast("法治讲座签到成功");
        assertEquals("（点击结束）", number(ws, R.id.unit_view_fazhijiangzuo));
        JSONObject sent = lastSent("LAW0221");
        assertEquals("1/0/0/30", sent.getString("busType") + "/" + sent.getString("recordType") + "/"
                + sent.getString("oDetailNums") + "/" + sent.getString("detailNums"));

        ws.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("结束", ((TextView) end.findViewById(R.id.text_view_begin_or_end)).getText().toString());
        end.findViewById(R.id.view_begin_or_end).performClick();
        // Ending the lecture raises the tile to one lecture, and the trip then reports lectureStt
        // "0" with perNums kept at 30.
        assertTrue(AppHost.waitFor(() -> "1次".equals(number(ws, R.id.unit_view_fazhijiangzuo))));
        JSONObject trip = AppHost.call("LAW0281", new JSONObject().fluentPut("tripNo", tripNo));
        assertEquals("0/30", trip.getString("lectureStt") + "/" + trip.getString("perNums"));
    }

    @Test
    public void consultationAndMediationPickACategory() {
        Activity ws = open();
        ws.findViewById(R.id.unit_view_falvzixun).performClick();
        pick(1, 3); // 民事法律, then its second option 继承
        waitToast("法律咨询签到成功");
        // Consultation sends busType 2 with the chosen option's detailType; a group without
        // options is sent by its own code, as in the mediation case below.
        assertEquals("2/222", lastSent("LAW0221").getString("busType") + "/" + lastSent("LAW0221").getString("detailType"));
        assertEquals("1次", number(ws, R.id.unit_view_falvzixun));

        ws.findViewById(R.id.unit_view_tiaojiejiufen).performClick();
        pick(2); // 行政法律, no options
        waitToast("调解纠纷签到成功");
        assertEquals("3/23", lastSent("LAW0221").getString("busType") + "/" + lastSent("LAW0221").getString("detailType"));
        assertEquals("1次", number(ws, R.id.unit_view_tiaojiejiufen));
    }

    @Test
    public void countedServicesRecordThenChange() {
        Activity ws = open();
        int[] tiles = {R.id.unit_view_peixungugan, R.id.unit_view_fafangziliao, R.id.unit_view_falvyuanzhu,
                R.id.unit_view_daixiewenzhu, R.id.unit_view_wanshancunjuzhidu};
        String[] names = {"培训骨干", "发放资料", "法律援助", "代写文书", "完善村居法律"};
        String[] units = {"人", "份", "次", "次", "个"};
        for (int i = 0; i < tiles.length; i++) {
            String type = String.valueOf(i + 4);
            // The first entry starts from an empty field and is sent as a first record. For i = 2
            // the count is 7, giving "7次" and the body "6/0/0/7".
            enterCount(ws, tiles[i], "", String.valueOf(i + 5));
            waitToast(names[i] + "签到成功");
            assertEquals((i + 5) + units[i], number(ws, tiles[i]));
            assertEquals(type + "/0/0/" + (i + 5), typeAndCounts(lastSent("LAW0221")));

            // The second entry finds the earlier total prefilled and is sent as a change carrying
            // the old count: for i = 2 it is "6/1/7/22" and the tile shows "22次".
            enterCount(ws, tiles[i], String.valueOf(i + 5), "2" + i);
            waitToast(names[i] + "签到修改成功");
            assertEquals("2" + i + units[i], number(ws, tiles[i]));
            assertEquals(type + "/1/" + (i + 5) + "/2" + i, typeAndCounts(lastSent("LAW0221")));
        }
        // The trip keeps nine counts separated by "|", with slot k holding busType k; slots 4 to 8
        // end with 20 to 24, and the untouched slots stay 0.
        assertEquals("0|0|0|20|21|22|23|24|0", AppHost.call("LAW0281", new JSONObject().fluentPut("tripNo", tripNo)).getString("detailNums"));
    }

    @Test
    public void emptyCountIsRefused() {
        Activity ws = open();
        ws.findViewById(R.id.unit_view_peixungugan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertEquals("请输入人次数", ShadowToast.getTextOfLatestToast());
        ws.findViewById(R.id.unit_view_daixiewenzhu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertEquals("请输入次数", ShadowToast.getTextOfLatestToast());
        ws.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_begin_or_end).performClick();
        assertEquals("请输入人数", ShadowToast.getTextOfLatestToast());
        // The 300 ms wait gives any request a refused click might still send time to reach the log
        // before SENT is checked.
        AppHost.run(300);
        assertNull(lastSent("LAW0221"));
    }

    /** A count with more digits than a number holds is refused like an empty one, in each count dialog. */
    @Test
    public void tooLongCountIsRefused() {
        Activity ws = open();
        int[] tiles = {R.id.unit_view_peixungugan, R.id.unit_view_fafangziliao, R.id.unit_view_falvyuanzhu,
                R.id.unit_view_daixiewenzhu, R.id.unit_view_wanshancunjuzhidu};
        for (int i = 0; i < tiles.length; i++) {
            // Cleared on each pass so a toast left by the previous tile cannot satisfy this tile's
            // assertion.
            ShadowToast.reset();
            // Eleven digits, larger than Integer.MAX_VALUE (2147483647), yet it gets the same
            // toast as an empty field.
            enterCount(ws, tiles[i], "", "12345678901");
            assertEquals(i == 0 ? "请输入人次数" : "请输入次数", ShadowToast.getTextOfLatestToast());
        }
        ws.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        ((InputEditTextView) start.findViewById(R.id.input)).getEditText().setText("12345678901");
        start.findViewById(R.id.view_begin_or_end).performClick();
        assertEquals("请输入人数", ShadowToast.getTextOfLatestToast());
        AppHost.run(300);
        assertNull(lastSent("LAW0221"));
    }

    @Test
    public void endTripClosesTheTripScreens() {
        // The sign screen is built first, so the test can check that ending the trip from the
        // workspace also finishes it.
        Activity sign = Robolectric.buildActivity(SignActivity.class,
                new Intent(app, SignActivity.class).putExtra("Trip_Id", tripNo)).setup().get();
        Activity ws = open();
        ws.findViewById(R.id.text_view_end_trip).performClick();
        assertTrue(AppHost.waitFor(ws::isFinishing));
        assertEquals("行程结束成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sign.isFinishing());
        // Ending the trip sends LAW0212 with tripStt "0", and the backend then reports "0" as
        // well.
        assertEquals("0", lastSent("LAW0212").getString("tripStt"));
        assertEquals("0", AppHost.call("LAW0281", new JSONObject().fluentPut("tripNo", tripNo)).getString("tripStt"));
    }

    /** Each option the category dialogs list maps to its own code, named back as listed. */
    @Test
    public void categoryCodesOfEveryOption() {
        WorkSpaceActivity ws = (WorkSpaceActivity) open();
        ws.findViewById(R.id.unit_view_tiaojiejiufen).performClick();
        ExpandableListView list = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandable_list_view);
        String codes = "";
        // A group without options is checked as a single entry with child index -1, which
        // getCategoryCode takes as the group itself.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            int children = list.getExpandableListAdapter().getChildrenCount(g);
            for (int c = children == 0 ? -1 : 0; c < children; c++) {
                String code = ws.getCategoryCode(g, c);
                Object label = c < 0 ? list.getExpandableListAdapter().getGroup(g) : list.getExpandableListAdapter().getChild(g, c);
                assertEquals(label, ServerConfig.LegalCategoryNames.categoryNames.get(code));
                codes += code + " ";
            }
        }
        // Worked result: the first group has no options and yields 21, the second has six options
        // yielding 221 to 226, and the last two give 23 and 29; each code is followed by a space.
        assertEquals("21 221 222 223 224 225 226 23 29 ", codes);
    }

    /** A refused record changes nothing: the count stays and the next try is again a first record. */
    @Test
    public void refusedRecordStaysFirst() {
        // With the trip already set to state "0", the backend refuses every record this test
        // sends.
        AppHost.call("LAW0212", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripNo", tripNo).fluentPut("tripStt", "0"));
        Activity ws = open();
        enterCount(ws, R.id.unit_view_peixungugan, "", "5");
        waitToast("签到失败");
        assertEquals("0人", number(ws, R.id.unit_view_peixungugan));
        // Cleared so the second waitToast waits for the second refusal instead of matching the
        // first one.
        ShadowToast.reset();
        enterCount(ws, R.id.unit_view_peixungugan, "", "6");
        waitToast("签到失败");
        // The retry is still recordType 0 with oDetailNums 0, not a change from 5, because the
        // refused count was never kept.
        assertEquals("4/0/0/6", typeAndCounts(lastSent("LAW0221")));
    }

    /** The counts read from the trip carry on: lectures count on, a service dialog starts from its total. */
    @Test
    public void parsedCountsCarryOn() {
        // Two lecture records and one type 5 record of 40 are stored on the backend before the
        // screen loads them.
        record("1", 10);
        record("1", 20);
        record("5", 40);
        Activity ws = open();
        assertEquals("2次", number(ws, R.id.unit_view_fazhijiangzuo));
        // The materials dialog opens prefilled with the loaded 40, and the change is sent as 40 to
        // 45.
        enterCount(ws, R.id.unit_view_fafangziliao, "40", "45");
        assertTrue(AppHost.waitFor(() -> "45份".equals(number(ws, R.id.unit_view_fafangziliao))));
        assertEquals("40/45", lastSent("LAW0221").getString("oDetailNums") + "/" + lastSent("LAW0221").getString("detailNums"));

        ws.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        ((InputEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.input)).getEditText().setText("8");
        ShadowDialog.getLatestDialog().findViewById(R.id.view_begin_or_end).performClick();
        waitToast("法治讲座签到成功");
        ws.findViewById(R.id.unit_view_fazhijiangzuo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_begin_or_end).performClick();
        // A lecture started and ended on the screen adds to the two that were loaded, giving
        // three.
        assertTrue(AppHost.waitFor(() -> "3次".equals(number(ws, R.id.unit_view_fazhijiangzuo))));
    }

    /**
     * The From extra names SignActivity, and the extras carry the same trip, date and time as
     * setup.
     */
    private Activity open() {
        Intent intent = new Intent(app, WorkSpaceActivity.class).putExtra("Trip_Id", tripNo)
                .putExtra("Trip_Date", new SimpleDateFormat("yyyyMMdd").format(new Date())).putExtra("Trip_Time", "235900")
                .putExtra("From", SignActivity.class.getCanonicalName());
        Activity ws = Robolectric.buildActivity(WorkSpaceActivity.class, intent).setup().get();
        // Returns only once the trip query has been sent and the lecture tile no longer reads
        // "0次", so counts read afterwards come from the loaded trip.
        assertTrue(AppHost.waitFor(() -> lastSent("LAW0281") != null && !"0次".equals(number(ws, R.id.unit_view_fazhijiangzuo))));
        return ws;
    }

    private void record(String busType, int nums) {
        AppHost.call("LAW0221", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripNo", tripNo)
                .fluentPut("busType", busType).fluentPut("detailNums", String.valueOf(nums)));
    }

    /**
     * Checks the prefilled text before typing, so every caller also confirms which total the
     * dialog starts from.
     */
    private void enterCount(Activity ws, int tile, String prefilled, String count) {
        ws.findViewById(tile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        InputEditTextView input = (InputEditTextView) dialog.findViewById(R.id.input);
        assertEquals(prefilled, input.getContent());
        input.getEditText().setText(count);
        dialog.findViewById(R.id.tv_done).performClick();
    }

    /** Taps the rows of the open category dialog at these flat positions, as laid out. */
    private static void pick(int... rows) {
        ExpandableListView list = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandable_list_view);
        for (int row : rows) {
            // Rows appear only after the list lays out, and a group's options show only once it is
            // expanded, so each tap first waits for enough rows.
            assertTrue(AppHost.waitFor(() -> list.getChildCount() > row));
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        }
    }

    private static void waitToast(String text) {
        // The expected text doubles as the failure message, so a timeout names the toast that
        // never came.
        assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Each tile carries its own text_view_number child, which holds the count with its unit or the
     * lecture prompt.
     */
    private static String number(Activity ws, int tile) {
        return ((TextView) ws.findViewById(tile).findViewById(R.id.text_view_number)).getText().toString();
    }

    /**
     * Joins busType, recordType, oDetailNums and detailNums as "type/record/old/new" so a single
     * assertion can check a whole request.
     */
    private static String typeAndCounts(JSONObject body) {
        return body.getString("busType") + "/" + body.getString("recordType") + "/" + body.getString("oDetailNums")
                + "/" + body.getString("detailNums");
    }

    /**
     * Walks SENT from the newest entry and returns the body of the latest request whose head
     * carries this tranCode, or null when none was sent.
     */
    private static JSONObject lastSent(String tranCode) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (tranCode.equals(SENT.get(i).getJSONObject("head").getString("tranCode"))) {
                return SENT.get(i).getJSONObject("body");
            }
        }
        return null;
    }
}
