/*
 * Robolectric tests that drive the theme app from its launcher entry: the splash's progress
 * animation, then MainActivity's status and tap behaviour for each host state. The host app is
 * absent, or registered with a chosen version code in the shadow package manager. openMain
 * installs the host first, launches the splash, and builds MainActivity from the intent the splash
 * started. With version 299 a tap only warns; with 300 it activates.
 */
package com.alpha.applock.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alpha.applock.plugin.christmasGift.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test a fresh application, so packages installed in one test do not
     * leak into another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        // The launcher activity is found through the manifest's launch intent, and setup() runs it
        // through create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alpha.applock";
        info.versionCode = versionCode;
        // Registers the host package under the name the theme broadcasts to, with the given
        // version code.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens MainActivity as the splash does; a host version of 0 leaves the host uninstalled. */
    private ActivityController<MainActivity> openMain(int hostVersion) throws Exception {
        if (hostVersion > 0) {
            install(hostVersion);
        }
        // Reads the intent the splash recorded as started and feeds it to MainActivity.
        Intent intent = shadowOf(launch()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void splashCountsUpThenOpensMain() throws Exception {
        // With frames paused, the animator moves only when the test sets its play time by hand.
        ShadowChoreographer.setPaused(true);
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        Object handler = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
        // The test takes the first callback registered with the animation handler singleton to be
        // the splash's animator.
        ValueAnimator animator = (ValueAnimator) ((List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")).get(0);
        // These play times pin the animator's timing. At 437 ms the progress reads 34 with the
        // check-device text, 438 ms switches to the graphics text, and 813 ms to the loading text.
        animator.setCurrentPlayTime(437);
        assertEquals(34, ((ProgressBar) splash.findViewById(R.id.pb)).getProgress());
        assertEquals("34%", text(splash, R.id.tv_percent));
        assertEquals(app.getString(R.string.check_device), text(splash, R.id.tv_desc));
        animator.setCurrentPlayTime(438);
        assertEquals(app.getString(R.string.opt_graphics), text(splash, R.id.tv_desc));
        animator.setCurrentPlayTime(813);
        assertEquals(app.getString(R.string.loading_res), text(splash, R.id.tv_desc));
        ShadowChoreographer.setPaused(false);
        // Resuming frames and idling 1250 ms lets the animation finish. The splash then shows
        // 100%, starts MainActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals("100%", text(splash, R.id.tv_percent));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftEarlyOpensNothing() {
        ShadowChoreographer.setPaused(true);
        // The splash is destroyed while its animation is frozen. Idling afterwards shows that
        // leaving early starts no activity.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void statusFollowsHostOnResume() throws Exception {
        ActivityController<MainActivity> main = openMain(0);
        assertEquals(app.getString(R.string.install), text(main.get(), R.id.tv_active));
        assertEquals(app.getString(R.string.desc_install), text(main.get(), R.id.tv_desc));
        // The host is installed between pause and resume. The changed texts show that the status
        // is re-read on resume, not only on create.
        main.pause();
        install(300);
        main.resume();
        assertEquals(app.getString(R.string.active), text(main.get(), R.id.tv_active));
        assertEquals(app.getString(R.string.desc_active), text(main.get(), R.id.tv_desc));
    }

    @Test
    public void tapWithoutHostOpensMarket() throws Exception {
        MainActivity main = openMain(0).get();
        // With no host, a tap starts a view intent for the market URI and leaves the activity
        // open.
        main.findViewById(R.id.tv_active).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(app.getString(R.string.market_uri), market.getDataString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tapWithOldHostOnlyWarns() throws Exception {
        MainActivity main = openMain(299).get();
        main.findViewById(R.id.tv_active).performClick();
        // Idling lets the posted toast appear before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("You are using the applock with old version, please update !", ShadowToast.getTextOfLatestToast());
        // An old host gets neither the theme broadcast nor the setup screen.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tapWithNewHostActivatesTheme() throws Exception {
        MainActivity main = openMain(300).get();
        Resources res = app.getResources();
        main.findViewById(R.id.tv_active).performClick();
        // The broadcast is sent explicitly to the host's receiver and carries the theme's package,
        // name, id and type, plus a false video flag. The defaults -1 and true make a missing
        // extra fail the check.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.alpha.applock.theme.active", broadcast.getAction());
        assertEquals(new ComponentName("com.alpha.applock", "com.locker.app.receiver.ThemeActiveReceiver"), broadcast.getComponent());
        assertEquals(app.getPackageName(), broadcast.getStringExtra("theme_receiver_packagename"));
        assertEquals(app.getString(R.string.theme_name), broadcast.getStringExtra("theme_receiver_name"));
        assertEquals(res.getInteger(R.integer.theme_id), broadcast.getIntExtra("theme_receiver_id", -1));
        assertEquals(res.getInteger(R.integer.theme_type), broadcast.getIntExtra("theme_receiver_type", -1));
        assertFalse(broadcast.getBooleanExtra("theme_receiver_is_video", true));

        // Nothing starts at 399 ms and the setup screen starts at 400 ms, which pins the delay
        // after the tap to exactly 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent setup = shadowOf(app).getNextStartedActivity();
        // The setup intent targets the host's password setup activity and repeats the theme extras
        // under its own keys. MainActivity then finishes.
        assertEquals(new ComponentName("com.alpha.applock", "com.locker.app.SetupPasswordActivity"), setup.getComponent());
        assertTrue(setup.getBooleanExtra("FromThemePlugin", false));
        assertEquals(res.getInteger(R.integer.theme_id), setup.getIntExtra("ThemeId", -1));
        assertEquals(app.getPackageName(), setup.getStringExtra("ThemePackageName"));
        assertEquals(app.getString(R.string.theme_name), setup.getStringExtra("ThemeName"));
        assertEquals(res.getInteger(R.integer.theme_type), setup.getIntExtra("ThemeType", -1));
        assertFalse(setup.getBooleanExtra("isVideo", true));
        assertTrue(main.isFinishing());
    }
}
