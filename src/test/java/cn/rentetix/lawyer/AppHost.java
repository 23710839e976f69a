package cn.rentetix.lawyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.LawyerBackend;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.splash.SplashActivity;

/**
 * Runs the app as its user does, under Robolectric: the backend stand-in in-process, the launcher
 * intent, and each screen the app opens created in turn. Shared by the start command and the tests.
 */
public final class AppHost {
    private static LawyerBackend backend;
    private static final StringBuffer console = new StringBuffer();

    private AppHost() {
    }

    /**
     * Starts the backend stand-in once per JVM and points the app at it. Each test's application
     * starts afresh: the app's singletons and the event bus forget the previous test's.
     */
    public static LawyerBackend backend() {
        forget(UserSession.class, "instance");
        forget(EventBus.class, "defaultInstance");
        if (backend == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    console.append(new String(b, off, len, StandardCharsets.UTF_8));
                }
            }, true));
            backend = LawyerBackend.start(0);
        }
        offline(false);
        return backend;
    }

    /** The backend out of reach (a closed port), or back. */
    public static void offline(boolean down) {
        System.setProperty(ServerConfig.SERVER_PROPERTY, down ? "http://127.0.0.1:1" : backend.baseUrl());
        LawyerHttp.clear();
    }

    /** The last SMS code the backend sent to this phone, read off its console. */
    public static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS to " + phone + " \\(type \\d+\\): (\\d{6})").matcher(console);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** How many calls of this tranCode the backend has answered so far, read off its console. */
    public static int answered(String tranCode) {
        Matcher m = Pattern.compile("(?m)^" + tranCode + " -> ").matcher(console);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /** Lets the main looper and the network threads run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** Lets the app run for a while of its own time, the network answering meanwhile. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(5);
        }
    }

    /** The launcher intent, as the home screen sends it (screens started before it are left behind). */
    public static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Creates the next screen the app started within the wait, or returns null. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the screens the app opens from the launcher until it stops opening new ones. */
    public static Activity start(PrintStream log) {
        Activity screen = launch();
        for (Activity next = screen; next != null; next = next()) {
            screen = next;
            if (log != null) {
                run(1500);
                log.println("== " + screen.getClass().getSimpleName());
                log.println(String.join(" | ", visibleTexts(screen.getWindow().getDecorView())));
            }
        }
        return screen;
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Registers a lawyer with a password and a completed profile, straight at the backend. */
    public static String registerLawyer(String phone, String password) {
        call("SYS0110", new JSONObject().fluentPut("mobileNo", phone).fluentPut("sendType", "02").fluentPut("userType", "01"));
        JSONObject login = call("LAW0110", new JSONObject().fluentPut("lawMobileno", phone).fluentPut("lawVercode", smsCode(phone)));
        String lawId = login.getString("lawId");
        call("LAW0120", new JSONObject().fluentPut("lawId", lawId).fluentPut("lawPassword", Md5Util.md5(password))
                .fluentPut("lawHead", "/none.jpg").fluentPut("lawName", "张律师").fluentPut("lawCompany", "东湖律师事务所")
                .fluentPut("lawMobileno", phone).fluentPut("lawEmail", "zhang@example.com").fluentPut("lawSex", "0")
                .fluentPut("communityIds", JSON.parseArray("[{\"communityId\":\"110101\",\"communityName\":\"湖滨社区\"}]")));
        return lawId;
    }

    /** One backend call as the app makes it (after backend()); returns the answer's body, failing on a refusal. */
    public static JSONObject call(String tranCode, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/renteTix/phone").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            c.setRequestProperty("tranCode", tranCode);
            JSONObject request = new JSONObject().fluentPut("head", new JSONObject().fluentPut("tranCode", tranCode))
                    .fluentPut("body", body);
            c.getOutputStream().write(request.toJSONString().getBytes("UTF-8"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                for (int b; (b = in.read()) >= 0; ) {
                    bytes.write(b);
                }
            }
            JSONObject answer = JSON.parseObject(bytes.toString("UTF-8"));
            if (!"GRN00000".equals(answer.getJSONObject("head").getString("errorCode"))) {
                throw new IllegalStateException(tranCode + ": " + answer);
            }
            return answer.getJSONObject("body");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(Class<?> type, String singleton) {
        try {
            Field field = type.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
