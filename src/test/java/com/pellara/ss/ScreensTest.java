/*
 * Robolectric tests of navigation from the main screen: the FAQ and About buttons start their
 * activities, the back key goes to the home screen, and a missing network shows a toast. start()
 * clears the intents started during setup, so getNextStartedActivity returns only what the test's
 * own click started.
 */
package com.pellara.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pellara.ss.ui.activity.AboutActivity;
import com.pellara.ss.ui.activity.FaqActivity;
import com.pellara.ss.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void faqAndAboutOpenFromTheirButtons() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.id_faq).performClick();
        Intent faq = shadow.getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        // Building FaqActivity from the captured intent checks that the screen sets up with it.
        Robolectric.buildActivity(FaqActivity.class, faq).setup();

        activity.findViewById(R.id.id_about).performClick();
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        TextView version = Robolectric.buildActivity(AboutActivity.class, about).setup().get()
                .findViewById(R.id.about_version);
        // The About screen's version line must be main_version formatted with "1.0".
        assertEquals(app.getString(R.string.main_version, "1.0"), version.getText().toString());
    }

    @Test
    public void backKeyGoesHome() {
        MainActivity activity = start();
        // With the default shadow network, no network toast appears. So the toast checked in the
        // last test comes from the null network alone.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.network_tips_desc)));
        // Returning true means the activity handled back itself. What it does is start the home
        // intent checked below.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void missingNetworkShowsToast() {
        // The null network info is set before start(), because the check runs while the screen is
        // set up.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.network_tips_desc)));
    }
}
