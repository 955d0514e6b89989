/*
 * Converts a response string into a list of JSONObjects whose getters return defaults for absent
 * keys. Without extract names the response is read as a JSON array. With names from
 * setExtractObject it is read as an object whose named arrays are merged into one list, each item
 * tagged with its source key, and the remainder is kept for getOtherObject.
 */
package com.quavalio.android.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonArray가 내부적으로 있을경우 추출하여 List를 만들수 있음.
 */
public class JsonConverter implements BaseHttpConverter<JSONObject> {
	public static final String EXTRACT = "__extract";
	private String[] mExtractNames;
	/**
	 * Stays an empty object until an extracting conversion parses its input, then holds the parsed
	 * object minus the extracted keys.
	 */
	private JSONObject mOtherObject = newInstance("{}");

	@Override
	public ArrayList<JSONObject> convert(String result) {
		ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
		if (result != null) {
			if(mExtractNames != null) {
				jsonList = convert(result, mExtractNames);
				
			} else {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						// Each element is reparsed to get the defaulting getters; a parse error
						// ends the loop and returns the items gathered so far.
						JSONObject jsonObj = newInstance(array.getJSONObject(i).toString());
						if (jsonObj != null) {
							jsonList.add(jsonObj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonList;
	}
	
	public ArrayList<JSONObject> convert(String result, String[] extractNames) {
		ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
		if (result != null) {
			JSONObject parentObj = newInstance(result);
			if (parentObj != null) {
				for (String name : extractNames) {
					if (parentObj.has(name)) {
						try {
							JSONArray array = parentObj.getJSONArray(name);
							for (int i = 0; i < array.length(); i++) {
								// Example: {"a":[{"x":1}],"n":5} with names {"a"} yields
								// [{"x":1,"__extract":"a"}] and leaves {"n":5} as the other
								// object.
								JSONObject childObj = newInstance(array.getJSONObject(i).put(EXTRACT, name).toString());
								if (childObj != null) {
									jsonList.add(childObj);
								}
							}
							// This is reached only if the value is an array of objects; otherwise
							// that key stays in the other object while any earlier items stay in
							// the list.
							parentObj.remove(name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				mOtherObject  = parentObj;
			}
		}
		return jsonList;
	}

	public void setExtractObject(String... extractNames) {
		mExtractNames = extractNames;
	}

	public JSONObject getOtherObject() {
		return mOtherObject;
	}

	/**
	 * Returns null if data is not a JSON object; a missing key gives a new Object, 0, false, "" or
	 * an empty array or object instead of throwing.
	 */
	public static JSONObject newInstance(String data) {
		JSONObject o = null;
		try {
			o = new JSONObject(data) {
				@Override
				public Object get(String name) throws JSONException {
					return has(name) ? super.get(name) : new Object();
				}

				@Override
				public boolean getBoolean(String name) throws JSONException {
					return has(name) ? super.getBoolean(name) : false;
				}

				@Override
				public double getDouble(String name) throws JSONException {
					return has(name) ? super.getDouble(name) : 0;
				}

				@Override
				public int getInt(String name) throws JSONException {
					return has(name) ? super.getInt(name) : 0;
				}

				@Override
				public JSONArray getJSONArray(String name) throws JSONException {
					return has(name) ? super.getJSONArray(name) : new JSONArray();
				}

				@Override
				public JSONObject getJSONObject(String name) throws JSONException {
					return has(name) ? super.getJSONObject(name) : new JSONObject();
				}

				@Override
				public long getLong(String name) throws JSONException {
					return has(name) ? super.getLong(name) : 0;
				}

				@Override
				public String getString(String name) throws JSONException {
					return has(name) ? super.getString(name) : "";
				}
			};
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
