/*
 * Runs the app's real launch path in a test and prints the outcome. It resolves the launcher
 * activity from the manifest and builds it through setup. It then drains queued main-thread work
 * and reports which engine view the activity created and what that view loaded.
 */
package app.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.settings.BrowserSettings;

/**
 * The README's start: launches the manifest's launcher activity under Robolectric and prints what
 * the main screen shows. -Dengine=system picks the system web view.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Must be set before buildActivity, since it is a static flag read while the screen is
        // built. It also stays set for later tests in the same JVM.
        BrowserSettings.useSystemWebView = "system".equals(System.getProperty("engine"));
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity. This gives null when there is none, which
        // then fails on getComponent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast fails with ClassCastException when the launcher activity is not a
        // BrowserActivity.
        BrowserActivity activity = (BrowserActivity) Robolectric.buildActivity(screen, launch).setup().get();
        // Runs tasks posted to the main looper during setup, so the printed address and title
        // reflect loads queued after onCreate.
        ShadowLooper.idleMainLooper();
        System.out.println("screen:       " + screen.getName());
        // The engine is told by which field was filled: x5WebView non-null means X5, otherwise
        // systemWebView is used.
        System.out.println("engine:       " + (activity.x5WebView != null ? "X5 (SwipeWebView)" : "system (TouchWebView)"));
        System.out.println("loaded:       " + (activity.x5WebView != null ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl()));
        System.out.println("address bar:  " + activity.addressBar.getText());
        System.out.println("title:        " + activity.getTitle());
    }
}
