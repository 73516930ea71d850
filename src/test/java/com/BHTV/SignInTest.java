package com.BHTV;

import android.app.Activity;

import com.braranex.android.ui.login.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void splashLeadsToSignIn() throws Exception {
        AppHost.server();
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);
        Activity next = AppHost.next(20000);
        System.out.println("NEXT: " + next);
        AppHost.screenshot(next, "login");
    }
}
