/*
 * Drives the home screen through AppHost as a user would. Each test signs in, clicks a
 * navigation-bar button, waits for the next activity with AppHost.next, and then checks that
 * activity's type and that the previous screen is finishing. Also covered are the set-top-box
 * popup, a search query passed on as an Intent extra, the DVR button for an account without that
 * capability, and the back-button confirmation dialog. The tap helper holds the click, wait and
 * check sequence that the screen-to-screen chain relies on.
 */
package com.braranex.android.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.capabilities.CapabilityCode;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.livetv2.LiveTv2PhoneActivity;
import com.braranex.android.ui.rdvr2.Rdvr2Activity;
import com.braranex.android.ui.search.SearchTitlesActivity;
import com.braranex.android.ui.settings.SettingsActivity;
import com.braranex.android.ui.vod.major.VodMajorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and its navigation bar, used as a person would after signing in against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void theNavigationBarOpensEachScreen() throws Exception {
        // signIn with no arguments uses AppHost's default account.
        Activity screen = AppHost.signIn();
        screen = tap(screen, R.id.navigationBarGuideButton, GuideActivity.class);

        screen.findViewById(R.id.navigationBarStbButton).performClick();
        // Robolectric's application shadow returns the popup window opened most recently.
        PopupWindow boxes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the set-top box button shows the boxes", boxes.isShowing());
        // The popup is closed before the next button is used.
        boxes.dismiss();

        screen.findViewById(R.id.navigationBarSearchButton).performClick();
        TextView box = (TextView) screen.findViewById(R.id.navigationBarSearchText);
        box.setText("News");
        // A full Enter press is sent, down and then up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // This waits up to 5000 ms for the activity that the search starts.
        Activity search = AppHost.next(5000);
        assertTrue(search instanceof SearchTitlesActivity);
        // The typed text reaches the search screen as its "query" extra.
        assertEquals("News", search.getIntent().getStringExtra("query"));

        // The search screen has the navigation bar too, so the chain continues from it.
        screen = tap(search, R.id.navigationBarDvrButton, Rdvr2Activity.class);
        screen = tap(screen, R.id.navigationBarVODButton, VodMajorActivity.class);
        screen = tap(screen, R.id.navigationBarSettingsButton, SettingsActivity.class);
        tap(screen, R.id.navigationBarLiveTvButton, LiveTv2PhoneActivity.class);
    }

    @Test
    public void withoutTheDvrCapabilityTheDvrButtonTellsWhy() throws Exception {
        // signIn with these credentials gives an account the test expects to lack the DVR
        // capability.
        Activity home = AppHost.signIn("viewer", "watch2day");
        assertTrue(home instanceof HomeActivity);

        View dvr = home.findViewById(R.id.navigationBarDvrButton);
        // The button is only dimmed to 0.4 alpha and stays clickable. The other buttons keep full
        // alpha.
        assertEquals(0.4f, dvr.getAlpha(), 0.01f);
        assertEquals(1.0f, home.findViewById(R.id.navigationBarGuideButton).getAlpha(), 0.01f);
        dvr.performClick();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        // The message is the code's user text followed by its name and description in parentheses.
        assertEquals(CapabilityCode.RdvrDisable.getUserMsg() + " (RdvrDisable, RDVR disabled)",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // A refused tap starts no activity at all.
        assertNull("no screen opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backFromHomeAsksBeforeClosingTheApp() throws Exception {
        Activity home = AppHost.signIn();
        // Back on home shows a confirmation dialog instead of finishing.
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.confirmMessage),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The dialog's negative button is answered, waiting up to 2000 ms.
        AppHost.answerDialog(DialogInterface.BUTTON_NEGATIVE, 2000);
        assertFalse("cancel stays", home.isFinishing());

        home.onBackPressed();
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        // pump polls isFinishing until it is true or 2000 ms have passed.
        assertTrue("OK closes the app", AppHost.pump(home::isFinishing, 2000));
    }

    /** Taps a navigation bar button and returns the screen it opens, which replaces the tapped one. */
    private static Activity tap(Activity from, int button, Class<?> expected) {
        // Each navigation tap waits up to 20 s for the next screen.
        from.findViewById(button).performClick();
        Activity next = AppHost.next(20000);
        assertTrue(next.toString(), expected.isInstance(next));
        // The tapped screen must be finishing, so screens replace each other rather than piling
        // up.
        assertTrue(from.isFinishing());
        return next;
    }
}
