/*
 * Drives the trip sign-in flow through Robolectric against the backend that AppHost.backend() sets
 * up. Before each test, a fresh lawyer is registered, a trip dated today is created through
 * LAW0210, and location and camera permissions are granted. locateAt feeds positions through the
 * shadow LocationManager, and tapHeaderTrip builds the home screen and taps its header. Photos are
 * supplied by answering the camera's activity-for-result requests by hand, and outcomes are read
 * from toasts, alert dialogs, the intents the shadow application records and the trip state that
 * LAW0281 returns.
 */
package cn.rentetix.lawyer.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.rentetix.lawyer.AppHost;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.camera.CameraActivity;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.main.view.HomeTopView;

/**
 * Signing in at a trip: the home header's distance check, the camera photo, the upload and
 * LAW0220, then the workspace.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Trip position sent to LAW0210 as strings; the tests move the device by offsetting only the
     * latitude from it, so the distance depends on that offset alone.
     */
    private static final double TRIP_LAT = 30.5460;
    private static final double TRIP_LNG = 114.3420;

    /**
     * Static so it keeps counting across the new instance JUnit makes for each test, giving each
     * test its own phone number: 13900001000, then 13900001001, and so on.
     */
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();
    private String lawId;
    private String tripNo;

    /**
     * Runs before every test, so each test starts with a new lawyer and a new trip and shares no
     * trip state with the others.
     */
    @Before
    public void lawyerWithTripToday() {
        AppHost.backend();
        lawId = AppHost.registerLawyer("1390000" + (1000 + seq++), "password1");
        UserSession.getInstance().setUserId(app, lawId);
        // The trip date is today's in yyyyMMdd form, and the returned tripNo is what the sign
        // screen and LAW0281 are checked against.
        tripNo = AppHost.call("LAW0210", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripName", "社区普法")
                .fluentPut("tripType", "100000000000").fluentPut("tripLongitude", String.valueOf(TRIP_LNG))
                .fluentPut("tripLatitude", String.valueOf(TRIP_LAT)).fluentPut("tripPro", "湖北省")
                .fluentPut("tripCity", "武汉市").fluentPut("tripDistrict", "武昌区").fluentPut("tripArea", "湖滨社区")
                .fluentPut("tripDate", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .fluentPut("tripTime", "235900").fluentPut("tripDoor", "1号")).getString("tripNo");
        // Location lets the home header take a fix, and camera lets the photo area start
        // CameraActivity; signWithoutPhotoIsRefused takes the camera permission back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * Full happy path from the header tap through the photo to the workspace, with the trip state
     * checked on the backend afterwards.
     */
    @Test
    public void signInNearTripWithPhotoOpensWorkspace() throws Exception {
        locateAt(TRIP_LAT + 0.01, TRIP_LNG); // about 1.1 km away
        tapHeaderTrip();
        Activity sign = AppHost.next();
        assertTrue(sign instanceof SignActivity);

        sign.findViewById(R.id.view_center).performClick();
        // Gives the click's posted work 200 ms to start the camera screen before the recorded
        // intent is read.
        AppHost.run(200);
        ShadowActivity.IntentForResult toCamera = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        // CameraActivity is built from the exact intent SignActivity sent, so it sees the same
        // extras; it then asks the system camera for a picture.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        android.net.Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the system camera's part by writing a few bytes to the output uri CameraActivity
        // supplied.
        try (OutputStream out = camera.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        // Forwards the finished camera's result code and data to SignActivity, the hop the
        // framework would make between the two screens.
        shadowOf(sign).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        lastStarted(); // the camera's
        sign.findViewById(R.id.text_view_to_sign).performClick();
        Activity workspace = AppHost.next();
        assertTrue(workspace instanceof WorkSpaceActivity);
        assertEquals(tripNo, workspace.getIntent().getStringExtra("Trip_Id"));
        JSONObject trip = AppHost.call("LAW0281", new JSONObject().fluentPut("tripNo", tripNo));
        // After a successful sign-in, LAW0281 reports tripStt "1"; a trip that was never signed
        // reads "2", as signWithoutPhotoIsRefused checks.
        assertEquals("1", trip.getString("tripStt"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(workspace.getWindow().getDecorView()).contains("(点击开始)")));
    }

    /** With the camera refused, the photo area opens no camera, and signing without a photo is refused. */
    @Test
    public void signWithoutPhotoIsRefused() {
        // With the camera denied, tapping the photo area must start nothing, so the photo file
        // never exists when sign is pressed.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, SignActivity.class).putExtra("Trip_Id", tripNo);
        Activity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        sign.findViewById(R.id.view_center).performClick();
        // Waits 100 ms so that any camera start the click posts would be recorded before the queue
        // is checked empty.
        AppHost.run(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        sign.findViewById(R.id.text_view_to_sign).performClick();
        assertEquals("上传的图片文件不存在，请重新上传", ShadowToast.getTextOfLatestToast());
        assertEquals("2", AppHost.call("LAW0281", new JSONObject().fluentPut("tripNo", tripNo)).getString("tripStt"));
    }

    /** Too far: a fresh fix is taken and, still too far, explained; once near, sign-in opens. */
    @Test
    public void tooFarChecksAFreshFix() {
        // The alert text is expected to include the latitude as formatted by Java's double
        // concatenation, so it must be the exact simulated value.
        locateAt(TRIP_LAT + 0.2, TRIP_LNG); // about 22 km away
        HomeTopView header = tapHeaderTrip();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("当前纬度：" + (TRIP_LAT + 0.2)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Moves near and clears the recorded dialog, so a dialog found afterwards can only come
        // from a later tap.
        locateAt(TRIP_LAT + 0.01, TRIP_LNG);
        ShadowAlertDialog.reset();
        header.performClick();
        // The tap after moving shows no dialog within 500 ms; only the following tap is checked to
        // open SignActivity.
        AppHost.run(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        header.performClick();
        assertTrue(AppHost.next() instanceof SignActivity);
    }

    /** A cancelled retake drops the photo taken before; a refused sign-in stays on the screen with the reason. */
    @Test
    public void retakeCancelledOrSignRefused() throws Exception {
        // Sets the trip to state "3" before the screen opens, so the later sign-in with a photo is
        // answered with the refusal toast.
        AppHost.call("LAW0212", new JSONObject().fluentPut("lawId", lawId).fluentPut("tripNo", tripNo).fluentPut("tripStt", "3"));
        Intent intent = new Intent(app, SignActivity.class).putExtra("Trip_Id", tripNo);
        Activity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        // Result code 20 with a path counts as a taken photo here; the cancelled retake that
        // follows is expected to delete this file.
        File photo = takePhoto(sign, 20);
        takePhoto(sign, Activity.RESULT_CANCELED);
        assertFalse(photo.exists());
        sign.findViewById(R.id.text_view_to_sign).performClick();
        assertEquals("上传的图片文件不存在，请重新上传", ShadowToast.getTextOfLatestToast());

        takePhoto(sign, 20);
        sign.findViewById(R.id.text_view_to_sign).performClick();
        assertTrue(AppHost.waitFor(() -> "签到失败，行程已取消".equals(ShadowToast.getTextOfLatestToast())));
        // The latest started intent is still the camera's, which shows the refused sign-in opened
        // no workspace.
        assertEquals(CameraActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    /**
     * Empties the shadow application's queue of started intents and returns the newest one, or
     * null when nothing was started.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /** Taps the photo area; the camera answers with this result code and a new photo's path. */
    private File takePhoto(Activity sign, int resultCode) throws Exception {
        sign.findViewById(R.id.view_center).performClick();
        AppHost.run(100);
        // Each call makes a new uniquely named file in the app's files directory, so a retake
        // never overwrites the earlier photo.
        File photo = File.createTempFile("IMG_", ".jpg", app.getFilesDir());
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, (byte) 0xff, (byte) 0xd9});
        shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, resultCode,
                new Intent().putExtra("path", photo.getPath()));
        return photo;
    }

    /**
     * The fix gets the current time as its timestamp, the GPS provider is switched on, and then
     * the fix is pushed to the shadow manager.
     */
    private void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Returns the header so tooFarChecksAFreshFix can tap it again without rebuilding
     * MainActivity.
     */
    private HomeTopView tapHeaderTrip() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home stops locating when it resumes and starts again 60 s later; that first fix loads the header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // One-element array because the lambda below may only capture effectively final locals,
        // yet it has to store the view it finds.
        final HomeTopView[] header = new HomeTopView[1];
        assertTrue(AppHost.waitFor(() -> (header[0] = find(main.getWindow().getDecorView(), HomeTopView.class)) != null
                && AppHost.visibleTexts(header[0]).contains("社区普法")));
        // Taps the header's sign text rather than the header itself; later taps in
        // tooFarChecksAFreshFix go to the header view.
        header[0].findViewById(R.id.text_view_sign).performClick();
        return header[0];
    }

    /**
     * Depth-first search in pre-order over the view tree: it returns the first view of the given
     * type, the root itself included, and null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
