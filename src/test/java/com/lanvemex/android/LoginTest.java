/*
 * Drives the login screen against GatewayServer: right and wrong passwords, blank fields, an
 * unreachable gateway, and the two links that open a browser. A successful login is judged by what
 * it leaves behind: an account, a stored name and token, no stored password, and a reset app lock.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.ui.RegisterActivity;
import com.lanvemex.android.ui.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GatewayTest {

    @Test
    public void rightPasswordAddsTheAccountAndStartsOver() {
        // A passcode is set first so the test can see that logging in clears it.
        AppLock lock = LockManager.getInstance().getAppLock();
        lock.setPasscode("1234");

        RegisterActivity screen = logIn("reseller", "secret123");

        // A successful login restarts at the splash screen rather than going straight home.
        Intent next = nextActivity(screen);
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("reseller", AccountManager.get(screen).getAccountsByType("com.lanvemex.android")[0].name);
        assertEquals("reseller", Prefs.getName(screen));
        // The password must appear in none of the values of the mypref preferences file.
        assertFalse(screen.getSharedPreferences("mypref", 0).getAll().containsValue("secret123"));
        assertNotEquals("", Prefs.getToken(screen));
        assertFalse(lock.isPasscodeSet());
        assertEquals(R.drawable.ic_white_label_logo_512, lock.getLogoId());
    }

    @Test
    public void wrongPasswordIsRefused() {
        RegisterActivity screen = logIn("reseller", "wrong");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the token at its empty default.
        assertEquals("", Prefs.getToken(screen));
    }

    @Test
    public void blankFieldIsRefused() {
        logIn("reseller", "");
        // No wait here: blank fields are refused before any request is made.
        assertEquals("Username or password should not be blank", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gatewayDownIsANetworkError() {
        // Stopped before the click, so the request finds nothing listening.
        gateway.stop();
        logIn("reseller", "secret123");
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheBrowser() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Drops what setup started, so the next intents come from the clicks.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.forgot_password).performClick();
        Intent forgot = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // The forgot-password link follows the gateway host from the system property, while the
        // sign-up link is fixed.
        assertEquals("https://127.0.0.1:" + gateway.port() + "/forgot_password.php", forgot.getDataString());
        screen.findViewById(R.id.signup).performClick();
        assertEquals("https://smsportal.example/india/signup", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
