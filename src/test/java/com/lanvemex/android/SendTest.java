/*
 * Drives the message preview screen against GatewayServer: sending, credit counting, the
 * signature, scheduling, gateway errors, and the fallback that sends the request as an SMS when
 * the gateway is down. Each preview gets a campaign, Offers, whose draft holds the message and
 * which has two recipient numbers, so a send costs two credits per part on its route. That cost is
 * checked against the gateway's balances. The last test feeds reply SMS into the app through an
 * SMS_RECEIVED broadcast whose PDU deliverPdu builds, and checks that only a success reply stores
 * the last fallback message and notifies.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.LongCodeListenerService;
import com.lanvemex.android.ui.PreviewMessageActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.userService.UserService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SendTest extends GatewayTest {

    /**
     * The application Robolectric created for this test; screens, Prefs and UserService calls all
     * share it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PreviewMessageActivity preview(String route, String sender, String message, String unicode) {
        // The draft is stored under the campaign name so a send can be checked to remove it.
        HashMap<String, String> drafts = new HashMap<>();
        drafts.put("Offers", message);
        Prefs.setMessageDraftList(app, drafts);
        // Two numbers separated by a comma and a space, so each part of the message costs two
        // credits.
        Intent intent = new Intent(app, PreviewMessageActivity.class).putExtra("route", route)
                .putExtra("campaignName", "Offers").putExtra("senderID", sender)
                .putExtra("numberList", "919810000101, 919810000102").putExtra("message", message)
                .putExtra("unicode", unicode);
        return Robolectric.buildActivity(PreviewMessageActivity.class, intent).setup().get();
    }

    /**
     * Searches the window's whole decor view, not only the content view.
     */
    private String shown(PreviewMessageActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Finds the route in the gateway's balance array; throws AssertionError when the route is
     * absent.
     */
    private long routeBalance(String route) throws Exception {
        JSONArray balances = new JSONArray(ApisClass.getInstance(app).getUserBalance());
        for (int i = 0; i < balances.length(); i++) {
            if (balances.getJSONObject(i).getString("route").equals(route)) return balances.getJSONObject(i).getLong("balance");
        }
        throw new AssertionError("no route " + route);
    }

    @Test
    public void sendStoresTheRequestAndItsDeliveryEntryAndRemovesTheDraft() throws Exception {
        synced();
        PreviewMessageActivity screen = preview("4", "ABCDEF", "Hello", "0");
        // Flash is switched on before sending; the stored message's type is checked below.
        screen.findViewById(R.id.flash_frame).performClick();
        screen.findViewById(R.id.action_approve).performClick();
        waitFor(screen::isFinishing);

        assertEquals("success", ShadowToast.getTextOfLatestToast());
        ArrayList<MessageDto> sent = UserService.getUserServiceInstance(app).getAllCampaignMessages("Offers");
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).getType_of_message());
        // The delivery report gains an empty entry under the request id the gateway returned.
        assertTrue(Prefs.getDeliveryReport(app).get(sent.get(0).getRequest_id_()).isEmpty());
        assertFalse(Prefs.getMessageDraftList(app).containsKey("Offers"));
        // Seed balance of 3000 on route 4, less 1 part times 2 numbers.
        assertEquals(3000 - 2, routeBalance("4"));
    }

    @Test
    public void creditsCountGsmAndUnicodeParts() {
        // 160 plain letters and 70 of a Devanagari letter, each exactly what one credit holds in
        // its coding.
        String gsm160 = new String(new char[160]).replace('\0', 'a');
        String unicode70 = new String(new char[70]).replace('\0', 'ह');
        // No login is needed: the count is shown as soon as the screen is set up, with no request.
        assertEquals("Credit 1", shown(preview("4", "ABCDEF", gsm160, "0"), R.id.message_count));
        // 161 characters need 2 credits; 320 need 3 rather than 2, so each part of a longer
        // message holds fewer than 160; past one credit, the text ends in a space.
        assertEquals("Credit 2 ", shown(preview("4", "ABCDEF", gsm160 + "a", "0"), R.id.message_count));
        assertEquals("Credit 3 ", shown(preview("4", "ABCDEF", gsm160 + gsm160, "0"), R.id.message_count));
        // With unicode set to 1, one credit holds 70 characters and 71 need 2.
        assertEquals("Credit 1", shown(preview("4", "ABCDEF", unicode70, "1"), R.id.message_count));
        assertEquals("Credit 2 ", shown(preview("4", "ABCDEF", unicode70 + "ह", "1"), R.id.message_count));
    }

    @Test
    public void signatureIsAddedRemovedEditedAndSent() throws Exception {
        synced();
        PreviewMessageActivity screen = preview("4", "ABCDEF", "Hello", "0");
        // With no signature saved, a click opens the dialog to enter one; adding it appends the
        // signature after a blank line.
        screen.findViewById(R.id.signature_frame).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Team X");
        dialog.findViewById(R.id.add_button).performClick();
        assertEquals("Hello\n\nTeam X", shown(screen, R.id.message));

        // A second click takes the signature off again.
        screen.findViewById(R.id.signature_frame).performClick();
        assertEquals("Hello", shown(screen, R.id.message));

        // A long click edits the saved signature, with the old text filled in.
        screen.findViewById(R.id.signature_frame).performLongClick();
        dialog = ShadowAlertDialog.getLatestDialog();
        assertEquals("Team X", ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Team Y");
        dialog.findViewById(R.id.add_button).performClick();
        assertEquals("Team Y", Prefs.getMessageSignature(app));

        screen.findViewById(R.id.action_approve).performClick();
        waitFor(screen::isFinishing);
        // The sent text ends with the edited signature, though the last plain click had removed
        // the old one.
        assertEquals("Hello\n\nTeam Y", UserService.getUserServiceInstance(app).getAllCampaignMessages("Offers").get(0).getMessage_text());
    }

    /**
     * Picks a day in the date picker, then a time in the time picker that it opens.
     */
    private static void schedule(PreviewMessageActivity screen, Calendar day, int hour, int minute) {
        // Calendar months are zero-based, as the picker callback's are, so the values pass
        // straight through.
        screen.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // onDateSet opens the time picker as a fragment; running pending transactions adds it so
        // it can be found and dismissed, and the second run removes it before onTimeSet is called
        // directly.
        screen.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(PreviewMessageActivity.TIMEPICKER_TAG)).dismiss();
        screen.getSupportFragmentManager().executePendingTransactions();
        screen.onTimeSet(null, hour, minute);
    }

    @Test
    public void promotionalScheduleOutsideTheHoursIsBlocked() throws Exception {
        synced();
        PreviewMessageActivity screen = preview("1", "PROMOS", "Sale", "0");
        // Route 1 is held to sending hours, as the toast below shows.
        screen.findViewById(R.id.schedule_frame).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(PreviewMessageActivity.DATEPICKER_TAG) != null);

        Calendar today = Calendar.getInstance();
        // Midnight today has already passed, so it is refused and the label keeps its default
        // text.
        schedule(screen, today, 0, 0);
        assertEquals("No one can change past!\n Please select a future time in schedule.", ShadowToast.getTextOfLatestToast());
        assertEquals("Schedule", shown(screen, R.id.schedule_label));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // 22:30 tomorrow is accepted when picked; the hours are checked only when sending, which
        // is refused and leaves the screen open.
        schedule(screen, tomorrow, 22, 30);
        screen.findViewById(R.id.action_approve).performClick();
        assertEquals("Promotional SMS can only be sent between\n 09:00 hrs and 21:00 hrs", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // 10:05 falls inside the hours; the label and the stored schedule time both end in
        // 10:05:00.
        schedule(screen, tomorrow, 10, 5);
        assertTrue(shown(screen, R.id.schedule_label).endsWith(" 10:05:00"));
        screen.findViewById(R.id.action_approve).performClick();
        waitFor(screen::isFinishing);
        MessageDto sent = UserService.getUserServiceInstance(app).getAllCampaignMessages("Offers").get(0);
        assertTrue(sent.getSchedule_time().endsWith(" 10:05:00"));
        // Seed balance of 5000 on route 1, less 2 credits; the scheduled send is charged at once.
        assertEquals(5000 - 2, routeBalance("1"));
    }

    @Test
    public void gatewayErrorShowsItsTypeAndMessage() throws Exception {
        synced();
        // Sender AB makes the gateway answer with an error.
        PreviewMessageActivity screen = preview("4", "AB", "Hello", "0");
        screen.findViewById(R.id.action_approve).performClick();
        waitFor(screen::isFinishing);
        // The toast joins the reply's type and message with a space; the screen still closes and
        // nothing is stored.
        assertEquals("error Invalid sender id", ShadowToast.getTextOfLatestToast());
        assertTrue(UserService.getUserServiceInstance(app).getAllCampaignMessages("Offers").isEmpty());
    }

    @Test
    public void gatewayDownFallsBackToAnSmsToTheLongCode() throws Exception {
        synced();
        gateway.stop();
        // With a signature already saved, the click below adds it without opening a dialog.
        Prefs.setMessageSignature(app, "Team X");
        PreviewMessageActivity screen = preview("4", "ABCDEF", "Hello", "0");
        screen.findViewById(R.id.signature_frame).performClick();
        screen.findViewById(R.id.action_approve).performClick();
        // Waits for the confirm dialog in particular, the one that has a message_count view.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.message_count) != null);
        Dialog confirm = ShadowAlertDialog.getLatestDialog();
        assertEquals("We can still process and 1 SMS will be sent from your mobile.", text(confirm.getWindow().getDecorView(), R.id.message_count));
        confirm.findViewById(R.id.ok_button).performClick();

        // Ok starts the listener service and two activities: first the SMS composer with the
        // request, then the splash screen.
        assertEquals(LongCodeListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+910000000000", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The body carries the request as form-encoded query text, so newlines become %0A and
        // spaces become +.
        assertTrue(body.startsWith("BLKSMS authkey=" + Prefs.getToken(app) + "&"));
        assertTrue(body.contains("&message=Hello%0A%0ATeam+X&sender=ABCDEF&route=4&"));
        // Kept in Prefs as the last long-code message, under its campaign.
        assertEquals("Offers", Prefs.getLastLongCodeMessage(app).getCampaign_name());

        // Starting the service puts it in the foreground with a Sending Message notification.
        LongCodeListenerService service = Robolectric.buildService(LongCodeListenerService.class).create().startCommand(0, 1).get();
        assertEquals("Sending Message", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
    }

    @Test
    public void replySmsStoresTheLastFallbackMessageAndOnlyASuccessNotifiesASend() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An error reply only shows a toast of its type and message, and posts no notification.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("MSGAPP", "{\"type\":\"error\",\"message\":\"Invalid sender id\"}")}));
        waitFor(() -> "error Invalid sender id".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Set before the success reply, because this is the message the reply stores, with the
        // reply's message R77 as its request id.
        Prefs.setLastLongCodeMessage(app, new MessageDto("Offers", null, null, "919810000101", "ABCDEF", "4", null, "Hello", null, null, "1000"));
        HashMap<String, String> drafts = new HashMap<>();
        drafts.put("Offers", "Hello");
        Prefs.setMessageDraftList(app, drafts);

        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("MSGAPP", "{\"type\":\"success\",\"message\":\"R77\"}")}));
        waitFor(() -> !UserService.getUserServiceInstance(app).getAllCampaignMessages("Offers").isEmpty());

        assertEquals("R77", UserService.getUserServiceInstance(app).getAllCampaignMessages("Offers").get(0).getRequest_id_());
        // R77 also becomes a delivery-report key, and the campaign's draft is removed.
        assertTrue(Prefs.getDeliveryReport(app).containsKey("R77"));
        assertFalse(Prefs.getMessageDraftList(app).containsKey("Offers"));
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals("You message has been sent.", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    /**
     * An SMS-DELIVER PDU from an alphanumeric sender with a UCS-2 body, as a phone receives it.
     */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // 7-bit packing: bit i of the stream is bit i%7 of character i/7 and lands in bit i%8 of
        // byte i/8. For MSGAPP, 42 bits fill (42+7)/8 = 6 bytes; the first character takes the low
        // 7 bits of byte 0, and the second character's lowest bit takes its top bit.
        byte[] address = new byte[(sender.length() * 7 + 7) / 8];
        for (int i = 0; i < sender.length() * 7; i++) {
            if ((sender.charAt(i / 7) >> (i % 7) & 1) != 0) address[i / 8] |= 1 << (i % 8);
        }
        // The packed bits counted in groups of four, rounded up: 42 bits give (42+3)/4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // Two bytes per character for these ASCII bodies, so the error reply's 46 characters
        // become 92 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length goes in one byte, since write keeps only the low 8 bits, so a body must stay
        // within 255 bytes, which is 127 characters.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
