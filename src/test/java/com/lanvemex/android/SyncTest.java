/*
 * Checks the first sync that SplashScreen runs on launch: what it stores in Prefs and UserService,
 * and which screen it opens next. The tests cover a full sync that ends in MainActivity, and a
 * dead gateway that shows the retry panel until a tap succeeds. They also cover a server that
 * fails only the user-details step while later steps still store their data, and a launch with
 * route settings already stored, which goes home with the gateway stopped. Each test calls
 * loggedIn() and sets gateway.host before building SplashScreen, because setting up the splash
 * starts the sync.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.userService.UserService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.gateway.GatewayServer;

public class SyncTest extends GatewayTest {

    @Test
    public void firstSyncStoresTheAccountThenOpensHome() throws Exception {
        loggedIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // The next activity's intent is read before any assertion on stored data, so the sync has
        // reached its end when the values are checked.
        Intent next = nextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi Kumar", Prefs.getUserFullName(splash));
        assertEquals("+919800000001", Prefs.getUserNumber(splash));
        assertEquals("21:00", Prefs.getRoute1EndTime(splash));
        assertEquals("5000", Prefs.getRoute1Balance(splash));
        assertEquals("SMS", Prefs.getRoute4BalanceType(splash));
        // The balances are stored as one JSON string, so the test only checks that the string
        // holds the quoted "106".
        assertTrue(Prefs.getBalanceJsonArray(splash).contains("\"106\""));
        assertEquals("PROMOS", new JSONObject(Prefs.getRoute1Settings(splash)).getString("senderid"));
        assertEquals("2", new JSONObject(Prefs.getRoute4Settings(splash)).getString("category"));
        UserService store = UserService.getUserServiceInstance(splash);
        assertEquals(3, store.getAllClientList().size());
        assertEquals(3, store.getAllGroups().size());
        // "12" is a group id. Its 20 contacts show that group members are stored as well as the
        // groups themselves.
        assertEquals(20, store.getContactListOfGroup("12").size());
        JSONObject today = new JSONObject(Prefs.getTodaySummary(splash));
        assertEquals(2, today.getInt("delivered"));
        assertEquals(1, today.getInt("totalRequest"));
        assertEquals(4, new JSONObject(Prefs.getMonthSummary(splash)).getInt("totalRequest"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home pager having 4 pages shows MainActivity builds from the stored data.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void gatewayDownShowsTheRetryPanelAndATapRetries() throws Exception {
        loggedIn();
        // Nothing answers on the dead port, so every sync request fails.
        System.setProperty("gateway.host", "127.0.0.1:" + deadPort());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View retry = splash.findViewById(R.id.network_error);
        TextView text = (TextView) splash.findViewById(R.id.network_error_text);
        // Both the text and the enabled state are awaited, so the click below lands on a panel
        // that accepts it.
        waitFor(() -> text.getText().toString().equals("Network issues \n Try Again?") && retry.isEnabled());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The failed attempt's remaining background work is run first, so the retry tapped below
        // is the only sync that meets the working gateway.
        finishBackgroundWork();

        // gateway is the working server, so the retry reads the new host and succeeds.
        System.setProperty("gateway.host", "127.0.0.1:" + gateway.port());
        retry.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void aFailedFirstStepKeepsItsErrorThroughTheStepsAfterIt() throws Exception {
        loggedIn();
        // A gateway whose user details fail (it has no route 1 balance) while the later calls answer.
        Path dir = Files.createTempDirectory("gateway");
        JsonObject seed = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
        // Removing element 0 of balances is what leaves this server without the route 1 balance.
        seed.getAsJsonArray("balances").remove(0);
        Files.writeString(dir.resolve("seed.json"), seed.toString());
        // gateway.p12 is copied from beside SEED into the new folder, so the edited seed has the
        // same neighbouring file as the original.
        Files.copy(SEED.resolveSibling("gateway.p12"), dir.resolve("gateway.p12"));
        GatewayServer failing = GatewayServer.start(0, dir.resolve("seed.json"));
        System.setProperty("gateway.host", "127.0.0.1:" + failing.port());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // All sync steps are run before the server stops, so the assertions see every step's
        // result.
        finishBackgroundWork();
        failing.stop();
        // The user-details error stays on screen even though later steps answered.
        assertEquals("Network issues \n Try Again?", text(splash.getWindow().getDecorView(), R.id.network_error_text));
        // Three groups were still stored, so the steps after the failed one ran and saved their
        // data.
        assertEquals(3, UserService.getUserServiceInstance(splash).getAllGroups().size());
    }

    @Test
    public void launchWithEverythingStoredGoesStraightHome() throws Exception {
        loggedIn();
        // Both route settings are stored before launch, with category "1".
        Prefs.setRoute1Settings(RuntimeEnvironment.getApplication(), "{\"category\":\"1\"}");
        Prefs.setRoute4Settings(RuntimeEnvironment.getApplication(), "{\"category\":\"1\"}");
        // The gateway is stopped before the splash is built. Reaching MainActivity therefore shows
        // this launch needs no request.
        gateway.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }
}
