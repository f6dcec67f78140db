/*
 * Robolectric tests that drive the account screen, the home screen's PIN check, the summary page
 * and the overflow menu against the local gateway from GatewayTest, reached through
 * gateway.port(). Most tests call synced() first and then build the activity with setup(), so it
 * is created, started and resumed before clicks are simulated. Background work is awaited with
 * waitFor, which polls a condition. Started activities are read from the Robolectric shadows and
 * never actually launched.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.AccountActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.RegisterActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.ui.SummaryFragment;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.CustomPinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

public class AccountTest extends GatewayTest {

    /**
     * The phone's contacts: two with a number, one without.
     */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same three rows, whatever the projection or selection. The
            // middle row has no phone number, and the third has a comma in its name.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            contacts.addRow(new Object[]{"1", "Mom", "+91 98111-22233"});
            contacts.addRow(new Object[]{"0", "Nobody", ""});
            contacts.addRow(new Object[]{"1", "Smith, John", "9822233344"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods do nothing, because the tests only read contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs synced() first so the screen reads the state it leaves behind.
     */
    private AccountActivity account() throws Exception {
        synced();
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void accountShowsTheUserBalancesClientsAndContact() throws Exception {
        AccountActivity screen = account();
        View view = screen.getWindow().getDecorView();
        assertEquals("reseller", text(view, R.id.user_name));
        assertEquals("Ravi Kumar", text(view, R.id.full_name));
        assertEquals("+919800000001", text(view, R.id.user_mobile));
        RecyclerView balances = (RecyclerView) screen.findViewById(R.id.balance_list);
        // The screen should show three balance rows; row 1 shows its count with a thousands
        // separator, so 3000 appears as "3,000 SMS".
        assertEquals(3, balances.getAdapter().getItemCount());
        assertEquals("Transactional", text(row(balances, 1), R.id.route_name));
        assertEquals("3,000 SMS", text(row(balances, 1), R.id.balance_text));
        assertEquals("3", text(view, R.id.no_of_clients));
        int signUps = 0;
        // Counts how many of the sign-up offsets 3, 365 and 10 days before today fall in the
        // current month, so the expected figure follows the run date. On the 5th only 3 days back
        // counts, giving 1; on the 20th both 3 and 10 days count, giving 2. 365 days back is never
        // in the current year and month.
        for (int days : new int[]{3, 365, 10}) if (YearMonth.from(LocalDate.now().minusDays(days)).equals(YearMonth.now())) signUps++;
        assertEquals(String.valueOf(signUps), text(view, R.id.no_of_signup));
        assertEquals("Account Details", text(view, R.id.acc_label));
        assertEquals("Meera Shah", text(view, R.id.acc_name));

        // The contact number opens the dialer with the manager's number rather than placing a
        // call.
        screen.findViewById(R.id.acc_number).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919800000003", dial.getDataString());
        screen.findViewById(R.id.acc_email).performClick();
        // The email button starts a chooser whose EXTRA_INTENT holds the mail intent; the address
        // is the scheme-specific part of that intent's data URI.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("meera@example.com", mail.getData().getSchemeSpecificPart());

        // With the manager's full name blank, a freshly built screen falls back to the other
        // number and address from the gateway's data.
        Prefs.setAccountManagerFullName(screen, "");
        AccountActivity desk = Robolectric.buildActivity(AccountActivity.class).setup().get();
        desk.findViewById(R.id.acc_number).performClick();
        assertEquals("tel:+919800000002", shadowOf(desk).getNextStartedActivity().getDataString());
        desk.findViewById(R.id.acc_email).performClick();
        mail = shadowOf(desk).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("desk@example.com", mail.getData().getSchemeSpecificPart());

        // The browser intent is started only after background work, so waitFor polls the shadow
        // until one appears; the URL points at the local gateway with the user name in its path.
        screen.findViewById(R.id.buy_button).performClick();
        Intent[] browser = new Intent[1];
        waitFor(() -> (browser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("http://127.0.0.1:" + gateway.port() + "/panel/reseller", browser[0].getDataString());
    }

    @Test
    public void balanceRequestNeedsAnAmount() throws Exception {
        AccountActivity screen = account();
        screen.findViewById(R.id.request_balance).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // Pressing OK with no amount must be refused with a toast before any request is sent.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Please Fill Amount", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.route_name)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.amount)).setText("500");
        // With route index 1 and an amount, the request goes out; the confirmation toast comes
        // later, so waitFor polls for it.
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "Request Sent.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutWithTheBoxTickedClearsEverything() throws Exception {
        AccountActivity screen = account();
        screen.findViewById(R.id.logout_button).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(true);
        // Ticking the dialog's box before OK selects the full clear.
        dialog.findViewById(R.id.ok_button).performClick();
        Intent splash = nextActivity(screen);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // With the box ticked, the token, the clients and the groups are all wiped.
        assertEquals("", Prefs.getToken(screen));
        assertTrue(UserService.getUserServiceInstance(screen).getAllClientList().isEmpty());
        assertTrue(UserService.getUserServiceInstance(screen).getAllGroups().isEmpty());

        // The splash screen, started with the same intent, then routes to registration, as it does
        // with no account.
        SplashScreen next = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        assertEquals(RegisterActivity.class.getName(), nextActivity(next).getComponent().getClassName());
    }

    @Test
    public void logOutWithoutTheBoxClearsOnlyNameAndPassword() throws Exception {
        AccountActivity screen = account();
        screen.findViewById(R.id.logout_button).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        nextActivity(screen);
        // Without the box, only the name and password are blanked; the token and the 3 synced
        // clients stay.
        assertEquals("", Prefs.getName(screen));
        assertEquals("", Prefs.getPassword(screen));
        assertTrue(Prefs.getToken(screen).length() > 0);
        assertEquals(3, UserService.getUserServiceInstance(screen).getAllClientList().size());

        // Logging in again through logIn keeps the client count at 3, so the kept clients are not
        // added twice.
        nextActivity(logIn("reseller", "secret123"));
        assertEquals(3, UserService.getUserServiceInstance(screen).getAllClientList().size());
    }

    @Test
    public void pinLockAsksToSetAPinThenToUnlock() throws Exception {
        AccountActivity screen = account();
        // Tapping the switch stores the PIN check in Prefs, which MainActivity reads on a fresh
        // start.
        screen.findViewById(R.id.pin_check).performClick();
        assertTrue(Prefs.getPinCheck(screen));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent setPin = nextActivity(home);
        assertEquals(CustomPinActivity.class.getName(), setPin.getComponent().getClassName());
        // No passcode exists yet, so MainActivity asks the user to create one.
        assertEquals(AppLock.ENABLE_PINLOCK, setPin.getIntExtra(AppLock.EXTRA_TYPE, -1));

        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, setPin).setup().get();
        KeyboardButtonEnum[] digits = {KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2,
                KeyboardButtonEnum.BUTTON_3, KeyboardButtonEnum.BUTTON_4};
        // Set-up asks for the PIN twice, to set it and to confirm it, so 1-2-3-4 is entered in two
        // rounds; onRippleAnimationEnd is called after each key, as the button animation would
        // call it.
        for (int round = 0; round < 2; round++) {
            for (KeyboardButtonEnum digit : digits) {
                pin.onKeyboardClick(digit);
                pin.onRippleAnimationEnd();
            }
        }
        // The stored passcode now matches 1234.
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1234"));

        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a passcode set, the next fresh start asks to unlock instead of asking to create
        // one.
        assertEquals(AppLock.UNLOCK_PIN, nextActivity(home).getIntExtra(AppLock.EXTRA_TYPE, -1));
    }

    @Test
    public void syncContactsUploadsThePhonesContactsIntoMyAndroid() throws Exception {
        // Registers PhoneContacts under the contacts authority, so the app's contact queries read
        // its three rows.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AccountActivity screen = account();
        screen.findViewById(R.id.sync_contacts).performClick();
        String[] groupId = new String[1];
        // The sync first creates the My Android group; its id is polled from the local store until
        // it appears.
        waitFor(() -> (groupId[0] = UserService.getUserServiceInstance(screen).getGroupIdFromGroupName("My Android")) != null);
        JSONArray[] contacts = new JSONArray[1];
        // The gateway's contact list for that group is polled until it holds two contacts, so the
        // row without a number is expected to be left out.
        waitFor(() -> {
            try {
                contacts[0] = new JSONArray(ApisClass.getInstance(screen).getContactList(groupId[0]));
                return contacts[0].length() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject second = contacts[0].getJSONObject(1);
        // The phone's order is kept and the comma in the name survives; the number keeps only its
        // digits, with the plus sign, spaces and hyphen dropped.
        assertEquals("Smith, John", second.getString("name"));
        assertEquals("919811122233", contacts[0].getJSONObject(0).getString("number"));
    }

    @Test
    public void summaryChartsEachRangeAndShowsEmptyWithoutMessages() throws Exception {
        synced();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the summary page's view by its fragment class rather than by its pager position.
        View page = page(home, SummaryFragment.class);
        PieChart chart = (PieChart) page.findViewById(R.id.summary_chart);
        PieData today = chart.getData();
        // The default range shows two slices, and the first, Delivered, has the value 2 out of 3
        // messages.
        assertEquals("[Delivered, Failed]", today.getXVals().toString());
        assertEquals(2f, today.getDataSet().getEntry(0).getVal(), 0);
        assertEquals("Total messages: 3", chart.getDescription());

        Spinner ranges = (Spinner) page.findViewById(R.id.duration_spinner);
        // Calls the spinner's listener directly with position 1, as a selection would; this range
        // has no messages, so the empty view shows and the chart has no entries.
        ranges.getOnItemSelectedListener().onItemSelected(ranges, null, 1, 1);
        assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
        assertEquals(0, chart.getData().getDataSet().getEntryCount());

        // Position 3 has 8 messages and a Pending slice, and the empty view is hidden again.
        ranges.getOnItemSelectedListener().onItemSelected(ranges, null, 3, 3);
        assertEquals("Total messages: 8", chart.getDescription());
        assertEquals(View.GONE, page.findViewById(android.R.id.empty).getVisibility());
        assertEquals("[Delivered, Failed, Pending]", chart.getData().getXVals().toString());

        // Seeds the yesterday summary, which position 1 shows, with a non-numeric failed count;
        // selecting position 1 again leaves that slice out and still totals 4.
        Prefs.setYesterdaySummary(home, "{\"delivered\":\"4\",\"failed\":\"n/a\",\"total\":\"4\"}");
        ranges.getOnItemSelectedListener().onItemSelected(ranges, null, 1, 1);
        assertEquals("[Delivered]", chart.getData().getXVals().toString());
        assertEquals("Total messages: 4", chart.getDescription());
    }

    /**
     * The item list of the popup menu last shown over the screen.
     */
    private static ListView popupItems(MainActivity home) {
        // The popup is the last window the shadow window manager holds; its views are searched for
        // the item list, and the first item's title confirms it is the overflow menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        assertEquals("Account", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        return items;
    }

    private static ListView findList(View view) {
        // Searches depth first, returning the first ListView in child order, or null when the tree
        // has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void overflowMenuOpensTheAccountAndHelp() throws Exception {
        synced();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The summary page's more button opens the overflow popup, and item 0 opens the account
        // screen.
        page(home, SummaryFragment.class).findViewById(R.id.top_more_button).performClick();
        ListView items = popupItems(home);
        items.performItemClick(null, 0, 0);
        assertEquals(AccountActivity.class.getName(), nextActivity(home).getComponent().getClassName());

        page(home, SummaryFragment.class).findViewById(R.id.top_more_button).performClick();
        // The popup is reopened for the second choice; item 1 writes a log line with the user name
        // and starts no activity.
        popupItems(home).performItemClick(null, 1, 1);
        assertEquals("conversations of reseller", ShadowLog.getLogsForTag("Intercom").get(0).msg);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
