package com.BHTV;

import android.app.Activity;

import com.braranex.android.ui.home.HomeActivity;
import com.braranex.android.ui.login.EulaActivity;
import com.braranex.android.ui.login.LoginActivity;
import com.braranex.android.ui.login.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void splashSignInEulaHome() throws Exception {
        AppHost.server();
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
    }
}
