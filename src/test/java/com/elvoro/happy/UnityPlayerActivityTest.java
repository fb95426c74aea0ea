/*
 * Drives UnityPlayerActivity under Robolectric, with the stub ad loader and stub Unity player in
 * place, and checks the ad overlay, the ad-ready flag, store intents and what is relayed to Unity.
 * Stub ad answers are posted to the main looper, so each test moves them along with idle, idleFor
 * or runOneTask and reads results between steps. Outcomes are read from the log: messages under
 * the "Native Ads" tag are counted as ad callbacks, and the Unity stub's calls appear under
 * "Unity". GoLLK's page check is answered by a local HTTP server reached through the JVM proxy
 * properties.
 */
package com.elvoro.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * JUnit builds a new test instance for each method, so every test starts with an activity that
     * is not yet created. Drive it one way only: through launch() or through single lifecycle
     * steps.
     */
    private final ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class);

    private UnityPlayerActivity launch() {
        // setup() runs create, start, postCreate, resume and visible in that order.
        return controller.setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper, which is how the stubs' posted load and
        // render answers reach the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward and runs each task that falls due, so a test can stop
        // just before or just at a delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ViewGroup overlay(UnityPlayerActivity activity) {
        // Depends on the layout order: child 0 of the content view is the Unity player and child 1
        // is the overlay.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static long count(String message) {
        // Matches whole messages only, so a count is the number of times that exact callback name
        // was logged.
        return logs("Native Ads").stream().filter(message::equals).count();
    }

    @Test
    public void launchLaysOverlayOverUnityAndRequestsFirstAd() {
        UnityPlayerActivity activity = controller.create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(overlay(activity) instanceof RelativeLayout);
        // Nothing is ready after create alone; the first load's answer is still waiting on the
        // looper.
        assertEquals(0, activity.GetNativeAdReady(0));
        controller.start().resume().visible();
        assertEquals(1, activity.GetNativeAdReady(0));
    }

    @Test
    public void initWhileLoadPendingStartsNoSecondLoad() {
        // InitNativeAd is called while the first load is still pending. Each loadAD posts its own
        // answer, so a single onADLoaded shows that no second load began.
        controller.create().get().InitNativeAd(1);
        controller.start().resume().visible();
        assertEquals(1, count("onADLoaded"));
    }

    @Test
    public void showPutsAdInOverlayAndRendersIt() {
        UnityPlayerActivity activity = controller.create().get();
        // Before the load has answered there is no ad, so showing adds nothing to the overlay.
        activity.ShowNativeAd(0);
        assertEquals(0, overlay(activity).getChildCount());

        controller.start().resume().visible();
        activity.ShowNativeAd(0);
        ViewGroup overlay = overlay(activity);
        assertEquals(1, overlay.getChildCount());
        assertSame(activity.nativeExpressADView, overlay.getChildAt(0));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The ad is expected a third of the screen width in from the left, by integer division;
        // for example, a 1080 px width gives 360.
        assertEquals(width / 3, ((RelativeLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams()).leftMargin);
        // visible() has attached the window, so the stub's posted render answer reports success.
        idle();
        assertEquals(1, count("onRenderSuccess"));
        assertEquals(0, count("onRenderFail"));
    }

    @Test
    public void hideEmptiesOverlayAndReloadsTenSecondsLater() {
        UnityPlayerActivity activity = launch();
        activity.ShowNativeAd(0);
        idle();
        NativeExpressADView shown = activity.nativeExpressADView;
        activity.HideNativeAd(0);
        assertEquals(0, overlay(activity).getChildCount());
        // At 9.9 s the hidden ad still counts as ready and is the same view, so the reload has not
        // yet run.
        idleFor(9900);
        assertEquals(1, activity.GetNativeAdReady(0));
        assertSame(shown, activity.nativeExpressADView);
        // Runs the next queued task, which the test expects to be the reload due at 10 s; it
        // clears readiness before the new ad arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, activity.GetNativeAdReady(0));
        idle();
        assertNotSame(shown, activity.nativeExpressADView);
        assertEquals(1, activity.GetNativeAdReady(0));
        // The old view has lost its close mark, which the stub's destroy removes, so this asserts
        // that the hidden ad was destroyed.
        assertEquals(0, shown.getChildCount());
    }

    @Test
    public void closeMarkReloadsAtOnceAndFailedRenderRetriesAfterTenSeconds() {
        UnityPlayerActivity activity = launch();
        activity.ShowNativeAd(0);
        idle();
        ((ViewGroup) overlay(activity).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(1, count("onADClosed"));
        assertEquals(0, activity.GetNativeAdReady(0));
        idle();
        // The second onADLoaded arrives on the next idle, with no delay as there is after a hide.
        assertEquals(2, count("onADLoaded"));

        // Clears the first activity's messages so that the counts below start from zero.
        ShadowLog.clear();
        // visible() is left out, so the window is never attached and the stub's render reports
        // onRenderFail.
        UnityPlayerActivity hidden = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().get();
        idle();
        hidden.ShowNativeAd(0);
        idle();
        assertEquals(1, count("onRenderFail"));
        // Only the startup load has answered at 9.9 s; the retry load lands once the clock reaches
        // 10 s.
        idleFor(9900);
        assertEquals(1, count("onADLoaded"));
        idleFor(100);
        assertEquals(2, count("onADLoaded"));
    }

    @Test
    public void channelIsLowerCaseBrand() {
        // BRAND is set before launch here; the expected channel is simply its lower-case form.
        ShadowBuild.setBrand("HONOR");
        assertEquals("honor", launch().GetChannel());
    }

    @Test
    public void popStarOpensItsPageInNewTask() {
        UnityPlayerActivity activity = launch();
        activity.GoPopStar(0);
        // Takes the intent the activity started; it is null if none was started, and the next line
        // would then throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.examplestudio.popstar", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void lLKOpensBrandStoreOrCheckedWebPage() throws Exception {
        UnityPlayerActivity activity = launch();
        // The brand is changed after launch, so the test expects GoLLK to read it at call time.
        ShadowBuild.setBrand("OPPO");
        activity.GoLLK("com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertEquals("com.oppo.market", intent.getPackage());

        ShadowBuild.setBrand("google");
        // Port 0 lets the system pick a free port. The handler answers 200 only for the known
        // package's query and 404 otherwise, and -1 sends no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> requests = new ArrayList<>();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            boolean known = exchange.getRequestURI().getQuery().equals("pkgname=com.example.known");
            exchange.sendResponseHeaders(known ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        // The old proxy values are saved so that the finally block can put them back for other
        // tests in the same JVM.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        try {
            // HttpURLConnection sends plain http requests through these proxy properties, so the
            // activity's page check reaches the local server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            activity.GoLLK("com.example.known");
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.known", intent.getDataString());
            activity.GoLLK("com.example.gone");
            intent = shadowOf(activity).getNextStartedActivity();
            // For a package the page check rejects (404), the activity is expected to fall back to
            // the page for com.elvoro.happy.
            assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.elvoro.happy", intent.getDataString());
            assertEquals(2, requests.size());
            // One request per GoLLK call, and the check uses HEAD rather than fetching the page.
            assertTrue(requests.get(0).startsWith("HEAD "));
        } finally {
            server.stop(0);
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    private static void restore(String key, String value) {
        // A null saved value means the property was unset; System.setProperty throws on a null
        // value, so it is cleared instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void rateOpensVivoStoreOrQqDownloader() {
        UnityPlayerActivity activity = launch();
        ShadowBuild.setBrand("vivo");
        activity.GoRate(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.examplestudio.paintd", intent.getDataString());
        assertEquals("com.bbk.appstore", intent.getPackage());
        ShadowBuild.setBrand("samsung");
        activity.GoRate(0);
        // Any brand other than the handled ones is expected to go to the qqdownloader package.
        assertEquals("com.tencent.android.qqdownloader", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void relaysLifecycleAndInputToUnity() {
        UnityPlayerActivity activity = launch();
        // Drops the messages from startup so that only the calls below are compared.
        ShadowLog.clear();
        controller.pause().resume();
        activity.onLowMemory();
        activity.onTrimMemory(10);
        // Level 10 is TRIM_MEMORY_RUNNING_LOW and 15 is TRIM_MEMORY_RUNNING_CRITICAL; the expected
        // list has two lowMemory entries, so only the critical trim and onLowMemory are relayed.
        activity.onTrimMemory(15);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // The orientation is flipped so that the configuration really differs from the current
        // one.
        config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(config);
        controller.windowFocusChanged(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        long now = SystemClock.uptimeMillis();
        // An ACTION_MULTIPLE event with repeat count 3 is still expected to give one inject entry,
        // not three.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(touch);
        // The same touch is passed twice, once through each path, giving the two MotionEvent
        // entries.
        activity.onGenericMotionEvent(touch);
        // Stop relays nothing; pause gives "pause" and destroy gives "quit".
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged false", "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "injectEvent MotionEvent", "pause", "quit"), logs("Unity"));
    }
}
