/*
 * Hosts the Unity player full screen and lays a container over it that shows a single native
 * express ad. It also offers public methods, each taking an ignored int argument, to load, query,
 * show and hide that ad, plus methods that open store pages. onCreate builds the player and the
 * overlay, then starts the first load. Loading, showing and hiding run on the UI thread and share
 * nativeExpressADView and the adsInitDone flag. A load request sets the flag and clears the view,
 * the SDK listener stores the loaded view, ShowNativeAd renders and places it, and hiding or
 * closing leads to the next load. Lifecycle, key and motion events are forwarded to the Unity
 * player.
 */
package com.elvoro.happy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UnityPlayerActivity extends Activity {
    /**
     * Static, so every instance and every call shares it; the value checkIfUrlExists returns is
     * this field as it stands when the method ends.
     */
    static boolean URL_exists = true;

    // Sends a HEAD request; a failed request keeps the result true.
    static boolean checkIfUrlExists(final String URLName) {
        UnityPlayerActivity.URL_exists = true;
        HttpURLConnection con = null;
        try {
            // setFollowRedirects is static and applies to every HttpURLConnection in the process,
            // so a redirect is returned as is: a 302 reply, for example, is not 200 and makes the
            // result false.
            HttpURLConnection.setFollowRedirects(false);
            con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                UnityPlayerActivity.URL_exists = true;
            }
            else {
                UnityPlayerActivity.URL_exists = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return UnityPlayerActivity.URL_exists;
    }

    /**
     * Set to this in InitNativeAd and passed to the SDK constructor as its context.
     */
    UnityPlayerActivity thisActivity;
    String TAG;
    private ViewGroup adContainer;
    NativeExpressAD nativeAd;
    NativeExpressADView nativeExpressADView;
    /**
     * True from a load request until ShowNativeAd, HideNativeAd or onADClosed clears it; while it
     * is true, InitNativeAd returns without loading again.
     */
    boolean adsInitDone;
    protected UnityPlayer mUnityPlayer;

    /**
     * Starts with no SDK object, no loaded view and no load pending, so the first InitNativeAd
     * call builds and loads.
     */
    public UnityPlayerActivity() {
        TAG = "Native Ads";
        nativeAd = null;
        nativeExpressADView = null;
        adsInitDone = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The platform only accepts FEATURE_NO_TITLE before content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        this.mUnityPlayer = new UnityPlayer(this);
        this.setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();
        // Display metrics are read once here, only to size the overlay container.
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int ww = dm.widthPixels;
        final int hh = dm.heightPixels;
        this.adContainer = new RelativeLayout(this);
        // Both MATCH_PARENT sizes are replaced with the display's pixel size measured at creation.
        final ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vlp.width = ww;
        vlp.height = hh;
        // The container is added as an extra content view on top of the Unity player, so an ad
        // placed in it draws above the game.
        UnityPlayer.currentActivity.getWindow().addContentView(this.adContainer, vlp);
        this.InitNativeAd(1);
    }

    /**
     * Requests one ad on the UI thread. It is skipped while adsInitDone is true; otherwise the SDK
     * object is created on first use with a 225 by 225 size and the listener below, one ad is
     * requested, and the old view is dropped.
     */
    public void InitNativeAd(final int unused) {
        this.thisActivity = this;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(UnityPlayerActivity.this.TAG, "InitNativeAd... adsInitDone =" + UnityPlayerActivity.this.adsInitDone);
                if (UnityPlayerActivity.this.adsInitDone) {
                    return;
                }
                // The SDK object and its listener are built once and reused for every later load;
                // the video option is set only at that creation.
                if (UnityPlayerActivity.this.nativeAd == null) {
                    UnityPlayerActivity.this.nativeAd = new NativeExpressAD(UnityPlayerActivity.this.thisActivity, new ADSize(225, 225), Constants.APPID, Constants.NativeExpressPosID, new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onNoAD(final AdError adError) {
                            Log.i(UnityPlayerActivity.this.TAG, "AdError" + adError.getErrorCode() + ":" + adError.getErrorMsg());
                        }

                        @Override
                        public void onADLoaded(final List<NativeExpressADView> adList) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADLoaded");
                            // A view still held from an earlier load is destroyed before the first
                            // entry of the new list replaces it; get(0) needs the list to have at
                            // least one entry.
                            if (UnityPlayerActivity.this.nativeExpressADView != null) {
                                UnityPlayerActivity.this.nativeExpressADView.destroy();
                            }
                            UnityPlayerActivity.this.nativeExpressADView = adList.get(0);
                            if (UnityPlayerActivity.this.nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                                return;
                            }
                        }

                        @Override
                        public void onRenderFail(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onRenderFail");
                            // Retries after 10000 ms (10 s); the retry loads only if adsInitDone
                            // is false by then, because InitNativeAd otherwise returns at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayerActivity.this.InitNativeAd(1);
                                }
                            }, 10000L);
                        }

                        @Override
                        public void onRenderSuccess(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onRenderSuccess");
                        }

                        @Override
                        public void onADExposure(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADExposure");
                        }

                        @Override
                        public void onADClicked(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADClicked");
                        }

                        @Override
                        public void onADClosed(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADClosed");
                            // The flag is cleared first so that the immediate InitNativeAd call
                            // below is not skipped.
                            UnityPlayerActivity.this.adsInitDone = false;
                            UnityPlayerActivity.this.InitNativeAd(1);
                        }

                        @Override
                        public void onADLeftApplication(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADLeftApplication");
                        }

                        @Override
                        public void onADOpenOverlay(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADOpenOverlay");
                        }

                        @Override
                        public void onADCloseOverlay(final NativeExpressADView nativeExpressADView) {
                            Log.i(UnityPlayerActivity.this.TAG, "onADCloseOverlay");
                        }
                    }

                );
                    UnityPlayerActivity.this.nativeAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
                }
                // Asks for a single ad; the result comes back later through onADLoaded or onNoAD.
                UnityPlayerActivity.this.nativeAd.loadAD(1);
                // The previous view is destroyed, and until onADLoaded stores a new view,
                // GetNativeAdReady reports 0.
                if (UnityPlayerActivity.this.nativeExpressADView != null) {
                    UnityPlayerActivity.this.nativeExpressADView.destroy();
                }
                UnityPlayerActivity.this.nativeExpressADView = null;
                UnityPlayerActivity.this.adsInitDone = true;
            }
        }

        );
    }

    /**
     * Returns 1 when a loaded view is held and 0 otherwise. It reads the field on the calling
     * thread, so a load that InitNativeAd has queued but the UI thread has not yet run can still
     * report 1.
     */
    public int GetNativeAdReady(final int unused) {
        if (this.nativeExpressADView != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Renders the held view and puts it in the overlay in place of anything already there; with no
     * view loaded, it does nothing.
     */
    public void ShowNativeAd(final int unused) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(UnityPlayerActivity.this.TAG, "ShowNativeAd...");
                if (UnityPlayerActivity.this.nativeExpressADView != null) {
                    Log.i(UnityPlayerActivity.this.TAG, "Render...");
                    UnityPlayerActivity.this.nativeExpressADView.render();
                    if (UnityPlayerActivity.this.adContainer.getChildCount() > 0) {
                        UnityPlayerActivity.this.adContainer.removeAllViews();
                    }
                    final DisplayMetrics dm = new DisplayMetrics();
                    UnityPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    final int ww = dm.widthPixels;
                    final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The ad starts a third of the display width from the left, for example 360 px
                    // on a 1080 px wide screen; its top stays at 0 and its size wraps its content.
                    layoutParam.leftMargin = ww / 3;
                    UnityPlayerActivity.this.adContainer.addView(UnityPlayerActivity.this.nativeExpressADView, layoutParam);
                    // Clearing the flag lets the next InitNativeAd load again; the shown view
                    // stays stored, so GetNativeAdReady keeps returning 1 until a new load clears
                    // it.
                    UnityPlayerActivity.this.adsInitDone = false;
                }
            }
        }

        );
    }

    /**
     * Removes the shown ad and requests a fresh one 10 s later; with no view held it does nothing
     * and schedules no reload.
     */
    public void HideNativeAd(final int unused) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnityPlayerActivity.this.nativeExpressADView != null) {
                    if (UnityPlayerActivity.this.adContainer.getChildCount() > 0) {
                        UnityPlayerActivity.this.adContainer.removeAllViews();
                    }
                    UnityPlayerActivity.this.adsInitDone = false;
                    // The Handler is created inside the UI-thread runnable, so the delayed reload
                    // is posted to the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayerActivity.this.InitNativeAd(1);
                        }
                    }, 10000L);
                }
            }
        }

        );
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // started the activity.
        this.setIntent(intent);
    }

    /**
     * Returns the device brand in lower case; for example, ABC becomes abc.
     */
    public String GetChannel() {
        return Build.BRAND.toLowerCase();
    }

    protected void onDestroy() {
        // The Unity player is shut down before the activity's own teardown runs.
        this.mUnityPlayer.quit();
        super.onDestroy();
    }

    protected void onPause() {
        // On pause and on resume, super runs first and then the player is paused or resumed.
        super.onPause();
        this.mUnityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
    }

    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Other levels only reach super.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity. Other events pass through normal dispatch
        // to onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Key-up and key-down events go to Unity, and its return value decides whether the event
        // counts as handled.
        return this.mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events are passed to Unity the same way, with Unity's return value
     * as the result.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(final MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Opens a fixed web page for another app's package; no handler package is set, so any app that
     * handles the link may open it.
     */
    public void GoPopStar(final int unused) {
        final Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.examplestudio.popstar");
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no activity handles the link, the exception is only printed and nothing opens.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store page for packName. On devices whose lower-cased brand contains one of five
     * listed names, it uses a market link pinned to that brand's store app; elsewhere it uses a
     * web link that is checked first with a HEAD request.
     */
    public void GoLLK(final String packName) {
        final String brand = Build.BRAND.toLowerCase();
        Log.d("unitydebug", "brand=" + brand);
        Uri uri;
        if (brand.contains("oneplus") || brand.contains("oppo") || brand.contains("vivo") || brand.contains("honor") || brand.contains("xiaomi")) {
            uri = Uri.parse("market://details?id=" + packName);
        } else {
            uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + packName);
            // The HEAD check runs synchronously before the intent is built. A non-200 reply,
            // including a redirect, swaps in the page for this app's own package, while a network
            // failure keeps the original link because the check then returns true.
            final boolean flag = checkIfUrlExists("http://a.app.qq.com/o/simple.jsp?pkgname=" + packName);
            if (!flag) {
                uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.elvoro.happy");
            }
            Log.d("unitydebug", "flag=" + flag);
        }
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Brands are tested in this order, so a brand containing several names gets the first
            // match; a brand outside the list leaves the package unset, and any handler may open
            // the link.
            if (brand.toLowerCase().contains("oneplus")) {
                goToMarket.setPackage("com.oneplus.market");
            } else if (brand.toLowerCase().contains("oppo")) {
                goToMarket.setPackage("com.oppo.market");
            } else if (brand.toLowerCase().contains("vivo")) {
                goToMarket.setPackage("com.bbk.appstore");
            } else if (brand.toLowerCase().contains("honor")) {
                goToMarket.setPackage("com.huawei.appmarket");
            } else if (brand.toLowerCase().contains("xiaomi")) {
                goToMarket.setPackage("com.xiaomi.market");
            }
            // If the pinned store app is not installed, startActivity throws
            // ActivityNotFoundException, which is only printed.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fixed package's market page in one of two store apps, chosen by brand; if the chosen
     * store is not installed, the exception is printed and nothing opens.
     */
    public void GoRate(final int unused) {
        final Uri uri = Uri.parse("market://details?id=com.examplestudio.paintd");
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            final String brand = Build.BRAND;
            if (brand.toLowerCase().contains("vivo")) {
                goToMarket.setPackage("com.bbk.appstore");
            } else {
                goToMarket.setPackage("com.tencent.android.qqdownloader");
            }
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
