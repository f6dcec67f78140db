/*
 * Drives the phonebook against GatewayServer: the home screen's page of groups, the contact list
 * of one group, and the screen that adds a contact. Each test logs in, usually syncs the seed
 * groups into the local database, then acts through views. It checks three places: what the screen
 * shows, what UserService holds locally, and what the gateway returns through ApisClass.
 * Background work is waited for with waitFor, or with finishBackgroundWork when a task is held on
 * the serial executor until its screen is gone.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.AddContactActivity;
import com.lanvemex.android.ui.ContactListActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.PhonebookFragment;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

public class PhonebookTest extends GatewayTest {

    /**
     * The list adds a header or footer, so its adapter is a HeaderViewListAdapter and the contact
     * count is taken from the wrapped adapter alone.
     */
    private static ListAdapter contacts(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Raw JSON text of the gateway's groups, fetched from the test thread and independent of the
     * local database.
     */
    private String gatewayGroups() {
        return ApisClass.getInstance(RuntimeEnvironment.getApplication()).getGroupList();
    }

    @Test
    public void groupsAreListedCreatedOpenedAndDeleted() throws Exception {
        // After the sync, the seed's three groups are listed; row 1 shows Customers with 25
        // contacts.
        synced();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(home, PhonebookFragment.class);
        RecyclerView groups = (RecyclerView) page.findViewById(R.id.pb_group_list);
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals("Customers", text(row(groups, 1), android.R.id.text1));
        assertEquals("25", text(row(groups, 1), android.R.id.text2));

        View entry = page.findViewById(R.id.new_entry_layout);
        page.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, entry.getVisibility());
        // While the entry row is open, Back only hides it and home stays open.
        home.onBackPressed();
        assertEquals(View.GONE, entry.getVisibility());
        assertFalse(home.isFinishing());

        page.findViewById(R.id.fab).performClick();
        EditText name = (EditText) page.findViewById(R.id.new_group_ed);
        name.setText("VIP");
        // The Done key submits the name; the group is created in the background and the list grows
        // to four.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> groups.getAdapter().getItemCount() == 4);
        assertEquals("Group added", ShadowToast.getTextOfLatestToast());
        assertTrue(gatewayGroups().contains("\"VIP\""));

        // Row 0 is still Friends after the add, as the check after the delete shows; its long
        // click opens the confirm dialog.
        row(groups, 0).performLongClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> groups.getAdapter().getItemCount() == 3);
        assertFalse(gatewayGroups().contains("\"Friends\""));
        // The delete also leaves the local database with three groups.
        assertEquals(3, UserService.getUserServiceInstance(home).getAllGroups().size());

        // With Friends gone, row 0 is Customers, so the intent carries its id 12 and its count 25.
        row(groups, 0).performClick();
        Intent open = nextActivity(home);
        assertEquals(ContactListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("groupId"));
        assertEquals("25", open.getStringExtra("groupCount"));
    }

    @Test
    public void withoutGroupsTheEmptyViewShowsUntilOneIsCreated() throws Exception {
        // Logged in but not synced, so no groups exist locally and the empty view stands in for
        // the list.
        loggedIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(home, PhonebookFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
        RecyclerView groups = (RecyclerView) page.findViewById(R.id.pb_group_list);
        assertEquals(View.GONE, groups.getVisibility());

        page.findViewById(R.id.fab).performClick();
        EditText name = (EditText) page.findViewById(R.id.new_group_ed);
        name.setText("VIP");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The first group swaps the list back in for the empty view.
        waitFor(() -> groups.getVisibility() == View.VISIBLE);
        assertEquals("VIP", text(row(groups, 0), android.R.id.text1));
        assertEquals(View.GONE, page.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void aGroupCreatedWhileTheScreenIsLeftIsStillStored() throws Exception {
        loggedIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View page = page(home.get(), PhonebookFragment.class);
        page.findViewById(R.id.fab).performClick();
        EditText name = (EditText) page.findViewById(R.id.new_group_ed);
        name.setText("VIP");
        // The latch holds the serial executor, so the create task queued by Done waits behind it
        // until the screen has been destroyed.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        home.pause().stop().destroy();
        // Released before finishBackgroundWork, whose marker task would otherwise wait behind the
        // held one until its 20-second timeout.
        held.countDown();
        finishBackgroundWork();
        // The group is stored and the toast shown even though the task finished after its activity
        // was destroyed.
        assertEquals("VIP", UserService.getUserServiceInstance(RuntimeEnvironment.getApplication()).getAllGroups().get(0).getGroupName());
        assertEquals("Group added", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks an item of the contextual bar that checking rows opened (from its overflow, where the
     * bar shows no room for it).
     */
    private static void pick(ListView list, int item) throws Exception {
        bar(list).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Reads AbsListView's private mChoiceActionMode field: the action mode that checking rows in
     * multi-choice mode started.
     */
    private static ActionMode bar(ListView list) throws Exception {
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(list);
    }

    /**
     * The three extras are passed as strings; visible() attaches the window so the list is laid
     * out as on a device.
     */
    private ContactListActivity contactList(String groupId, String name, String count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)
                .putExtra("groupId", groupId).putExtra("groupName", name).putExtra("groupCount", count);
        return Robolectric.buildActivity(ContactListActivity.class, intent).setup().visible().get();
    }

    @Test
    public void theEndOfTheListLoadsTheRestOfTheGroup() throws Exception {
        synced();
        // The count the group had when the page listed it, before a move changed it.
        ContactListActivity screen = contactList("12", "Customers", "31");
        LoadMoreListView list = (LoadMoreListView) screen.findViewById(R.id.list);
        // The first page holds 20 contacts; selecting the last of them reaches the end of the list
        // and asks for the next page.
        assertEquals(20, contacts(list).getCount());
        list.setSelection(19);
        // The list is looked up again by id at each check; it stops at the 25 contacts the gateway
        // has, not at the 31 passed in.
        waitFor(() -> contacts((ListView) screen.findViewById(R.id.list)).getCount() == 25);
        assertEquals(25, UserService.getUserServiceInstance(screen).getContactListOfGroup("12").size());
        // Loading more contacts adds no groups.
        assertEquals(3, UserService.getUserServiceInstance(screen).getAllGroups().size());

        screen.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("12", add.getStringExtra("groupId"));
    }

    @Test
    public void selectedContactsAreMovedCopiedAndDeleted() throws Exception {
        synced();
        ContactListActivity screen = contactList("11", "Friends", "3");
        ListView list = (ListView) screen.findViewById(R.id.list);

        // Checking row 1 opens the bar, and finishing the bar clears that check, so the copy that
        // follows takes only row 0.
        list.performItemClick(null, 1, 1);
        bar(list).finish();
        list.performItemClick(null, 0, 0);
        pick(list, R.id.copy);
        ListView targets = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.list);
        // In the target dialog, position 2 is group 13 and position 1 is group 12, as the checks
        // after each pick show.
        targets.performItemClick(null, 2, 2);
        waitFor(() -> "Contacts copied".equals(ShadowToast.getTextOfLatestToast()));
        // A copy leaves the contact in group 11 and adds one to group 13.
        assertEquals(1, UserService.getUserServiceInstance(screen).getContactListOfGroup("13").size());

        list.performItemClick(null, 1, 1);
        pick(list, R.id.cut);
        targets = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.list);
        targets.performItemClick(null, 1, 1);
        waitFor(() -> "Contacts moved".equals(ShadowToast.getTextOfLatestToast()));
        // The closing quote matches the whole name in the JSON, so a longer name such as Friend 20
        // would not count.
        assertTrue(ApisClass.getInstance(screen).getContactList("12").contains("Friend 2\""));
        // A move takes the contact out of this list, leaving two.
        assertEquals(2, contacts((ListView) screen.findViewById(R.id.list)).getCount());

        list = (ListView) screen.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        pick(list, R.id.delete);
        // Delete needs no target; the local group drops to one contact and the gateway no longer
        // lists Friend 1.
        waitFor(() -> UserService.getUserServiceInstance(screen).getContactListOfGroup("11").size() == 1);
        assertFalse(ApisClass.getInstance(screen).getContactList("11").contains("Friend 1\""));

        // A move into a group that is gone from the gateway keeps the contact where it was.
        waitFor(() -> "Contacts deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Deleted only on the gateway; the local database still has group 13, so the dialog still
        // offers it at position 2.
        ApisClass.getInstance(screen).deleteGroup("13");
        list = (ListView) screen.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        pick(list, R.id.cut);
        ((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
        waitFor(() -> "Contacts moved".equals(ShadowToast.getTextOfLatestToast()));
        // The toast reports a move either way; only the gateway's list shows that the contact
        // stayed.
        assertTrue(ApisClass.getInstance(screen).getContactList("11").contains("Friend 3\""));
    }

    @Test
    public void addContactNeedsANumberAndAddsItOnTheGateway() throws Exception {
        synced();
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class).putExtra("groupId", "13")).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText("Zara");
        // A name alone is refused at once, without a request.
        screen.findViewById(R.id.action_approve).performClick();
        assertEquals("Number cannot be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.number)).setText("919877766655");
        String host = System.getProperty("gateway.host");
        // Points requests at a closed port; the property is read at each request, so only this
        // attempt fails.
        System.setProperty("gateway.host", "127.0.0.1:" + deadPort());
        screen.findViewById(R.id.action_approve).performClick();
        waitFor(() -> "Contact not added".equals(ShadowToast.getTextOfLatestToast()));
        // A failed add keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        // Restores the server's address, so the same click now succeeds and closes the screen.
        System.setProperty("gateway.host", host);
        screen.findViewById(R.id.action_approve).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Contact added", ShadowToast.getTextOfLatestToast());
        assertEquals("Zara", UserService.getUserServiceInstance(screen).getContactListOfGroup("13").get(0).getContactName());
    }
}
