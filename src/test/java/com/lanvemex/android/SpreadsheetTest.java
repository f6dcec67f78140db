/*
 * Drives the spreadsheet import of CampaignNewActivity in Robolectric against the gateway server
 * that GatewayTest provides. Each test calls synced(), opens a promotional campaign through
 * newCampaign(), taps the spreadsheet button and checks one outcome. The outcomes are: a picked
 * account and sheet become recipients, Remove leaves no recipients, an account without a token
 * ends in a toast, and with no network no sheets are fetched. googleAccount() puts an account with
 * a token on the device. sheetList() waits for the sheet picker, so assertions about it run only
 * after the background listing is done.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.ui.CampaignNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SpreadsheetTest extends GatewayTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * taps. Choosing the promotional route and typing a name leaves every test on a campaign that
     * already has both, so only the recipients are left to vary.
     */
    private CampaignNewActivity newCampaign() {
        CampaignNewActivity screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.promotional_route_layout).performClick();
        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Sheet");
        return screen;
    }

    /**
     * A Google account on the phone whose token the stand-in's spreadsheet service knows.
     */
    private static Account googleAccount() {
        Account google = new Account("reseller@example.com", "com.google");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Registering the account with Robolectric's AccountManager shadow makes it visible to the
        // app as an account on the device.
        shadowOf(accounts).addAccount(google);
        // The token is stored under "wise", which equals SpreadSheetFactory.SERVICE, the service
        // the factory asks its Authenticator for. Without it, getInstance would throw, as it does
        // for the account in anAccountThatGivesNoTokenIsReported.
        accounts.setAuthToken(google, "wise", "sheets-token-1");
        return google;
    }

    private static ListView sheetList() {
        // The list comes from a background fetch, so the wait needs the latest dialog to hold the
        // spreadsheets view. A dialog that is merely present could be an earlier one without the
        // list.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.spreadsheets) != null);
        return (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.spreadsheets);
    }

    @Test
    public void numbersOfThePickedSheetBecomeRecipients() throws Exception {
        synced();
        Account google = googleAccount();

        CampaignNewActivity screen = newCampaign();
        screen.findViewById(R.id.spread_sheet).performClick();
        // Robolectric records the account picker's intent instead of showing it, so the test
        // answers it with receiveResult. The answer carries the account name and type in the
        // extras the AccountManager chooser uses.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, google.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, google.type));
        // The picked account name is saved in Prefs.
        // removeTakesTheSheetsNumbersOutAndTheAccountIsKept stores it up front and then gets the
        // sheet list straight from the tap, with no picker to answer.
        assertEquals("reseller@example.com", Prefs.getSpreadsheetAccountName(screen));

        ListView sheets = sheetList();
        // Two sheets are listed for this token. The query "LEAD" narrows the adapter to one, so
        // the click at position 0 below picks that sheet.
        assertEquals(2, sheets.getAdapter().getCount());
        ((SearchView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.search_client)).setQuery("LEAD", false);
        assertEquals(1, sheets.getAdapter().getCount());
        // The view and id are passed as null and 0; only position 0 selects the sheet.
        sheets.performItemClick(null, 0, 0);
        // Reading the sheet's cells happens after the click and is not immediate, so the count
        // text is awaited rather than asserted at once.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.spread_sheet_results).equals("3 numbers found."));

        screen.findViewById(R.id.action_next).performClick();
        // Tapping Next hands the recipients to the next activity as one string in the numberList
        // extra, separated by a comma and a space.
        String numbers = nextActivity(screen).getStringExtra("numberList");
        assertEquals("919812345678, 9876543210, 919811122233", numbers);
    }

    @Test
    public void removeTakesTheSheetsNumbersOutAndTheAccountIsKept() throws Exception {
        synced();
        Account google = googleAccount();
        // With the account name and type already in Prefs, the tap opens the sheet list directly.
        Prefs.setSpreadsheetAccountName(RuntimeEnvironment.getApplication(), google.name);
        Prefs.setSpreadsheetAccountType(RuntimeEnvironment.getApplication(), google.type);

        CampaignNewActivity screen = newCampaign();
        screen.findViewById(R.id.spread_sheet).performClick();
        ListView sheets = sheetList();
        sheets.performItemClick(null, 0, 0);
        View found = screen.findViewById(R.id.spread_sheet_layout);
        // The results layout becomes visible only once the picked sheet has been read, so Remove
        // is tapped after that.
        waitFor(() -> found.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.remove_spreadsheet).performClick();
        // Remove hides the results at once, with no wait. Next then finds no recipients and
        // answers with a toast instead of starting an activity.
        assertEquals(View.GONE, found.getVisibility());
        screen.findViewById(R.id.action_next).performClick();
        assertEquals("Please add recipients to send message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountThatGivesNoTokenIsReported() throws Exception {
        synced();
        // This account is never added to AccountManager and has no token, so the lookup fails
        // after the tap.
        Prefs.setSpreadsheetAccountName(RuntimeEnvironment.getApplication(), "other@example.com");
        Prefs.setSpreadsheetAccountType(RuntimeEnvironment.getApplication(), "com.google");
        CampaignNewActivity screen = newCampaign();
        screen.findViewById(R.id.spread_sheet).performClick();
        waitFor(() -> "Could not open the spreadsheet account".equals(ShadowToast.getTextOfLatestToast()));
        // A failed token lookup must also close the dialog held in CommonClass.dialog, not only
        // show the toast.
        assertFalse(CommonClass.dialog.isShowing());
    }

    @Test
    public void withoutNetworkNoSheetsAreFetched() throws Exception {
        synced();
        // A null active network makes ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CampaignNewActivity screen = newCampaign();
        screen.findViewById(R.id.spread_sheet).performClick();
        // The toast is read right after the tap with no waitFor, so the connection check happens
        // on the tap itself.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowAlertDialog.getLatestDialog();
        // latest is null when no dialog was ever shown. Otherwise it must be one without the
        // spreadsheets list.
        assertTrue(latest == null || latest.findViewById(R.id.spreadsheets) == null);
    }
}
