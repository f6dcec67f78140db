/*
 * Drives the campaign screens under Robolectric through the helpers of GatewayTest: the home list
 * of stored campaigns, the new-campaign form with its route, sender ID, recipient and name checks,
 * and the detail screen that shows delivery reports and hands a message on to the preview. Each
 * test first seeds state through UserService, Prefs or ApisClass. It builds the activity only
 * after that, so setup reads the seeded data. It then acts on views and checks the next started
 * Intent's extras, the latest toast or the stored campaigns. Tests that reach the gateway call
 * synced() before building any screen.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.dtos.Person;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.CampaignDetailActivity;
import com.lanvemex.android.ui.CampaignNewActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.PreviewMessageActivity;
import com.lanvemex.android.userService.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class CampaignTest extends GatewayTest {

    /**
     * Builds a stored message with a fixed phone number and sender ID "ABCDEF" and leaves the
     * other fields null, so only campaign, route, request id, text and time vary between callers;
     * the time string drives the list order in the first test.
     */
    private static MessageDto message(String campaign, String route, String requestId, String text, String time) {
        return new MessageDto(campaign, null, null, "919810000101", "ABCDEF", route, requestId, text, null, null, time);
    }

    @Test
    public void listShowsCampaignsNewestFirstWithDraftsAndDeletesOnConfirm() {
        UserService store = UserService.getUserServiceInstance(RuntimeEnvironment.getApplication());
        store.addMessage(message("Diwali", "1", "R1", "Lights on", "1000"));
        // Offers is stored second but with time 2000, later than Diwali's 1000, so it is expected
        // in row 0; its label carries the message count, 1.
        store.addMessage(message("Offers", "4", "R2", "Ten percent off", "2000"));
        HashMap<String, String> drafts = new HashMap<>();
        // Drafts are keyed by campaign name, so the Diwali row shows "Half typed" in text2 in
        // place of its last message.
        drafts.put("Diwali", "Half typed");
        Prefs.setMessageDraftList(RuntimeEnvironment.getApplication(), drafts);

        // Built only after the store and drafts are seeded, since the list is filled during setup.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.campaign_list);
        assertEquals("Offers (1)", text(row(list, 0), android.R.id.text1));
        assertEquals("Half typed", text(row(list, 1), android.R.id.text2));

        // A long press only opens a confirm dialog; pressing its OK button removes the campaign
        // from both the store and the adapter, leaving one row.
        row(list, 0).performLongClick();
        View dialog = ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok_button);
        dialog.performClick();
        assertFalse(store.checkIfCampaignExists("Offers"));
        assertEquals(1, list.getAdapter().getItemCount());

        // Deleting the last campaign hides the list and shows the empty view in its place.
        row(list, 0).performLongClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void promotionalCampaignTakesTheFixedSenderIdAndTypedNumbers() throws Exception {
        synced();
        CampaignNewActivity screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        // The contacts permission is requested during setup, before any suggestions are offered.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The contacts can be read once the permission is granted: they are suggested from then on.
        Robolectric.setupContentProvider(AccountTest.PhoneContacts.class, ContactsContract.AUTHORITY);
        // Granting alone does not start suggestions: onRequestPermissionsResult must be called by
        // hand afterwards, and the contacts provider is registered before that so the lookup finds
        // the test contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ListAdapter people = ((AutoCompleteTextView) screen.findViewById(R.id.searchView)).getAdapter();
        ((Filterable) people).getFilter().filter("98222");
        // Filtering is asynchronous, so the count is awaited rather than read at once; "98222"
        // must match exactly one contact.
        waitFor(() -> people.getCount() == 1);
        assertEquals("Smith, John", ((Person) people.getItem(0)).getName());
        assertEquals("5000 SMS", text(screen.getWindow().getDecorView(), R.id.promo_balance));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.promo_route_timings).contains("09:00 hrs and 21:00 hrs"));

        // Choosing the promotional route fills the fixed sender ID "PROMOS" and disables the
        // field, so it cannot be typed over.
        screen.findViewById(R.id.promotional_route_layout).performClick();
        EditText senderId = (EditText) screen.findViewById(R.id.sender_id);
        assertEquals("PROMOS", senderId.getText().toString());
        assertFalse(senderId.isEnabled());

        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Diwali");
        ((TextView) screen.findViewById(R.id.searchView)).setText("9876543210");
        // The typed number counts as a recipient without being picked from the suggestions.
        screen.findViewById(R.id.action_next).performClick();

        // The promotional route is passed on as route "1". The campaign is already stored once
        // Next succeeds, before the detail screen runs.
        Intent detail = nextActivity(screen);
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Diwali", detail.getStringExtra("campaignName"));
        assertEquals("PROMOS", detail.getStringExtra("senderID"));
        assertEquals("1", detail.getStringExtra("route"));
        assertTrue(detail.getStringExtra("numberList").contains("9876543210"));
        assertTrue(UserService.getUserServiceInstance(screen).checkIfCampaignExists("Diwali"));
    }

    @Test
    public void typedSenderIdFollowsTheRoutesFiltersAndLastUsedId() throws Exception {
        synced();
        // A stored route 4 message sent as ABCDEF makes that the last-used ID, which the
        // transactional route then pre-fills.
        UserService.getUserServiceInstance(RuntimeEnvironment.getApplication()).addMessage(message("Old", "4", "R9", "Hi", "5"));
        CampaignNewActivity screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.transactional_route_layout).performClick();
        EditText senderId = (EditText) screen.findViewById(R.id.sender_id);
        assertEquals("ABCDEF", senderId.getText().toString());

        // An ID containing digits is refused as a whole: the field ends empty, not with the digits
        // stripped out.
        senderId.setText("AB12CD");
        assertEquals("", senderId.getText().toString());
        senderId.setText("ABCD");
        // The counter shows typed length over the allowed length: four letters against six gives
        // "4/6".
        assertEquals("4/6", text(screen.getWindow().getDecorView(), R.id.sender_id_count));
        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Offers");
        ((TextView) screen.findViewById(R.id.searchView)).setText("9876543210");
        // The length check fails before anything is stored, so the campaign does not exist
        // afterwards.
        screen.findViewById(R.id.action_next).performClick();
        assertEquals("Sender Id should be 6 characters long", ShadowToast.getTextOfLatestToast());
        assertFalse(UserService.getUserServiceInstance(screen).checkIfCampaignExists("Offers"));
    }

    @Test
    public void listedSenderIdsComeFromTheChosenRoute() {
        // Route 1 lists its IDs as a comma-separated senderid string, while route 4 lists them as
        // a JSON array encoded inside the userSenderId string. Both settings are saved before the
        // activity is built.
        Prefs.setRoute1Settings(RuntimeEnvironment.getApplication(),
                "{\"category\":\"3\",\"type\":\"0\",\"senderid\":\"PROMOA,PROMOB\",\"min_length\":\"6\",\"max_length\":\"6\"}");
        Prefs.setRoute4Settings(RuntimeEnvironment.getApplication(),
                "{\"category\":\"4\",\"type\":\"0\",\"userSenderId\":\"[\\\"TRANSA\\\",\\\"TRANSB\\\",\\\"TRANSC\\\"]\",\"min_length\":\"6\",\"max_length\":\"6\"}");
        CampaignNewActivity screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.transactional_route_layout).performClick();
        Spinner spinner = (Spinner) screen.findViewById(R.id.sender_id_spinner);
        // The three entries of the array, kept in their order.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("TRANSC", spinner.getAdapter().getItem(2));

        // A fresh activity for each route keeps the previous spinner's entries from carrying over.
        screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.promotional_route_layout).performClick();
        spinner = (Spinner) screen.findViewById(R.id.sender_id_spinner);
        assertEquals("PROMOB", spinner.getAdapter().getItem(1));

        // A userSenderId that is a bare name rather than a JSON array cannot be read. The screen
        // then shows a toast and finishes instead of showing the spinner.
        Prefs.setRoute4Settings(RuntimeEnvironment.getApplication(),
                "{\"category\":\"4\",\"type\":\"0\",\"userSenderId\":\"TRANSA\",\"min_length\":\"6\",\"max_length\":\"6\"}");
        screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.transactional_route_layout).performClick();
        assertEquals("Sender IDs of this route could not be read", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachCheckOfANewCampaignHasItsMessage() throws Exception {
        synced();
        // Stored so the duplicate-name case has an existing campaign to collide with.
        UserService.getUserServiceInstance(RuntimeEnvironment.getApplication()).addMessage(message("Taken", "1", "R9", "Hi", "5"));
        CampaignNewActivity screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.promotional_route_layout).performClick();
        EditText name = (EditText) screen.findViewById(R.id.campaign_name);
        // Each name passes the checks of the cases above it and fails only its own: blank, too
        // short ("ab" is two characters), already taken, and finally no recipients.
        String[][] cases = {
                {"", "Campaign name cannot be blank"},
                {"ab", "Campaign name length should be greater than 2 characters"},
                {"Taken", "Campaign name already exists"},
                {"Fresh", "Please add recipients to send message"}};
        // The same field is reused and only the latest toast is read, so each pass checks just its
        // own message.
        for (String[] c : cases) {
            name.setText(c[0]);
            screen.findViewById(R.id.action_next).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pickedGroupsAreTheRecipients() throws Exception {
        synced();
        CampaignNewActivity screen = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        screen.findViewById(R.id.promotional_route_layout).performClick();
        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Groups");
        // The contact picker opens a list dialog. Clicking position 1 with id 1 selects the group
        // expected on the next screen as id "12", named "Customers".
        screen.findViewById(R.id.contact_picker).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = picker.getListView();
        choices.performItemClick(choices.getChildAt(0), 1, 1);
        // No number is typed here, so the picked group alone satisfies the recipient check.
        screen.findViewById(R.id.action_next).performClick();

        Intent detail = nextActivity(screen);
        assertEquals("12", detail.getStringExtra("groupIdList"));
        assertEquals("Customers", detail.getStringExtra("groupNameList"));
    }

    @Test
    public void campaignMessagesShowTheirDeliveryAndNextOpensThePreview() throws Exception {
        synced();
        // A real send through ApisClass to three numbers on route 4. The response's message field
        // is the request id that the stored message carries and the detail screen later asks
        // reports for.
        String response = ApisClass.getInstance(RuntimeEnvironment.getApplication()).sendSMS(
                "919810000101, 919810000102, 919810000202", null, "Hello", "ABCDEF", "4", null, null, "Offers", "0");
        String requestId = new JSONObject(response).getString("message");
        UserService.getUserServiceInstance(RuntimeEnvironment.getApplication())
                .addMessage(message("Offers", "4", requestId, "Hello", String.valueOf(System.currentTimeMillis())));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class)
                .putExtra("campaignName", "Offers").putExtra("senderID", "ABCDEF").putExtra("route", "4")
                .putExtra("numberList", "919810000101");

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared so it can be restored for the second
        // screen.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CampaignDetailActivity offline = Robolectric.buildActivity(CampaignDetailActivity.class, open).setup().get();
        RecyclerView messages = (RecyclerView) offline.findViewById(R.id.message_list);
        // With no active network the reports are not fetched and the row keeps its pending text.
        assertEquals("Reports pending..", text(row(messages, 0), android.R.id.edit));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        CampaignDetailActivity screen = Robolectric.buildActivity(CampaignDetailActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.message_list);
        // Once the network is back, the row's text is awaited until it reads "66%", the value
        // expected from the reports for this request.
        waitFor(() -> text(row(list, 0), android.R.id.edit).equals("66%"));

        ((EditText) screen.findViewById(R.id.message)).setText("नमस्ते");
        // Typing saves the draft at once under the campaign name, without pressing Next.
        assertEquals("नमस्ते", Prefs.getMessageDraftList(screen).get("Offers"));
        screen.findViewById(R.id.action_next).performClick();
        Intent preview = nextActivity(screen);
        assertEquals(PreviewMessageActivity.class.getName(), preview.getComponent().getClassName());
        // Devanagari text marks the message as unicode "1". Route and numbers pass through from
        // the opening intent, and no group list is sent when none was given.
        assertEquals("1", preview.getStringExtra("unicode"));
        assertEquals("4", preview.getStringExtra("route"));
        assertEquals("919810000101", preview.getStringExtra("numberList"));
        assertNull(preview.getStringExtra("groupIdList"));

        ((EditText) screen.findViewById(R.id.message)).setText("Plain {text} €5");
        screen.findViewById(R.id.action_next).performClick();
        // Braces and the euro sign still leave unicode at "0", so they are not treated as needing
        // unicode.
        assertEquals("0", nextActivity(screen).getStringExtra("unicode"));
    }
}
