/*
 * Carries a list of JSON objects through a Parcel by writing each object's JSON text into a string
 * list and parsing it back on read. CREATOR rebuilds an instance through the Parcel constructor,
 * which calls readFromParcel.
 */
package com.quavalio.android.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParcelableJsonObjectList implements Parcelable {
	
    private ArrayList<JSONObject> mList;  

    public ParcelableJsonObjectList(ArrayList<JSONObject> list) {  
       this.mList = list;  
    }  

    public ParcelableJsonObjectList(Parcel in) {  
       this.readFromParcel(in);  
    }

    public ArrayList<JSONObject> getList() {
		return mList;
	}

    @Override  
    public int describeContents() {  
       return 0;  
    }  

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// JSONObject is not a Parcel type, so each object is written as its JSON text.
    	ArrayList<String> texts = new ArrayList<String>();
    	for (JSONObject o : mList) texts.add(o.toString());
    	dest.writeStringList(texts);
    }
    
    private void readFromParcel(Parcel in) {  
        mList = new ArrayList<JSONObject>();
        // Reads in the same order writeToParcel wrote; text that fails to parse is logged and
        // skipped, so the list can come back shorter.
        for (String text : in.createStringArrayList()) {
            try {
                mList.add(new JSONObject(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
     }  
    
    /**
     * Platform hook that Parcel uses to recreate instances and arrays of this type.
     */
    public static final Creator<ParcelableJsonObjectList> CREATOR = new Creator<ParcelableJsonObjectList>() {

		@Override
		public ParcelableJsonObjectList createFromParcel(Parcel source) {
			return new ParcelableJsonObjectList(source);
		}

		@Override
		public ParcelableJsonObjectList[] newArray(int size) {
			return new ParcelableJsonObjectList[size];
		} 
     };
}
