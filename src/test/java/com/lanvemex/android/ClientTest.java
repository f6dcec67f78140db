/*
 * Drives the client screens under Robolectric: the client list with its tabs and search, the
 * detail screen that disables, credits, extends and re-passwords a client, and the form that adds
 * a new client. Results are checked against three things: the screen, the local UserService store,
 * and the gateway's own client list fetched through ApisClass and matched by user_pid. Each test
 * seeds the gateway or logs in before building the activity. It waits on conditions wherever a
 * result arrives only after a gateway call.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.AddClientActivity;
import com.lanvemex.android.ui.ClientDetailActivity;
import com.lanvemex.android.ui.ClientsFragment;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.userService.UserService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class ClientTest extends GatewayTest {

    /**
     * Joins the text1 label of every row in adapter order with single spaces; trim drops the
     * trailing space, so three rows give "Anita Bilal chitra".
     */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.append(text(row(list, i), android.R.id.text1)).append(' ');
        return names.toString().trim();
    }

    /**
     * The tab items are the children of navigation_client's first child; clicking one by index
     * switches the list's order or filter.
     */
    private static void tab(View page, int index) {
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.navigation_client)).getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Finds the client in the gateway's list by user_pid and throws an AssertionError when none
     * matches, so assertions read the gateway's state rather than the screen's.
     */
    private JSONObject gatewayClient(String id) throws Exception {
        JSONArray clients = new JSONArray(ApisClass.getInstance(RuntimeEnvironment.getApplication()).getClientList());
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("user_pid").equals(id)) return clients.getJSONObject(i);
        }
        throw new AssertionError("no client " + id);
    }

    @Test
    public void tabsOrderTheClientsAndRowsOpenTheClientShown() throws Exception {
        synced();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(home, ClientsFragment.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.client_list);
        // The default tab lists all three seeded clients, and the search box stays hidden with
        // this few clients.
        assertEquals("Anita Bilal chitra", names(list));
        assertEquals(View.GONE, page.findViewById(R.id.search_client).getVisibility());

        // Tab 1 leaves out one of the three clients.
        tab(page, 1);
        assertEquals("Anita chitra", names(list));
        // Opening the second row passes that client's id, "503", rather than its position.
        row(list, 1).performClick();
        Intent detail = nextActivity(home);
        assertEquals(ClientDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("503", detail.getStringExtra("clientId"));
        row(list, 1).performLongClick();
        // The dialog title shows the full name "chitra Iyer", while the row shows only "chitra".
        assertEquals("chitra Iyer", text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title));

        // Tabs 2 and 3 list all three clients again, each in its own order.
        tab(page, 2);
        assertEquals("Bilal chitra Anita", names(list));
        tab(page, 3);
        assertEquals("Bilal Anita chitra", names(list));

        page.findViewById(R.id.fab).performClick();
        assertEquals(AddClientActivity.class.getName(), nextActivity(home).getComponent().getClassName());
    }

    @Test
    public void searchShowsFromTenClientsAndOpensTheClientFound() throws Exception {
        loggedIn();
        // Seven more clients on top of the three seeded ones make ten, the count at which the
        // search box is expected to be shown.
        for (int i = 0; i < 7; i++) {
            ApisClass.getInstance(RuntimeEnvironment.getApplication()).addClient("Extra " + i, "extra" + i,
                    "extra@example.com", "91", "98100000" + i, "Co", "", "1/1/2030");
        }
        synced();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(home, ClientsFragment.class);
        SearchView search = (SearchView) page.findViewById(R.id.search_client);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The query matches the surname Iyer even though rows show only first names.
        search.setQuery("iyer", false);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.client_list);
        assertEquals("chitra", names(list));
        row(list, 0).performClick();
        assertEquals("503", nextActivity(home).getStringExtra("clientId"));
    }

    /**
     * Opens client 501 after syncing. The screen shows "Anita Rao" although the clientName extra
     * is "anita", so the shown name is not taken from that extra.
     */
    private ClientDetailActivity detail() throws Exception {
        synced();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientDetailActivity.class)
                .putExtra("clientName", "anita").putExtra("clientId", "501").putExtra("clientUsername", "anita")
                .putExtra("clientValidity", "06/16/2027").putExtra("validity", "06/16/2027");
        return Robolectric.buildActivity(ClientDetailActivity.class, intent).setup().get();
    }

    @Test
    public void clientIsDisabledAndEnabledOnTheGateway() throws Exception {
        ClientDetailActivity screen = detail();
        View view = screen.getWindow().getDecorView();
        assertEquals("Anita Rao", text(view, R.id.name));
        // More and less swap which of the two layouts is visible; the company only shows in the
        // second.
        screen.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.second_layout).getVisibility());
        assertEquals("Rao Traders", text(view, R.id.company));
        screen.findViewById(R.id.less).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_layout).getVisibility());

        // The switch call completes later, so the label and the disabled balance button are
        // awaited first. After that, the gateway and the local store both read status "2".
        screen.findViewById(R.id.enable_switch).performClick();
        waitFor(() -> text(view, R.id.enable_switch_label).equals("Disabled") && !screen.findViewById(R.id.promo_balance).isEnabled());
        assertEquals("2", gatewayClient("501").getString("user_status"));
        assertEquals("2", UserService.getUserServiceInstance(screen).getClientDetails("501").getStatus());

        // Switching back restores status "1" and re-enables the balance button.
        screen.findViewById(R.id.enable_switch).performClick();
        waitFor(() -> text(view, R.id.enable_switch_label).equals("Enabled") && screen.findViewById(R.id.promo_balance).isEnabled());
        assertEquals("1", gatewayClient("501").getString("user_status"));
    }

    @Test
    public void creditIsAddedAfterItsChecks() throws Exception {
        ClientDetailActivity screen = detail();
        View view = screen.getWindow().getDecorView();
        screen.findViewById(R.id.trans_balance).performClick();
        assertEquals("300", text(view, R.id.current_balance));
        ((EditText) screen.findViewById(R.id.no_of_sms)).setText("100");
        assertEquals("one hundred", text(view, R.id.sms_in_words));
        ((EditText) screen.findViewById(R.id.description)).setText("Top up");
        // Price "5" is refused with the all-details toast, and "2.5" with the range toast; both
        // are refused before the valid price is entered.
        String[][] refused = {{"5", "Please fill all details"}, {"2.5", "Price should be between 0 and 2"}};
        for (String[] c : refused) {
            ((EditText) screen.findViewById(R.id.price_per_sms)).setText(c[0]);
            screen.findViewById(R.id.final_add_button).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) screen.findViewById(R.id.price_per_sms)).setText("0.25");
        // The amount is SMS count times price: 100 × 0.25 = 25.0.
        assertEquals("Amount: 25.0", text(view, R.id.final_amount));
        screen.findViewById(R.id.final_add_button).performClick();
        waitFor(() -> "Credited 100 SMS".equals(ShadowToast.getTextOfLatestToast()));
        // The gateway balance is read back through gatewayClient rather than from the screen.
        assertEquals("400.50", gatewayClient("501").getString("4_bal"));
    }

    @Test
    public void validityAndPasswordAreUpdatedOnTheGateway() throws Exception {
        ClientDetailActivity screen = detail();
        screen.findViewById(R.id.update_validity).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        TextView validity = (TextView) dialog.findViewById(R.id.new_validity);
        // The suggested validity is today plus six months, written month/day/year with no zero
        // padding. The month gets one added because Calendar months start at 0.
        Calendar suggested = Calendar.getInstance();
        suggested.add(Calendar.MONTH, 6);
        assertEquals((suggested.get(Calendar.MONTH) + 1) + "/" + suggested.get(Calendar.DATE) + "/" + suggested.get(Calendar.YEAR),
                validity.getText().toString());

        validity.performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(ClientDetailActivity.DATEPICKER_TAG) != null);
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag(ClientDetailActivity.DATEPICKER_TAG);
        // Selecting a day alone does not change the field; the picker's done button commits it as
        // "3/5/2028".
        picker.onDayOfMonthSelected(2028, Calendar.MARCH, 5);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("3/5/2028", validity.getText().toString());
        // Add month moves the shown date from 3/5/2028 to 4/5/2028, and that later date is the one
        // sent on OK.
        dialog.findViewById(R.id.add_month).performClick();
        assertEquals("4/5/2028", validity.getText().toString());

        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "Validity updated to 4/5/2028".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.update_password).performClick();
        dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("newpass1");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "Password updated".equals(ShadowToast.getTextOfLatestToast()));

        // Email starts a chooser whose wrapped intent's data carries the client's address after
        // the scheme.
        screen.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals("anita@example.com", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
    }

    @Test
    public void newClientIsCheckedCreatedAndSynced() throws Exception {
        synced();
        AddClientActivity screen = Robolectric.buildActivity(AddClientActivity.class).setup().get();
        TextView expiry = (TextView) screen.findViewById(R.id.expiry);
        expiry.performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(AddClientActivity.DATEPICKER_TAG) != null);
        // A past expiry is rejected and leaves the field empty, so done then fails with the
        // all-details toast.
        screen.onDateSet(null, 2020, Calendar.JANUARY, 1);
        assertEquals("", expiry.getText().toString());
        screen.findViewById(R.id.done_button).performClick();
        assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());

        screen.onDateSet(null, 2030, Calendar.FEBRUARY, 7);
        // Calendar.FEBRUARY is 1 and is shown as "02": the month is zero-padded, the day is not.
        assertEquals("02/7/2030", expiry.getText().toString());
        ((EditText) screen.findViewById(R.id.full_name)).setText("Dara Singh");
        ((EditText) screen.findViewById(R.id.user_name)).setText("dara");
        ((EditText) screen.findViewById(R.id.user_country_code)).setText("91");
        ((EditText) screen.findViewById(R.id.mob_no)).setText("9812312312");
        ((EditText) screen.findViewById(R.id.user_email)).setText("dara@example.com");
        ((EditText) screen.findViewById(R.id.user_company_name)).setText("Singh Co");
        screen.findViewById(R.id.done_button).performClick();
        // Creation finishes the activity. By then the local store holds the three seeded clients
        // plus the new one, and the gateway list contains "dara".
        waitFor(screen::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(4, UserService.getUserServiceInstance(screen).getAllClientList().size());
        assertFalse(new JSONArray(ApisClass.getInstance(screen).getClientList()).toString().isEmpty());
        assertTrue(ApisClass.getInstance(screen).getClientList().contains("\"dara\""));
    }
}
