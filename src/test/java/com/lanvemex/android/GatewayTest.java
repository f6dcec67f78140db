/*
 * Gives each Robolectric test a fresh GatewayServer and fresh app singletons, plus the helpers
 * that drive screens against that server. Before each test, the static fields of UserService and
 * ApisClass are cleared by reflection. The server is then started from the seed file on a free
 * port, and the gateway.host system property is pointed at it. After the test, queued AsyncTask
 * work is drained before the server stops, and the fields are cleared again. Helpers reach a
 * logged-in state either straight through ApisClass or through the login screen. The wait helpers
 * keep running the main looper so that results posted back by background tasks get delivered.
 */
package com.lanvemex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.RegisterActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.userService.UserService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.gateway.GatewayServer;

/**
 * Base of the tests that drive the app's screens against the gateway stand-in, which each test
 * starts on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTest {

    /**
     * Relative path, so it is resolved against the working directory the tests run in.
     */
    protected static final Path SEED = Paths.get("stubs/standin/gateway/seed.json");

    /**
     * Started anew for every test; a test may stop it itself to make the gateway unreachable, and
     * stopGateway still calls stop afterwards.
     */
    protected GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        // Cleared before the start as well as after, so a test is also fresh when the class run
        // before it does not extend this base.
        resetSingletons();
        // Port 0 lets the server take any free port; port() reports the one it got.
        gateway = GatewayServer.start(0, SEED);
        // The app reads this property at each request, so it must be set before any screen runs;
        // PhonebookTest swaps it to a dead port and back in the middle of a test.
        System.setProperty("gateway.host", "127.0.0.1:" + gateway.port());
    }

    /**
     * Lets the background work that a test's screens left running end before the next test.
     */
    @After
    public void stopGateway() throws Exception {
        // Drained before stop, so tasks still talking to the server finish against it instead of
        // failing or running on into the next test.
        finishBackgroundWork();
        gateway.stop();
        resetSingletons();
    }

    /**
     * Waits for the background tasks queued so far, then runs what they posted to the main looper.
     */
    protected static void finishBackgroundWork() throws Exception {
        // A no-op task queued last on the serial executor can only run after every task queued
        // before it has finished, so waiting for it waits for them all; get throws
        // TimeoutException if one hangs past 20 seconds.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(20, TimeUnit.SECONDS);
        // The tasks' onPostExecute callbacks are posted to the main looper and run only when it is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A port of this machine where nothing listens.
     */
    protected static int deadPort() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket closes on return, so
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The app keeps its database helper and gateway client in static fields; each test starts
     * with fresh ones on its own application.
     */
    private static void resetSingletons() throws Exception {
        // The names must match the private static fields exactly, or getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        for (String field : new String[]{"userservice", "dbH", "context"}) clear(UserService.class, field);
        clear(ApisClass.class, "instance");
    }

    /**
     * Sets a static field to null; the null receiver works only for static fields, and
     * setAccessible opens private ones.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Logs in on the stand-in as the launch after RegisterActivity leaves it: account, name and
     * auth key stored.
     */
    protected void loggedIn() throws Exception {
        // Calls the gateway straight from the test thread, skipping the login screen; the reply is
        // JSON whose authKey becomes the stored token.
        String key = new JSONObject(ApisClass.getInstance(RuntimeEnvironment.getApplication())
                .loginUser("reseller", "secret123")).getString("authKey");
        Prefs.setName(RuntimeEnvironment.getApplication(), "reseller");
        Prefs.setToken(RuntimeEnvironment.getApplication(), key);
        // Same account type that LoginTest finds after a login through the screen.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("reseller", "com.lanvemex.android"), "secret123", null);
    }

    /**
     * Logs in through the login screen, as a user would.
     */
    protected static RegisterActivity logIn(String user, String password) {
        // setup takes the screen through create, start and resume; the click only starts the
        // login, so callers wait for a toast or the next activity.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText(user);
        ((EditText) screen.findViewById(R.id.user_password)).setText(password);
        screen.findViewById(R.id.register_button).performClick();
        return screen;
    }

    /**
     * Logged in and through the first sync, as SplashScreen leaves it before home opens.
     */
    protected void synced() throws Exception {
        loggedIn();
        // With the account from loggedIn present, the splash runs the sync and then starts the
        // next screen, so waiting for that start waits out the sync.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        nextActivity(splash);
    }

    /**
     * The view of the home screen's page of that fragment class.
     */
    protected static View page(MainActivity home, Class<? extends Fragment> type) {
        // Returns the first attached fragment of the class, and throws AssertionError rather than
        // returning null when there is none.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The row that the list's adapter makes for a position.
     */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        // Builds and binds a fresh holder itself instead of reading a laid-out child, so it works
        // without a layout pass; each call returns a new, unattached view carrying whatever
        // listeners the adapter sets while binding.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds; background tasks post
     * their results to it.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 20 seconds; the condition is checked first, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Moves the looper's clock on by 100 ms so that delayed posts fall due, then sleeps 20
            // ms so background threads get time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The next screen of the app that the activity starts, waited for; the system's screens (the
     * permission request) are passed over.
     */
    protected static Intent nextActivity(Activity screen) {
        // One-element array because the lambda cannot assign a local; getNextStartedActivity
        // removes each intent it returns, so implicit intents with no component are consumed and
        // the loop moves on to the next one.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }
}
