/*
 * Reads and writes three SQLite tables (campaigns, phonebook and clients) and maps their rows to
 * and from DTOs. Callers get the single instance through getUserServiceInstance, which stores the
 * context that the static initDatabaseHelper later needs to build the one shared DatabaseHelper.
 * Each public method calls initDatabaseHelper, opens a readable or writable handle into the sdb
 * field, runs its statement and, for queries, copies each cursor row into a new DTO. Inserts
 * return the row id, deletes return the changes() count, and queries return lists that are empty
 * rather than null when no row matches.
 */
package com.lanvemex.android.userService;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvemex.android.dbHandler.DatabaseHelper;
import com.lanvemex.android.dtos.CampaignDto;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;

import java.util.ArrayList;

/**
 * Data-access layer over the app's SQLite database for the campaigns, phonebook and clients
 * tables. Each public method first calls initDatabaseHelper so the shared helper exists before use.
 */
public class UserService {

	/**
	 * Singleton slot filled by the first getUserServiceInstance call and reused by every later
	 * call.
	 */
	static UserService userservice;
	/**
	 * Instance field that every method overwrites with the handle it just opened, so it holds
	 * whichever handle was opened last.
	 */
	SQLiteDatabase sdb;
	/**
	 * Created at most once, inside initDatabaseHelper, and then shared by every method of the
	 * single instance.
	 */
	static DatabaseHelper dbH;
	/**
	 * Set only by the constructor, so it keeps the context passed to the first
	 * getUserServiceInstance call; initDatabaseHelper dereferences it and fails with a
	 * NullPointerException if no instance has been created yet.
	 */
	static Context context;

	/**
	 * The context is kept in a static field because initDatabaseHelper is static and reads it from
	 * there.
	 */
	private UserService(Context context) {
		UserService.context = context;
	}

	/**
	 * Takes the app's versionCode as the database version and falls back to 1 if the package
	 * lookup throws NameNotFoundException. The version is looked up on every call but used only on
	 * the call that finds dbH null. Because the method is synchronized, two threads can't both see
	 * null and build two helpers.
	 */
	public static synchronized void initDatabaseHelper() {
		int version = 1;
		try {
			PackageInfo packinfo;

			packinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (dbH == null)
			dbH = new DatabaseHelper(context, null, version);
	}

	/**
	 * The argument matters only on the first call; later calls return the existing instance and
	 * ignore the context they pass.
	 */
	public static UserService getUserServiceInstance(Context c) {
		if (userservice == null) {
			userservice = new UserService(c);
		}
		return userservice;
	}

	// Adding in database
	public long addMessage(MessageDto messageDto) {
		Log.d("Insertion in database", "Insertion database ");
		// Must run before dbH is used, since dbH stays null until initDatabaseHelper has run once.
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("campaign_name", messageDto.getCampaign_name());
		values.put("group_name_list",
				messageDto.getGroup_name_list());
		values.put("group_id_list", messageDto.getGroup_id_list());
		values.put("number_list", messageDto.getNumber_list());
		values.put("sender_id", messageDto.getSender_id());
		values.put("route", messageDto.getRoute());
		values.put("request_id", messageDto.getRequest_id_());
		values.put("message_text", messageDto.getMessage_text());
		values.put("type_of_message", messageDto.getType_of_message());
		values.put("schedule_time",
				messageDto.getSchedule_time());
		values.put("time", messageDto.getTime());
		// Android's insert returns the new row id, or -1 if the row could not be written, and that
		// value is passed straight to the caller.
		long i = sdb.insert("campaigns", null, values);
		Log.d("Insertion in database", "Insertion database " + i);
		return i;
	}

	// Adding in database
	public long addContact(PhonebookDto phonebookDto) {
		Log.d("Insertion in database", "Insertion database ");
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("contact_id", phonebookDto.getContactId());
		values.put("contact_name", phonebookDto.getContactName());
		values.put("contact_number", phonebookDto.getContactNumber());
		values.put("group_id", phonebookDto.getGroupId());
		values.put("group_name", phonebookDto.getGroupName());
		values.put("group_count", phonebookDto.getGroupCount());
		// Each contact row repeats its group's id, name and count, which is how getAllGroups can
		// rebuild the group list from this table alone.
		long i = sdb.insert("phonebook", null, values);
		Log.d("Insertion in database", "Insertion database " + i);
		return i;
	}

	// Adding in database
	public long addClient(ClientListDto clientListDto) {
		Log.d("Insertion in database", "Insertion database ");
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", clientListDto.getUserId());
		values.put("f_name",
				clientListDto.getFirstName());
		values.put("l_name", clientListDto.getLastName());
		values.put("u_name", clientListDto.getUserName());
		values.put("mobile_number",
				clientListDto.getMobileNumber());
		values.put("company", clientListDto.getCompany());
		values.put("industry", clientListDto.getIndustry());
		values.put("address", clientListDto.getAddress());
		values.put("country", clientListDto.getCountry());
		values.put("expiry", clientListDto.getExpiry());
		values.put("email", clientListDto.getEmail());
		values.put("type", clientListDto.getType());
		values.put("date", clientListDto.getDate());
		values.put("status", clientListDto.getStatus());
		values.put("promo_bal", clientListDto.getPromoBalance());
		values.put("trans_bal", clientListDto.getTransBalance());
		values.put("last_login", clientListDto.getLastLogin());

		// With CONFLICT_REPLACE, a row that breaks a unique or primary-key constraint on clients
		// replaces the existing row instead of failing. Adding the same client twice can therefore
		// update it, depending on the constraints the table declares. The result is the row id, or
		// -1 on failure.
		long i = sdb.insertWithOnConflict("clients", null, values,SQLiteDatabase.CONFLICT_REPLACE);
		Log.d("Insertion in database", "Insertion database " + i);
		return i;
	}

	// Deleting from database
	public int deleteCampaign(String campaignName) {
		initDatabaseHelper();
		String deleteQuery = "DELETE FROM campaigns"
				+ " WHERE campaign_name=?";
		sdb = dbH.getWritableDatabase();
		// rawQuery only prepares the statement. The DELETE runs when getCount fills the cursor, so
		// getCount must come before close. The cursor holds no rows: changes() counts the deleted.
		Cursor cursor = sdb.rawQuery(deleteQuery, new String[] { String.valueOf(campaignName) });
		int cnt = cursor.getCount();
		cursor.close();
		// changes() reports the rows changed by the most recent completed statement on this
		// connection, so it must run right after the DELETE and on the same sdb handle. For
		// example, deleting a campaign that has 4 message rows returns 4.
		cnt = (int) DatabaseUtils.longForQuery(sdb, "SELECT changes()", null);
		return cnt;
	}

	// Deleting from database
	public int deleteMessage(String requestId) {
		initDatabaseHelper();
		String deleteQuery = "DELETE FROM campaigns"
				+ " WHERE request_id=?";
		sdb = dbH.getWritableDatabase();
		// Matches on request_id rather than campaign name, so only the rows carrying that id are
		// removed and the rest of the campaign stays. Counting works the same way as in
		// deleteCampaign.
		Cursor cursor = sdb.rawQuery(deleteQuery, new String[] { String.valueOf(requestId) });
		int cnt = cursor.getCount();
		cursor.close();
		cnt = (int) DatabaseUtils.longForQuery(sdb, "SELECT changes()", null);
		return cnt;
	}

	// Deleting from database
	public int deleteGroup(String groupId) {
		initDatabaseHelper();
		String deleteQuery = "DELETE FROM "
				+ "phonebook"
				+ " WHERE group_id=?";
		sdb = dbH.getWritableDatabase();
		// Removes every contact row carrying this group_id, and with them the group itself, since
		// groups exist only as columns on contact rows.
		Cursor cursor = sdb.rawQuery(deleteQuery, new String[] { String.valueOf(groupId) });
		int cnt = cursor.getCount();
		cursor.close();
		cnt = (int) DatabaseUtils.longForQuery(sdb, "SELECT changes()", null);
		return cnt;
	}

	// Deleting from database
	public int deleteAllContacts() {
		initDatabaseHelper();
		String deleteQuery = "DELETE FROM "
				+ "phonebook";
		sdb = dbH.getWritableDatabase();
		// With no WHERE clause and no arguments, every row goes. A table of 3 rows returns 3, and
		// an empty table returns 0.
		Cursor cursor = sdb.rawQuery(deleteQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		cnt = (int) DatabaseUtils.longForQuery(sdb, "SELECT changes()", null);
		return cnt;
	}

	// Deleting from database
	public int deleteAllClients() {
		initDatabaseHelper();
		String deleteQuery = "DELETE FROM "
				+ "clients";
		sdb = dbH.getWritableDatabase();
		// Same whole-table delete as deleteAllContacts, applied to the clients table.
		Cursor cursor = sdb.rawQuery(deleteQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		cnt = (int) DatabaseUtils.longForQuery(sdb, "SELECT changes()", null);
		return cnt;
	}

	// Deleting from database
	public int deleteAllCampaigns() {
		initDatabaseHelper();
		String deleteQuery = "DELETE FROM " + "campaigns";
		sdb = dbH.getWritableDatabase();
		// Same whole-table delete, applied to campaigns; the count covers every message row across
		// all campaigns.
		Cursor cursor = sdb.rawQuery(deleteQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		cnt = (int) DatabaseUtils.longForQuery(sdb, "SELECT changes()", null);
		return cnt;
	}

	public ArrayList<MessageDto> getAllCampaignMessages(String campaignName) {
		System.out.println("starting fetch");
		ArrayList<MessageDto> messageList = new ArrayList<MessageDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();
		String selectQuery = "SELECT * FROM "
				+ "campaigns"
				+ " WHERE campaign_name=?"
				+ " AND request_id IS NOT NULL";
		Log.d("queery", "" + selectQuery);
		Cursor cursor = sdb.rawQuery(selectQuery, new String[] { String.valueOf(campaignName) });
		if (cursor != null) {
			// When no row matches, the list returned is empty rather than null.
			if (cursor.moveToFirst()) {
				do {
					MessageDto messageDto = new MessageDto();
					messageDto
							.setCampaign_name(cursor.getString((cursor
									.getColumnIndex("campaign_name"))));
					messageDto.setGroup_name_list(cursor.getString((cursor
							.getColumnIndex("group_name_list"))));
					messageDto.setGroup_id_list(cursor.getString((cursor
							.getColumnIndex("group_id_list"))));
					messageDto.setNumber_list(cursor.getString((cursor
							.getColumnIndex("number_list"))));
					messageDto.setSender_id(cursor.getString((cursor
							.getColumnIndex("sender_id"))));
					messageDto.setRoute(cursor.getString((cursor
							.getColumnIndex("route"))));
					messageDto.setRequest_id_(cursor.getString((cursor
							.getColumnIndex("request_id"))));
					messageDto.setMessage_text(cursor.getString((cursor
							.getColumnIndex("message_text"))));
					messageDto.setType_of_message(cursor.getString((cursor
							.getColumnIndex("type_of_message"))));
					messageDto.setSchedule_time(cursor.getString((cursor
							.getColumnIndex("schedule_time"))));
					messageDto.setTime(cursor.getString((cursor
							.getColumnIndex("time"))));
					// A new DTO is built for each row, so the list never holds the same object
					// twice and callers may change entries independently.
					messageList.add(messageDto);
				} while (cursor.moveToNext());
			} else
				Log.d("cursor is null", "cursor is null");
		}
		if (cursor != null)
			cursor.close();
		System.out.println("stopingfetch");
		return messageList;
	}

	public boolean checkIfCampaignExists(String campaignName) {
		System.out.println("starting fetch");
		initDatabaseHelper();
		boolean exists = false;
		sdb = dbH.getReadableDatabase();
		String selectQuery = "SELECT * FROM "
				+ "campaigns"
				+ " WHERE campaign_name = ?";
		// Every column of every matching row is fetched, although only _id is read below.
		Cursor cursor = sdb.rawQuery(selectQuery, new String[] { String.valueOf(campaignName) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {
					// The flag is overwritten on every row, so the result reflects only the last
					// row read. With two matches whose last _id is null the method returns false,
					// and with no match it stays false.
					if (cursor.getString(cursor
							.getColumnIndex("_id")) != null)
						exists = true;
					else
						exists = false;

				} while (cursor.moveToNext());
			}
		}
		if (cursor != null)
			cursor.close();
		System.out.println("stopingfetch");
		return exists;
	}
	
	public ArrayList<CampaignDto> getAllCampaignDetails() {
		System.out.println("starting fetch");
		ArrayList<CampaignDto> campaignList = new ArrayList<CampaignDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();
		// SQLite fills bare columns in an aggregate query that has a single MAX from the row
		// holding that maximum. So the route, text, sender and lists in each group come from the
		// row with the latest time. For example, rows timed 10 and 20 in campaign A yield A's
		// time-20 row, with count 2 if both have text.
		String selectQuery = "SELECT *, COUNT(message_text) AS count, MAX(time) FROM "
				+ "campaigns" + " GROUP BY campaign_name";
		Log.d("queery", "" + selectQuery);
		Cursor cursor = sdb.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					CampaignDto campaignDto = new CampaignDto();
					campaignDto
							.setName(cursor.getString((cursor
									.getColumnIndex("campaign_name"))));
					// COUNT(message_text) skips rows whose message_text is null, so count can be
					// lower than the number of rows in the campaign.
					campaignDto.setCount(cursor.getString((cursor.getColumnIndex("count"))));
					// Reads the bare time column, which comes from the same row as MAX(time) and
					// so equals the latest time in the campaign.
					campaignDto.setLastMessageTime(cursor.getString((cursor.getColumnIndex("time"))));
					campaignDto.setRoute(cursor.getString((cursor.getColumnIndex("route"))));
					campaignDto.setLastMessage(cursor.getString((cursor.getColumnIndex("message_text"))));
					campaignDto.setSenderId(cursor.getString((cursor.getColumnIndex("sender_id"))));
					campaignDto.setGroupIdList(cursor.getString((cursor.getColumnIndex("group_id_list"))));
					campaignDto.setGroupNameList(cursor.getString((cursor.getColumnIndex("group_name_list"))));
					campaignDto.setNumberList(cursor.getString((cursor.getColumnIndex("number_list"))));
					campaignList.add(campaignDto);
				} while (cursor.moveToNext());
			} else
				Log.d("cursor is null", "cursor is null");
		}
		if (cursor != null)
			cursor.close();
		System.out.println("stopingfetch");
		return campaignList;
	}

	public ArrayList<ClientListDto> getAllClientList() {
		System.out.println("starting fetch");
		ArrayList<ClientListDto> clientList = new ArrayList<ClientListDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();
		String selectQuery = "SELECT * FROM "
				+ "clients";
		Log.d("queery", "" + selectQuery);
		// Reads every client with no filter or ordering, so rows come back in whatever order
		// SQLite returns them.
		Cursor cursor = sdb.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ClientListDto clientListDto = new ClientListDto();
					clientListDto
							.setUserId(cursor.getString((cursor
									.getColumnIndex("user_id"))));
					clientListDto
							.setFirstName(cursor.getString((cursor
									.getColumnIndex("f_name"))));
					clientListDto
							.setLastName(cursor.getString((cursor
									.getColumnIndex("l_name"))));
					clientListDto
							.setMobileNumber(cursor.getString((cursor
									.getColumnIndex("mobile_number"))));
					clientListDto
							.setUserName(cursor.getString((cursor
									.getColumnIndex("u_name"))));
					clientListDto
							.setCompany(cursor.getString((cursor
									.getColumnIndex("company"))));
					clientListDto
							.setCountry(cursor.getString((cursor
									.getColumnIndex("country"))));
					clientListDto
							.setIndustry(cursor.getString((cursor
									.getColumnIndex("industry"))));
					clientListDto
							.setEmail(cursor.getString((cursor
									.getColumnIndex("email"))));
					clientListDto
							.setAddress(cursor.getString((cursor
									.getColumnIndex("address"))));
					clientListDto
							.setExpiry(cursor.getString((cursor
									.getColumnIndex("expiry"))));
					clientListDto
							.setType(cursor.getString((cursor
									.getColumnIndex("type"))));
					clientListDto
							.setDate(cursor.getString((cursor
									.getColumnIndex("date"))));
					clientListDto.
							setStatus(cursor.getString((cursor
									.getColumnIndex("status"))));
					clientListDto
							.setPromoBalance(cursor.getString((cursor
									.getColumnIndex("promo_bal"))));
					clientListDto
							.setTransBalance(cursor.getString((cursor
									.getColumnIndex("trans_bal"))));
					clientListDto
						.setLastLogin(cursor.getString((cursor
									.getColumnIndex("last_login"))));
					// Every column is read as text with getString, including the balance columns,
					// so callers receive those values as strings.
					clientList.add(clientListDto);
				} while (cursor.moveToNext());
			} else
				Log.d("cursor is null", "cursor is null");
		}
		if (cursor != null)
			cursor.close();
		System.out.println("stopingfetch");
		return clientList;
	}

	public ClientListDto getClientDetails(String clientId) {
		System.out.println("starting fetch");
		// The DTO is created before the query runs, so an unknown clientId returns an object with
		// every field unset rather than null.
		ClientListDto clientListDto = new ClientListDto();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + "clients" + " WHERE user_id=?";
		Log.d("queery", "" + selectQuery);
		Cursor cursor = sdb.rawQuery(selectQuery, new String[] { String.valueOf(clientId) });
		// Only the first matching row is read; any further rows with the same user_id are ignored.
		if (cursor.moveToFirst()) {
				clientListDto
					.setUserId(cursor.getString((cursor
							.getColumnIndex("user_id"))));
				clientListDto
					.setFirstName(cursor.getString((cursor
							.getColumnIndex("f_name"))));
				clientListDto
					.setLastName(cursor.getString((cursor
							.getColumnIndex("l_name"))));
				clientListDto
					.setMobileNumber(cursor.getString((cursor
							.getColumnIndex("mobile_number"))));
				clientListDto
					.setUserName(cursor.getString((cursor
							.getColumnIndex("u_name"))));
				clientListDto
					.setCompany(cursor.getString((cursor
							.getColumnIndex("company"))));
				clientListDto
					.setCountry(cursor.getString((cursor
							.getColumnIndex("country"))));
				clientListDto
					.setIndustry(cursor.getString((cursor
							.getColumnIndex("industry"))));
				clientListDto
					.setEmail(cursor.getString((cursor
							.getColumnIndex("email"))));
				clientListDto
					.setAddress(cursor.getString((cursor
							.getColumnIndex("address"))));
				clientListDto
					.setExpiry(cursor.getString((cursor
							.getColumnIndex("expiry"))));
				clientListDto
					.setType(cursor.getString((cursor
							.getColumnIndex("type"))));
				clientListDto
					.setDate(cursor.getString((cursor
							.getColumnIndex("date"))));
				clientListDto.
						setStatus(cursor.getString((cursor
								.getColumnIndex("status"))));
				clientListDto
					.setPromoBalance(cursor.getString((cursor
							.getColumnIndex("promo_bal"))));
				clientListDto
					.setTransBalance(cursor.getString((cursor
							.getColumnIndex("trans_bal"))));
				clientListDto
					.setLastLogin(cursor.getString((cursor
							.getColumnIndex("last_login"))));
		} else
			Log.d("cursor is null", "cursor is null");
		cursor.close();
		System.out.println("stopingfetch");
		return clientListDto;
	}

	public String getGroupIdFromGroupName(String groupName) {
		System.out.println("starting fetch");
		initDatabaseHelper();
		String groupId = null;
		sdb = dbH.getReadableDatabase();
		String selectQuery = "SELECT * FROM "
				+ "phonebook"+ " WHERE group_name=?";
		Log.d("queery", "" + selectQuery);
		Cursor cursor = sdb.rawQuery(selectQuery, new String[] { String.valueOf(groupName) });
		// Many contact rows share a group name, and the group_id comes from whichever row the
		// cursor returns first. The method returns null when no row has this name.
		if (cursor.moveToFirst()) {
				groupId = cursor.getString(cursor.getColumnIndex("group_id"));
		} else
			Log.d("cursor is null", "cursor is null");
		cursor.close();
		System.out.println("stopingfetch");
		return groupId;
	}

	public ArrayList<PhonebookGroupDto> getAllGroups() {
		System.out.println("starting fetch");
		ArrayList<PhonebookGroupDto> groupList = new ArrayList<PhonebookGroupDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();
		// DISTINCT applies to the id, name and count together. A group whose rows carry two
		// different group_count values, say 5 and 6, is therefore listed twice.
		String selectQuery = "SELECT DISTINCT group_id AS group_id, group_name, group_count FROM "
				+ "phonebook";
		Log.d("queery", "" + selectQuery);
		Cursor cursor = sdb.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PhonebookGroupDto groupDto = new PhonebookGroupDto();
					groupDto
							.setGroupId(cursor.getString((cursor
									.getColumnIndex("group_id"))));
					groupDto
							.setGroupName(cursor.getString(
									(cursor.getColumnIndex("group_name")))
									);
					groupDto
							.setGroupCount(cursor.getString((cursor
									.getColumnIndex("group_count"))));
					// The count is kept as the string stored on the contact rows and is not
					// recomputed from how many rows the group has.
					groupList.add(groupDto);
				} while (cursor.moveToNext());
			} else
				Log.d("cursor is null", "cursor is null");
		}
		if (cursor != null)
			cursor.close();
		System.out.println("stopingfetch");
		return groupList;
	}
	public ArrayList<PhonebookDto> getContactListOfGroup(String groupId) {
		System.out.println("starting fetch");
		ArrayList<PhonebookDto> contactList = new ArrayList<PhonebookDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();
		String selectQuery = "SELECT * FROM "
				+ "phonebook"
				+ " WHERE group_id = ?";
		Log.d("query", "" + selectQuery);
		// As in the other lookups, a null groupId is bound as the text "null". A group with no
		// contacts returns an empty list.
		Cursor cursor = sdb.rawQuery(selectQuery, new String[] { String.valueOf(groupId) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PhonebookDto phonebookDto = new PhonebookDto();
					phonebookDto
							.setContactId(cursor.getString((cursor
									.getColumnIndex("contact_id"))));
					phonebookDto
							.setContactName(cursor.getString((cursor
									.getColumnIndex("contact_name"))));
					phonebookDto.setContactNumber(cursor.getString((cursor
							.getColumnIndex("contact_number"))));
					phonebookDto.setGroupId(cursor.getString((cursor
							.getColumnIndex("group_id"))));
					phonebookDto.setGroupName(cursor.getString((cursor
							.getColumnIndex("group_name"))));
					phonebookDto.setGroupCount(cursor.getString((cursor
							.getColumnIndex("group_count"))));
					// Each DTO carries the group's id, name and count as repeated on that
					// contact's row, so callers can read group data from any entry.
					contactList.add(phonebookDto);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null)
			cursor.close();
		System.out.println("stopingfetch");
		return contactList;
	}

}
