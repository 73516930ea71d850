/*
 * Robolectric tests that walk the app's sign-in screens through AppHost against a StubServer. They
 * act on views and dialogs and call AppHost.next with a 20000 limit to reach each next screen. The
 * first test also relaunches to take the saved-credentials path, and the other two check a failure
 * dialog and that no further activity starts.
 */
package com.BHTV;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.BHTV.stub.StubServer;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.home.HomeActivity;
import com.braranex.android.ui.login.BhnSecureActivity;
import com.braranex.android.ui.login.EulaActivity;
import com.braranex.android.ui.login.LoginActivity;
import com.braranex.android.ui.login.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Splash, sign-in form (the password posted, never in a URL), EULA, home; the preload has the capabilities and boxes; saved credentials then skip the form. */
    @Test
    public void signsInThroughFormAndEulaThenFromSavedCredentials() throws Exception {
        StubServer server = AppHost.server();
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);
        Activity login = AppHost.next(20000);
        assertTrue(login instanceof LoginActivity);
        AppHost.typeSignIn(login, "demo", "demo1234");
        Activity eula = AppHost.next(20000);
        assertTrue(eula instanceof EulaActivity);
        eula.findViewById(R.id.agreeButton).performClick();
        AppHost.returnResult(eula, login);
        Activity home = AppHost.next(20000);
        assertTrue(home.toString(), home instanceof HomeActivity);
        // StubServer logs each request as its method, path and query only. This therefore matches
        // the form post to /login/auth that login() sends through the hidden WebView's postUrl.
        assertTrue(server.getRequestLog().toString().contains("POST /login/auth?agent=mys&originalResourceUri="));
        // Request bodies are never logged, so the password could only appear here if it had gone
        // into the query.
        assertFalse(server.getRequestLog().toString().contains("demo1234"));

        // StubServer serves capabilities and the set-top box list only on /ipvs/api/smarttv/
        // paths, which answer 401 unless the Cookie header carries the vs_guid of a known user.
        assertTrue(CapabilitiesService.SERVICE.get().canWatchLive());
        assertEquals(2, StbManager.holder.get().getStbRoot().getStbInfo().getSetTopBoxes().size());
        assertEquals("00:1A:2B:3C:4D:5E", StbManager.holder.get().getDefaultStb().getMacAddress());

        // The user name and password stored by the first sign-in make hasSavedCredentials true, so
        // this launch is expected to skip the form.
        Activity again = AppHost.launch();
        assertTrue(again instanceof SplashScreen);
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 20000); // the operator's message
        Activity secure = AppHost.next(20000);
        assertTrue(secure instanceof BhnSecureActivity);
        secure.findViewById(R.id.secureContinueButton).performClick();
        AppHost.returnResult(secure, again);
        assertTrue(AppHost.next(20000) instanceof HomeActivity);
    }

    /**
     * StubServer answers a wrong password with a redirect to /login/auth?ae=true, whose page says
     * the user name or password is incorrect.
     */
    @Test
    public void wrongPasswordShowsInvalidLoginAndStays() throws Exception {
        AppHost.server();
        AppHost.launch();
        Activity login = AppHost.next(20000);
        AppHost.typeSignIn(login, "demo", "wrong");
        // All three conditions must hold at once, because the next lines read the message view of
        // this same latest dialog.
        assertTrue(AppHost.pump(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_failure_default_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.loginButton));
        assertTrue(shadowOf(login.getApplication()).getNextStartedActivity() == null);
    }

    /** An account that may not use the app is refused at the form with Access Disabled and stays signed out. */
    @Test
    public void disabledAccountIsRefusedAtTheForm() throws Exception {
        AppHost.server();
        AppHost.launch();
        Activity login = AppHost.next(20000);
        // StubServer checks only the user name and password here, so this account passes the form
        // and reaches the EULA. The refusal comes only after the EULA result is returned.
        AppHost.typeSignIn(login, "blocked", "nomore123");
        Activity eula = AppHost.next(20000);
        eula.findViewById(R.id.agreeButton).performClick();
        AppHost.returnResult(eula, login);
        String refusal = login.getString(R.string.accessDisabled);
        assertTrue(AppHost.pump(() -> saying(refusal) != null, 20000));
        saying(refusal).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isLoggedIn reads the flag that a successful setInvalidCredentials(false) sets and that
        // logout() clears.
        assertTrue(AppHost.pump(() -> !BhtvLoginService.SINGLETON.get().isLoggedIn(), 2000));
        assertTrue(shadowOf(login.getApplication()).getNextStartedActivity() == null);
    }

    /** The alert on screen with that message (the network status may show beside it). */
    private static AlertDialog saying(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
            if (text != null && text.getText().toString().equals(message)) return (AlertDialog) d;
        }
        return null;
    }
}
