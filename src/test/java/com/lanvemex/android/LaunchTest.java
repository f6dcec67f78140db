/*
 * Checks a first launch with no account and no gateway: the splash screen sends the user to the
 * login screen, whose button reads Login.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanvemex.android.ui.RegisterActivity;
import com.lanvemex.android.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutAccountTheLoginScreenOpens() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Read without waiting, so the splash must start it during setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash screen's own intent, the way the user would arrive.
        RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals("Login", ((TextView) login.findViewById(R.id.register_button)).getText().toString());
    }
}
