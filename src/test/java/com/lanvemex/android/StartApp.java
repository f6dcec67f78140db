/*
 * Runs the app by hand instead of testing it. The gateway server is started from the seed on this
 * machine, and gateway.host is pointed at its port. Then the launcher activity is built, and so is
 * every activity each screen starts, until a screen starts none. Finally the visible texts of that
 * last screen are printed. nextScreen() advances Robolectric's main looper until the current
 * screen has started an explicit activity. activityClass() turns that intent into the class to
 * build, and print() walks the reached screen's view tree.
 */
package com.lanvemex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvemex.android.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import standin.gateway.GatewayServer;

/**
 * README's start command, not a test: starts the gateway stand-in on this machine, then the
 * launcher activity in Robolectric as Android does, follows the screens it opens, and prints the
 * texts of the one it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayServer gateway = GatewayServer.start(0, Paths.get("stubs/standin/gateway/seed.json"));
        // The property is set before any activity is built, so their first requests already go to
        // this server. SpreadSheetFactory.get reads the same property.
        System.setProperty("gateway.host", "127.0.0.1:" + gateway.port());
        System.out.println("Gateway stand-in on " + System.getProperty("gateway.host"));
        // A MAIN and LAUNCHER intent naming SplashScreen reproduces how the launcher starts the
        // app.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lanvemex.android", SplashScreen.class.getName());
        Activity screen = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // Each intent found builds the next activity. Earlier activities are left as they are, and
        // the loop ends when a screen starts nothing within nextScreen's polls.
        for (Intent next; (next = nextScreen(screen)) != null; ) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        gateway.stop();
    }

    private static Intent nextScreen(Activity screen) {
        // Polls at most 30 times and idles the main looper for 500 ms of Robolectric time between
        // polls. A screen therefore gets 30 × 500 = 15,000 ms, about 15 s, to start the next one.
        for (int i = 0; i < 30; i++) {
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit ones, are consumed and skipped,
                // since no class could be built from them.
                if (next.getComponent() != null) return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast assumes the named class is an Activity. An unknown class name
            // ends the run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Views that are GONE or INVISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text if there is any, and otherwise the hint in brackets. An empty field
            // with no hint prints nothing.
            if (text.length() > 0) System.out.println("  " + text);
            else if (hint != null) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
