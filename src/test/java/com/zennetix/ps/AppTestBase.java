package com.zennetix.ps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import myapp.MyApp;
import utils.Util;
import stub.StubServer;

/** Runs the app under Robolectric against the stand-in backend in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String RIDER = "13800000001";
    public static final String PASSWORD = "123456";

    protected StubServer server;
    protected MyApp app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.get();
        server.reset();
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Util.isFastDoubleClick keeps its last click in a static field, which outlives a test while the clock
        // starts again for the next one
        Field last = Util.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        app.mainurl = "http://127.0.0.1:" + StubServer.PORT;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void closeActivities() throws Exception {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app itself
            }
        }
        idle();
        // the app's one-shot timers and request threads end in this test: in the next they would reach its
        // screens through the fragments' static handlers (FootableFragment.h) with this test's orders
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(AppTestBase::busyWorker));
    }

    private static boolean busyWorker(Thread t) {
        Thread.State state = t.getState();
        return t.getName().matches("(Timer|Thread)-\\d+")
                && state != Thread.State.WAITING && state != Thread.State.TERMINATED;
    }

    /** Starts an activity as the system would, through its whole start-up. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the activity that {@code from} started last, with the intent it used. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(type.getName()) ? i : null;
        });
        return start(type, next);
    }

    /** Pauses and resumes a started activity, as when the user comes back to it from another screen. */
    protected void resume(Activity a) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == a) {
                c.pause().resume();
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker threads and the main looper run until {@code cond} gives a non-null, non-false value. */
    protected static <T> T waitFor(Callable<T> cond) throws Exception {
        // counted in real sleeps: the app's clock is Robolectric's and stands still between idles
        for (int i = 0; ; i++) {
            idle();
            T v = cond.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            assertTrue("timed out waiting", i < 1500);
            Thread.sleep(20);
        }
    }

    protected static String waitForToast(String prefix) throws Exception {
        return waitFor(() -> {
            String text = ShadowToast.getTextOfLatestToast();
            return text != null && text.startsWith(prefix) ? text : null;
        });
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // a second apart, so that Util.isFastDoubleClick lets each click through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = a.findViewById(id);
        assertTrue("clickable " + v, v.performClick());
        idle();
    }

    /** Logs the seed rider in through the login screen, as a user would, and returns the main screen. */
    protected MainActivity login() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, PASSWORD);
        click(login, R.id.button1);
        return follow(login, MainActivity.class);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the device a GPS fix (the AMap location client reads it through LocationManager) and lets time pass
     * until MainActivity's location callback has kept it. The client hands on China's GCJ-02 coordinates, so the
     * app's position is near, not at, the fix.
     */
    protected void locate(double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        SharedPreferences kept = app.getSharedPreferences("ghts", 0);
        waitFor(() -> {
            // given again at each step, as a GPS receiver repeats its fix: the AMap client may not listen yet
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Math.abs(Double.parseDouble(kept.getString("lat", "0")) - lat) < 0.01
                    && Math.abs(app.getLng() - lng) < 0.01;
        });
    }

    /** The row of the server's db.table whose key holds value, or null. */
    protected JSONObject find(String table, String key, String value) throws Exception {
        synchronized (server) {
            JSONArray all = server.db.getJSONArray(table);
            for (int i = 0; i < all.length(); i++) {
                if (value.equals(all.getJSONObject(i).optString(key))) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        }
    }

    protected JSONObject rider(String clerkid) throws Exception {
        return find("riders", "clerkid", clerkid);
    }

    protected JSONObject order(String orderid) throws Exception {
        return find("orders", "orderid", orderid);
    }

    protected SharedPreferences userInfo() {
        return app.getSharedPreferences("userInfo", 0);
    }
}
