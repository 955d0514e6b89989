/*
 * Checks that ContactsLoader reads contacts and their phone numbers through a content provider
 * registered under the contacts authority, and that its background task delivers the same list.
 * The nested provider answers each URI from an in-memory SQLite table chosen by the URI's first
 * path segment. The test fills three tables through that provider, and describe flattens a loaded
 * list into one string. Both the direct result and the listener's completion entry are compared
 * against that same expected text.
 */
package com.quavalio.android.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quavalio.android.list.LoaderListener;

import java.util.ArrayList;

import com.quavalio.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsLoaderTest {

	/** A contacts provider over SQLite: the first path segment names the table. */
	public static class Contacts extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) opens an in-memory database that lasts as long as this
		 * provider instance, so the rows added by the test and the loader's queries meet in the
		 * same store.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		public boolean onCreate() {
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, has_phone_number INTEGER)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, lookup TEXT, data1 TEXT, data2 INTEGER)");
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, version INTEGER)");
			return true;
		}

		void add(String table, Object... pairs) {
			ContentValues values = new ContentValues();
			// Arguments are read two at a time as a column name and then a value. Each value is
			// stored as its String.valueOf text, so both 1 and "1" become "1". An odd number of
			// arguments throws on the last name.
			for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
			db.insert(table, null, values);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the projection, selection, arguments and order are passed on, with no grouping
			// or having. For example, a URI whose path starts with /data reads the data table.
			return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static String describe(ArrayList<ContactsLoader.Contacts> list) {
		StringBuilder sb = new StringBuilder();
		for (ContactsLoader.Contacts c : list) {
			// The id and name are joined with no separator, so contact 2 named Amy gives "2Amy".
			sb.append(c.id).append(c.name);
			// Each phone adds " number/type" with the numeric type, for example " 02-2/1".
			for (ContactsLoader.Phone p : c.phones) sb.append(' ').append(p.number).append('/').append(p.type);
			sb.append("; ");
		}
		return sb.toString();
	}

	@Test
	public void readsContactsWithPhonesByName() throws Exception {
		Contacts provider = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		provider.add("contacts", "_id", 1, "lookup", "k1", "display_name", "홍길동", "has_phone_number", 1);
		provider.add("contacts", "_id", 2, "lookup", "k2", "display_name", "Amy", "has_phone_number", 1);
		provider.add("contacts", "_id", 3, "lookup", "k3", "display_name", "Bob", "has_phone_number", 0);
		provider.add("data", "_id", 1, "lookup", "k1", "data1", "010-1", "data2", ContactsLoader.Phone.TYPE_MOBILE);
		provider.add("data", "_id", 2, "lookup", "k2", "data1", "02-2", "data2", ContactsLoader.Phone.TYPE_HOME);
		provider.add("data", "_id", 3, "lookup", "k2", "data1", "010-3", "data2", ContactsLoader.Phone.TYPE_WORK);
		provider.add("raw_contacts", "_id", 2, "version", 5);
		provider.add("raw_contacts", "_id", 1, "version", 3);

		ContactsLoader loader = new ContactsLoader(RuntimeEnvironment.getApplication());
		// Amy, then Bob, then 홍길동, while the ids run 2, 3, 1. Amy's work number, type 3, comes
		// before her home number, type 1. Bob has has_phone_number 0 and no data rows, so his
		// entry lists no phones.
		String expected = "2Amy 010-3/3 02-2/1; 3Bob; 1홍길동 010-1/2; ";
		assertEquals(expected, describe(loader.getContacts()));
		// "35" is raw contact 1's version 3 followed by raw contact 2's version 5, even though the
		// rows were inserted in the opposite order.
		assertEquals("35", loader.getVersion());

		final ArrayList<String> events = new ArrayList<String>();
		loader.getContactsTask(new LoaderListener<ContactsLoader.Contacts>() {
			public void onLoadStart() { events.add("start"); }
			public void onBackground(ArrayList<ContactsLoader.Contacts> result) { events.add("background"); }
			public void onLoadComplete(ArrayList<ContactsLoader.Contacts> result) { events.add(describe(result)); }
		});
		// Waits until the listener has recorded start, background and the described result. The
		// last entry must equal the synchronous text, so the task and getContacts must return the
		// same list.
		Wait.until(() -> events.size() == 3);
		assertEquals("[start, background, " + expected + "]", events.toString());
	}
}
