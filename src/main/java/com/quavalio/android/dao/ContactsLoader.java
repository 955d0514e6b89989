/*
 * Reads the device address book through the ContentResolver and returns it as a list of Contacts,
 * each holding its Phone entries. getContacts runs one query over all contacts sorted by display
 * name. For each contact that reports a phone number, it runs a second query on the phone data
 * table, matched by lookup key, and attaches every number with its type. getContactsTask runs the
 * same load in ContactsLoaderTask and reports progress and the finished list to a
 * BaseLoaderListener. getVersion joins the VERSION values of all raw contacts into one string,
 * which callers can compare between calls.
 */
package com.quavalio.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quavalio.android.extend.AsyncTask;
import com.quavalio.android.list.BaseLoaderListener;

import java.util.ArrayList;

public class ContactsLoader {	
	/**
	 * Every query in this class uses this context's ContentResolver.
	 */
	Context mContext;
		
	public ContactsLoader(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Blocks until all queries finish: one query over the contacts, plus one more for each contact
	 * that has a number. getContactsTask wraps this call in a task.
	 */
	public ArrayList<Contacts> getContacts() {
		
		final ArrayList<Contacts> contactsList = new ArrayList<Contacts>();
		
		// 1. CONTENT_URI에서 id, lookup키, 이름 읽어 오기
		Uri uri = ContactsContract.Contacts.CONTENT_URI; // query() : 인자(CONTENT_URI, 프로젝션, 셀렉션, 셀렉션아규먼트, sorting)
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER };
		String selection = null;
		String[] selectionArgs = null;
		// COLLATE LOCALIZED sorts names by the rules of the device locale.
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		Cursor contactsCursor =  mContext.getContentResolver().query(uri,
				projection, selection, selectionArgs, sortOrder);
		
		// 2. contactsCursor 읽기
		String lookupKey = null;
		int contactsId = 0, hasPhone = 0, phoneType = 0;
		String contactsName = null, phoneValue = null;
		while(contactsCursor.moveToNext()){
			contactsId = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
			lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			contactsName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			hasPhone = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			
			// The contact goes into the list before its phones are read. Later put calls change
			// this same object, so the list entry gets the numbers too.
			Contacts contacts = new Contacts(contactsId, contactsName);
			contactsList.add(contacts);
			
			// 3. lookupKey를 이용하여 phone data 얻기
			if(hasPhone != 0) {
				// Reusing the outer query variables does no harm, because contactsCursor was
				// already built from their first values.
				uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				// The lookup key is passed as a bound argument, not written into the selection
				// text.
				selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "= ?";
				selectionArgs = new String[]{lookupKey};
				projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE };
				// Phones are added in descending row id order.
				sortOrder = ContactsContract.CommonDataKinds.Phone._ID + " DESC";
				
				Cursor phoneCursor = mContext.getContentResolver().query(uri,
						projection, selection, selectionArgs, sortOrder);
				// 4. 전화 정보 읽기
				while (phoneCursor.moveToNext()) {
					phoneValue = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					contacts.put(new Phone(phoneValue, phoneType));
				}
				// Each phone cursor is closed before the next contact row is read.
				phoneCursor.close();
			}
			
		}
		contactsCursor.close();
		
		return contactsList;
	}
	
	public void getContactsTask(BaseLoaderListener<Contacts> loaderListener) {
		// Returns at once; the results arrive through the listener callbacks.
		new ContactsLoaderTask(loaderListener).executeOnThreadPool();
	}

	/*
	 * Table : ContactsContract.RawContacts.CONTENT_URI 
	 * column : version
	 * 
	 */
	public String getVersion() {
		// Joins the VERSION of every raw contact in _id order with no separator, e.g. versions 3
		// and 1 give "31". VERSION changes when a row or its data changes, so the string differs
		// after an edit, add or delete.
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String selection = null;
		String[] selectionArgs = null;
		String[] projection = {ContactsContract.RawContacts.VERSION};
		String sortOrder = "_id ASC";
		
		Cursor cursor = mContext.getContentResolver().query(uri,
				projection, selection, selectionArgs, sortOrder);
		
		StringBuffer result = new StringBuffer();
		while(cursor.moveToNext()){
			String version = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
			result.append(version);
		}
		
		cursor.close();
		
		return result.toString();
	}

	/**
	 * Reports in three steps: onLoadStart from onPreExecute, then onBackground with the list from
	 * doInBackground, then onLoadComplete with the same list from onPostExecute. A null listener
	 * only skips the callbacks.
	 */
	private class ContactsLoaderTask extends AsyncTask<Void, Void, ArrayList<Contacts>>{

		BaseLoaderListener<Contacts> mLoaderListener;

		public ContactsLoaderTask(BaseLoaderListener<Contacts> loaderListener){
			this.mLoaderListener = loaderListener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLoaderListener != null) {
				mLoaderListener.onLoadStart();
			}
		}
		
		@Override
		protected ArrayList<Contacts> doInBackground(Void... params) {
			
			final ArrayList<Contacts> result = getContacts();
			if(mLoaderListener != null) {
				mLoaderListener.onBackground( result);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Contacts> result) {
			super.onPostExecute(result);
			if(mLoaderListener != null) {
				mLoaderListener.onLoadComplete(result);
			}
		}
		
	}
	

	
	/**
	 * This is an inner, non-static class, so each instance keeps a reference to the loader that
	 * created it.
	 */
	public class Contacts {
		public int id;
		public String name;
		public ArrayList<Phone> phones = new ArrayList<ContactsLoader.Phone>();
		
		public Contacts(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}
		
		public void put(Phone phone) {
			phones.add(phone);
		}
	}

	/**
	 * The TYPE_* values equal the ContactsContract phone type codes for home, mobile and work. The
	 * type field keeps the raw code as read, so it can also hold other types.
	 */
	public class Phone {
		public final static int TYPE_HOME = 1;
		public final static int TYPE_MOBILE = 2;
		public final static int TYPE_WORK = 3;
		
		public String number;
		public int type;			

		public Phone(String phoneNumber, int phoneType) {
			super();
			this.number = phoneNumber;
			this.type = phoneType;
		}
	}

}
