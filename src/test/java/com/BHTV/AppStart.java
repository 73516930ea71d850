/*
 * Walks the app from the launcher to the home screen the same way a person would, saving a picture
 * at each step. Run it by name to see the screens, and use the system properties user and password
 * to sign in as another user of the data.
 */
package com.BHTV;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): runs it under Robolectric from its launcher against the stand-in
 * server, signs in as the data's user through the sign-in form, agrees to the EULA and saves a
 * picture of each screen it reaches under target/screens/. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity splash = AppHost.launch();
        AppHost.screenshot(splash, "1-splash");
        Activity login = AppHost.next(20000);
        AppHost.screenshot(login, "2-sign-in");
        // Without -Duser and -Dpassword the data's default user signs in.
        AppHost.typeSignIn(login, System.getProperty("user", "demo"), System.getProperty("password", "demo1234"));
        Activity eula = AppHost.next(20000);
        AppHost.screenshot(eula, "3-eula");
        eula.findViewById(R.id.agreeButton).performClick();
        // The EULA's result has to be handed back by hand; only then does the sign-in form go on
        // to home.
        AppHost.returnResult(eula, login);
        Activity home = AppHost.next(20000);
        // The condition never holds, so this only runs the looper for about 2 s, letting the home
        // screen load before its picture is taken.
        AppHost.pump(() -> false, 2000);
        AppHost.screenshot(home, "4-home");
        System.out.println("Reached " + home.getClass().getSimpleName() + "; screens in target/screens/");
    }
}
