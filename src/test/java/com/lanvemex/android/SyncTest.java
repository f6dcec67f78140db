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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

public class SyncTest extends GatewayTest {

    @Test
    public void firstSyncStoresTheAccountThenOpensHome() throws Exception {
        loggedIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = nextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi Kumar", Prefs.getUserFullName(splash));
        assertEquals("+919800000001", Prefs.getUserNumber(splash));
        assertEquals("21:00", Prefs.getRoute1EndTime(splash));
        assertEquals("5000", Prefs.getRoute1Balance(splash));
        assertEquals("SMS", Prefs.getRoute4BalanceType(splash));
        assertTrue(Prefs.getBalanceJsonArray(splash).contains("\"106\""));
        assertEquals("PROMOS", new JSONObject(Prefs.getRoute1Settings(splash)).getString("senderid"));
        assertEquals("2", new JSONObject(Prefs.getRoute4Settings(splash)).getString("category"));
        UserService store = UserService.getUserServiceInstance(splash);
        assertEquals(3, store.getAllClientList().size());
        assertEquals(3, store.getAllGroups().size());
        assertEquals(20, store.getContactListOfGroup("12").size());
        JSONObject today = new JSONObject(Prefs.getTodaySummary(splash));
        assertEquals(2, today.getInt("delivered"));
        assertEquals(1, today.getInt("totalRequest"));
        assertEquals(4, new JSONObject(Prefs.getMonthSummary(splash)).getInt("totalRequest"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void gatewayDownShowsTheRetryPanelAndATapRetries() throws Exception {
        loggedIn();
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("gateway.host", "127.0.0.1:" + deadPort);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View retry = splash.findViewById(R.id.network_error);
        TextView text = (TextView) splash.findViewById(R.id.network_error_text);
        waitFor(() -> text.getText().toString().equals("Network issues \n Try Again?") && retry.isEnabled());
        assertEquals(View.VISIBLE, retry.getVisibility());

        System.setProperty("gateway.host", "127.0.0.1:" + gateway.port());
        retry.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void launchWithEverythingStoredGoesStraightHome() throws Exception {
        loggedIn();
        Prefs.setRoute1Settings(RuntimeEnvironment.getApplication(), "{\"category\":\"1\"}");
        Prefs.setRoute4Settings(RuntimeEnvironment.getApplication(), "{\"category\":\"1\"}");
        gateway.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }
}
