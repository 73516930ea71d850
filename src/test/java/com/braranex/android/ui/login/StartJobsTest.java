/*
 * Drives the app from launch through the splash's configuration dialogs and the EULA screen, and
 * checks what each answer leads to. Each test sets server state through AppHost.server() before
 * AppHost.launch(), then waits for the dialog or activity that follows. shownDialog, message and
 * nextStarted read Robolectric's record of the latest dialog and the started intents.
 * StartRulesTest reuses shownDialog and message, so they stay package-visible.
 */
package com.braranex.android.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.auth.BhtvLoginService;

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
 * The splash's configuration dialogs and the EULA's refusal, run from the launcher as a person
 * would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void anExpiredConfigurationOffersTheUpgradeInTheStore() throws Exception {
        // The expired flag is set before launch; a launch with a current configuration would not
        // show the upgrade dialog this test waits for.
        AppHost.server().setConfigExpired(true);
        Activity splash = AppHost.launch();
        AlertDialog dialog = shownDialog();
        assertEquals(splash.getString(R.string.upgrade_message), message(dialog));
        assertEquals(splash.getString(R.string.upgrade), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        // The store intent names this app's own package, so the upgrade points at the installed
        // app.
        assertEquals("market://details?id=com.BHTV", nextStarted().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deprecationNoticeLetsTheUserGoOnUntilTheAppIsReplaced() throws Exception {
        StubServer server = AppHost.server();
        // the notice began two and a half days ago and runs seven days: five whole days are left
        server.setConfigSetting("oneAppDeprecatedMessageBeginDate", String.valueOf(System.currentTimeMillis() - 60L * 3600 * 1000));
        Activity splash = AppHost.launch();
        AlertDialog notice = shownDialog();
        assertEquals(String.format(splash.getString(R.string.oneAppAvailableMessage), "5"), message(notice));
        AppHost.answerDialog(DialogInterface.BUTTON_NEGATIVE, 2000); // Continue
        assertTrue(AppHost.next(20000) instanceof LoginActivity);

        // The begin date from the first launch stays set on the same server, so the second launch
        // sees both settings together.
        server.setConfigSetting("oneAppDeprecateApp", "true");
        Activity again = AppHost.launch();
        AlertDialog replaced = shownDialog();
        assertEquals(again.getString(R.string.oneAppDeprecatedMessage), message(replaced));
        // AlertDialog leaves a button hidden when it was given no text, so a hidden negative
        // button means the user cannot dismiss the dialog and carry on.
        assertTrue("no way on but the store", replaced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000); // Download
        // This store link points to a package other than the one in the upgrade test.
        assertEquals("market://details?id=com.example.newapp", nextStarted().getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeingWithTheEulaSignsOutBackToTheSignInForm() throws Exception {
        // The server is called only for its effect; nothing is set on it before launch.
        AppHost.server();
        AppHost.launch();
        Activity login = AppHost.next(20000);
        AppHost.typeSignIn(login, "demo", "demo1234");
        Activity eula = AppHost.next(20000);
        eula.findViewById(R.id.disagreeButton).performClick();
        AlertDialog offer = shownDialog();
        assertEquals(eula.getString(R.string.eulaDisagreeDialogLogin), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        assertTrue(eula.isFinishing());
        assertFalse(BhtvLoginService.SINGLETON.get().isLoggedIn());
        // After the result is delivered, the login screen must stay open and start nothing.
        AppHost.returnResult(eula, login);
        assertFalse(login.isFinishing());
        // Every started intent up to here was already taken off the queue, so null means the
        // sign-in form started nothing new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // signing in again asks for the EULA again
        AppHost.typeSignIn(login, "demo", "demo1234");
        assertTrue(AppHost.next(20000) instanceof EulaActivity);
    }

    // ---- helpers -------------------------------------------------------------------------------

    static AlertDialog shownDialog() {
        // Both checks are needed: the latest dialog may be null or a plain Dialog, and an
        // AlertDialog can be created but not yet showing. The cast below relies on this wait
        // succeeding.
        assertTrue("a dialog is shown", AppHost.pump(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * findViewById yields the message view only once the dialog is showing, so callers pass a
     * shown dialog.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each call takes the next intent off Robolectric's queue and returns null when the queue is
     * empty, so one start is never counted twice.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
