package com.quavalio.android.manager;

import com.quavalio.android.Echo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 제이슨 데이터 검색 쉽게.
 *
 * 일반 key 검색 :<br/>
 * <code>jsonSelector.query("price");</code><br/><br/>
 * 2계층 key 검색 :<br/>
 * <code>jsonSelector.query("algorithm>price");</code><br/><br/>
 * 일반 array key context 이동 :<br/>
 * <code>jsonSelector.query("image_path>[0]");</code><br/><br/>
 * 2계층 array key context 이동 :<br/>
 * <code>jsonSelector.query("algorithm>image_path>[0]");</code><br/>
 *
 */
public class JsonSelector implements Iterable<JsonSelector>
{
	//==========================================================================
	// VARIABLES
	//==========================================================================

	private final int TYPE_NULL = 0;
	private final int TYPE_OBJECT = 1;
	private final int TYPE_ARRAY = 2;
	
	/**
	 * These are returned on every failure, so a stored "", 0 or false cannot be told apart from a
	 * failed read.
	 */
	private final String FAILED_STRING = "";
	private final int FAILED_INT = 0;
	private final boolean FAILED_BOOLEAN = false;
	/**
	 * Holds a JSONObject, a JSONArray, a value read from one, or null for an empty selector.
	 */
	private Object mJsonData;
	private int mIteratorIndex;
	
	
	//==========================================================================
	// CONSTRUCTORS / DESTRUCTORS
	//==========================================================================
	
	/**
	 * 생성자.
	 *
	 * 데이터가 없는 빈 selector 를 만든다.
	 *
	 */
	private JsonSelector() {}

	/**
	 * 생성자.
	 *
	 * 파라미터로 JSONArray, JSONObject, String, int, long, double, boolean 을 설정 할 수 있다.
	 *
	 * @param json 생성할 데이터. JSONArray, JSONObject, String, int, long, double, boolean 을 설정 할 수 있다.
	 */
	private JsonSelector(Object json) {
		mJsonData = json;
	}
	
	/**
	 * 생성자.
	 *
	 * 파라미터로 JSONString 을 설정 할 수 있다. {} 는 JSONObject 를, [] 는 JSONArray 를 생성하게 된다.
	 * 잘못된 설정을 하면 데이터가 없는 상태가 된다.
	 * 
	 * @param jsonString 생성할 jsonString
	 */
	public JsonSelector(String jsonString) {
		try {
			if(jsonString==null) {
				// Thrown only to reach the warning below; the selector stays empty.
				throw(new JSONException("JSONString is null."));
			}
			String tmp = jsonString.trim();
			// The trimmed text picks the type, but the untrimmed string is parsed. Text not
			// wrapped in {} or [] leaves the selector empty with no warning logged.
			if(tmp.startsWith("{") && tmp.endsWith("}")) {
				mJsonData = new JSONObject(jsonString);
			}
			else if(tmp.startsWith("[") && tmp.endsWith("]")) {
				mJsonData = new JSONArray(jsonString);
			}
		} catch (JSONException e) {
			Echo.w(this, "Constructor argument is not JSON. "+jsonString);
			e.printStackTrace();
		}
	}
	
	/**
	 * 생성자.
	 *
	 * 파라미터로 JSONArray 를 설정 할 수 있다.
	 *
	 * @param jsonArray 생성할 JSONArray
	 */
	public JsonSelector(JSONArray jsonArray) {		
		// The given array itself is stored, so puts through this selector change it.
		mJsonData = jsonArray;
	}

	/**
	 * 생성자.
	 *
	 * 파라미터로 JSONObject 를 설정 할 수 있다.
	 *
	 * @param jsonObject 생성할 JSONObject
	 */
	public JsonSelector(JSONObject jsonObject) {
		mJsonData = jsonObject;
	}
	
	//==========================================================================
	// METHODS
	//==========================================================================
	
	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 리턴한다.
	 *
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return JSONArray, JSONObject, String, int, long, double, boolean 을 담은 JsonSelector, 못 찾으면 데이터가 없는 JsonSelector 가 리턴된다.
	 */
	public JsonSelector query(String query) {
		JsonSelector result;
		// An empty selector answers every query with another empty selector.
		if(mJsonData ==null) {
			result = getEmptySelector();
		}
		else {
			Object jsonData = mJsonData;
			try {
				// query must not be null. Each '>' step starts from the value found by the one
				// before: "algorithm>image_path>[0]" reads key algorithm, then key image_path,
				// then element 0.
				for(String selection : query.split("[>]")) {
					KeyType keyType = getKeyType(selection);
					JsonType jsonType = new JsonType(jsonData);
					//====================1.1 array 전용 검색
					if(keyType.type==TYPE_ARRAY) {
						//====================2.1 패턴 명확히 key 없음 + index 있음 + array 데이터 = [0]
						if(keyType.existKey==false && keyType.existIndex==true && jsonType.type==TYPE_ARRAY) {
							//index 길이 비교
							if(keyType.index < jsonType.array.length()) {
								jsonData = jsonType.array.get(keyType.index);
							}
							//index 길이 에러
							else {
								return getEmptySelector();
							}
						}
						//====================2.2 패턴 명확히 key 있음 + index 있음 + object 데이터 = xxx[0]
						else if(keyType.existKey==true && keyType.existIndex==true && jsonType.type==TYPE_OBJECT) {
							//object 에 key 없으면 null
							JSONArray array =
								(jsonType.object.has(keyType.key) ? jsonType.object.getJSONArray(keyType.key) : null);
							//index 길이 비교
							if(array!=null && keyType.index < array.length()) {
								jsonData = array.get(keyType.index);
							}
							//array 안가져와졌거나, index 길이 에러
							else {
								return getEmptySelector();
							}
						}
						//====================2.3 에러. 데이터 안가져와진 경우.
						else {
							return getEmptySelector();
						}
					}
					//====================1.2 object 전용 검색
					else if(keyType.type==TYPE_OBJECT) {
						//====================2.1 패턴 명확히 key 있음 + index 없음 + object 데이터 = xxx
						if(jsonType.type==TYPE_OBJECT) {
							// Reached only when the selection has no trailing [n], so the
							// selection text itself is the key.
							if(jsonType.object.has(selection)) {
								jsonData = jsonType.object.get(selection);
							}
							else {
								return getEmptySelector();
							}
						}
						//====================2.2 에러. 데이터 안가져와진 경우.
						else {
							return getEmptySelector();
						}
					}
					//====================1.3 에러. key 가 null 인 경우.
					else {
						return getEmptySelector();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return getEmptySelector();
			}
			// Wraps whatever the last step reached, which may be a primitive, a String,
			// JSONObject.NULL or a container.
			result = new JsonSelector(jsonData);
			result.setIteratorIndex(0);
		}
		return result;
	}
	
	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 리턴한다. String.format.
	 * 
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @param args format 에 넣을 값.
	 * @return JSONArray, JSONObject, String, int, long, double, boolean 을 담은 JsonSelector, 못 찾으면 데이터가 없는 JsonSelector 가 리턴된다.
	 */
	public JsonSelector query(String query, Object ... args) {
		// Lets callers build indexes, e.g. query("[%d]", 2) becomes "[2]". A literal % in a key
		// must be written %%.
		return query(String.format(query, args));
	}
	
	/**
	 * 결과를 리턴하는지 여부.
	 * 
	 * 제이슨 데이터가 있으면 true, 없으면 false.
	 * 
	 * @return 결과를 리턴하는지 여부.
	 */
	public boolean hasResult() {
		return mJsonData !=null;
	}
	
	/**
	 * null 인지 여부.
	 * 
	 * query 실패 하거나, 데이터가 null 일 경우 true, 아니면 false.
	 * 
	 * @return null 인지 여부.
	 */
	public boolean isNull() {
		// JSONObject.NULL prints as "null", so a JSON null counts as null here, and so does a
		// string value "null" in any letter case.
		return mJsonData ==null || mJsonData.toString().equalsIgnoreCase("null");
	}
	
	/**
	 * 검색 결과 존재 보장 여부.
	 * 
	 * 입력받은 쿼리의 값이 존재하면 true, 없으면 false.
	 * 
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 값이 존재하는지 여부.
	 */
	public boolean has(String query) {
		// Goes through isNull, so a key holding JSON null or the text "null" reports false.
		return query(query).isNull()==false;
	}
	
	/**
	 * data 값을 string 으로 리턴.
	 * string, int, long, double, boolean 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 빈 String 이 리턴 된다.
	 */
	public String getString() {
		String result = null;
		do {
			if(mJsonData instanceof String) {
				result = (String)mJsonData;
				break;
			}
			else if(mJsonData instanceof Integer) {
				result = mJsonData.toString();
				break;
			}
			else if(mJsonData instanceof Long) {
				result = mJsonData.toString();
				break;
			}
			else if(mJsonData instanceof Double) {
				result = mJsonData.toString();
				break;
			}
			else if(mJsonData instanceof Boolean) {
				result = mJsonData.toString();
				break;
			}
			// Reached for JSONObject, JSONArray, JSON null and an empty selector alike.
			printFailedLog();
			result = FAILED_STRING;
		} while(false);
		return result;
	}

	/**
	 * data 값을 int 로 리턴.
	 * int, string 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 0 이 리턴 된다.
	 */
	public int getInt() {
		try {
			// Only Integer values and int-range numeric strings convert; a Long or Double value
			// falls through to the logged failure and 0.
			if(mJsonData instanceof Integer) {
				return (Integer)mJsonData;
			}
			else if(mJsonData instanceof String) {
				return Integer.parseInt((String)mJsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printFailedLog();
		return FAILED_INT;
	}
	
	/**
	 * data 값을 long 으로 리턴.
	 * long, int, string 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 0 이 리턴 된다.
	 */
	public long getLong() {
		try {
			if(mJsonData instanceof Long) {
				return (Long)mJsonData;
			}
			else if(mJsonData instanceof Integer) {
				return (Integer)mJsonData;
			}
			else if(mJsonData instanceof String) {
				return Long.parseLong((String)mJsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printFailedLog();
		return FAILED_INT;
	}
	
	/**
	 * data 값을 double 로 리턴.
	 * double, int, string 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 0 이 리턴 된다.
	 */
	public double getDouble() {
		try {
			if(mJsonData instanceof Double) {
				return (Double)mJsonData;
			}
			else if(mJsonData instanceof Integer) {
				return (Integer)mJsonData;
			}
			else if(mJsonData instanceof String) {
				return Double.parseDouble((String)mJsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printFailedLog();
		return FAILED_INT;
	}
	
	/**
	 * data 값을 boolean 으로 리턴.
	 * boolean, string 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 false 가 리턴 된다.
	 */
	public boolean getBoolean() {
		try {
			if(mJsonData instanceof Boolean) {
				return (Boolean)mJsonData;
			}
			else if(mJsonData instanceof String) {
				// Boolean.parseBoolean gives true only for "true" in any case; any other text
				// returns false without a failure log.
				return Boolean.parseBoolean((String)mJsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printFailedLog();
		return FAILED_BOOLEAN;
	}

	/**
	 * data 값을 JSONObject 로 리턴.
	 * JSONObject 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 빈 JSONObject 가 리턴 된다.
	 */
	public JSONObject getJSONObject() {
		try {
			if(mJsonData instanceof JSONObject) {
				return (JSONObject)mJsonData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printFailedLog();
		return new JSONObject();
	}

	/**
	 * data 값을 JSONArray 로 리턴.
	 * JSONArray 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 빈 JSONArray 가 리턴 된다.
	 */
	public JSONArray getJSONArray() {
		try {
			if(mJsonData instanceof JSONArray) {
				return (JSONArray)mJsonData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printFailedLog();
		return new JSONArray();
	}

	/**
	 * data 값을 JSONArray 로 리턴하고, 길이 리턴.
	 * JSONArray 일 경우만.
	 * @return 값이 없거나, 변환 에러일 경우 0 이 리턴 된다.
	 */
	public int getJSONArrayCount() {
		return getJSONArray().length();
	}
	
	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 string 형태로 변환하여 리턴한다.
	 * 데이터는 string, int, long, double, boolean 이 지원되며, 아닌 경우 변환 실패로 인식된다.
	 *
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 값이 없거나, 변환 에러일 경우 빈 String 이 리턴 된다.
	 */
	public String getString(String query) {
		String result = null;
		do {
			JsonSelector target = query(query);
			// A missing key and a JSON null both end here with "".
			if(target.isNull()==false) {
				result = target.getString();
				break;
			}
			printFailedLog();
			result = FAILED_STRING;
		} while(false);
		return result;
	}

	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 int 형태로 리턴한다.
	 * 데이터는 int, string 이 지원되며, 아닌 경우 변환 실패로 인식된다.
	 *
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 값이 없거나, 변환 에러일 경우 0 이 리턴 된다.
	 */
	public int getInt(String query) {
		int result;
		do {
			JsonSelector target = query(query);
			if(target.isNull()==false) {
				result = target.getInt();
				break;
			}
			printFailedLog();
			result = FAILED_INT;
		} while(false);
		return result;
	}
	public long getLong(String query) {
		long result;
		do {
			JsonSelector target = query(query);
			if(target.isNull()==false) {
				result = target.getLong();
				break;
			}
			printFailedLog();
			result = FAILED_INT;
		} while(false);
		return result;
	}
	public double getDouble(String query) {
		double result;
		do {
			JsonSelector target = query(query);
			if(target.isNull()==false) {
				result = target.getDouble();
				break;
			}
			printFailedLog();
			result = FAILED_INT;
		} while(false);
		return result;
	}

	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 boolean 형태로 리턴한다.
	 * 데이터는 boolean, string 이 지원되며, 아닌 경우 변환 실패로 인식된다.
	 *
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 값이 없거나, 변환 에러일 경우 false 가 리턴 된다.
	 */
	public boolean getBoolean(String query) {
		boolean result;
		do {
			JsonSelector target = query(query);
			if(target.isNull()==false) {
				result = target.getBoolean();
				break;
			}
			printFailedLog();
			result = FAILED_BOOLEAN;
		} while(false);
		return result;
	}

	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 JSONObject 형태로 리턴한다.
	 * 데이터는 JSONObject 만 지원되며, 아닌 경우 변환 실패로 인식된다.
	 *
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 값이 없거나, 변환 에러일 경우 빈 JSONObject 가 리턴 된다.
	 */
	public JSONObject getJSONObject(String query)	{
		JSONObject result;
		do {
			JsonSelector target = query(query);
			if(target.isNull()==false) {
				result = target.getJSONObject();
				break;
			}
			printFailedLog();
			result = new JSONObject();
		} while(false);
		return result;
	}

	/**
	 * 입력 받은 값을 후위로 배치 하고, 검색된 데이터를 JSONArray 형태로 리턴한다.
	 * 데이터는 JSONArray 만 지원되며, 아닌 경우 변환 실패로 인식된다.
	 *
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 값이 없거나, 변환 에러일 경우 빈 JSONArray 가 리턴 된다.
	 */
	public JSONArray getJSONArray(String query) {
		JSONArray result;
		do {
			JsonSelector target = query(query);
			if(target.isNull()==false) {
				result = target.getJSONArray();
				break;
			}
			printFailedLog();
			result = new JSONArray();
		} while(false);
		return result;
	}
	
	/**
	 * 입력 받은 값을 후위로 배치 하여 검색된 JSONArray 의 길이를 리턴한다.
	 * 데이터는 JSONArray 만 지원되며, 아닌 경우 변환 실패로 인식된다.
	 * 
	 * @param query 검색 할 값. 하위 계층은 '>' 로 구분한다.
	 * @return 검색에 실패하면 0을, 성공하면 길이가 리턴된다.
	 */
	public int getJSONArrayCount(String query) {
		return getJSONArray(query).length();
	}
	
	private KeyType getKeyType(String selection) {
		KeyType keyType;
		do {
			if(selection==null) {
				keyType = new KeyType(TYPE_NULL);
				break;
			}
			//key 와 index 로 분리
			Pattern pattern = Pattern.compile("(.*)\\[([\\d]*)\\]$");
			// The greedy (.*) with $ reads only the last bracket pair: "a[1][2]" gives key "a[1]"
			// and index "2". \d* admits no sign, so a parsed index is never negative and only the
			// upper bound needs checking.
			Matcher matcher = pattern.matcher(selection);
			
			//selection key 가 array type
			if(matcher.matches()) {
				keyType = new KeyType(TYPE_ARRAY, matcher.group(1), matcher.group(2));
			}
			//selection key 가 object type
			else {
				keyType = new KeyType(TYPE_OBJECT);
			}
		} while(false);
		return keyType;
	}

	/**
	 * json data 의 type 을 리턴한다.
	 */
	private int getJsonDataType() {
		// Anything that is not a JSONObject or JSONArray, including primitives and null, counts as
		// TYPE_NULL.
		return mJsonData instanceof JSONObject ? TYPE_OBJECT : mJsonData instanceof JSONArray ? TYPE_ARRAY : TYPE_NULL;
	}

	/**
	 * json data 를 JSONObject 로 캐스팅해서 리턴한다.
	 */
	private JSONObject getJsonObjectData() {
		return (JSONObject)mJsonData;
	}
	
	/**
	 * json data 를 JSONArray 로 캐스팅해서 리턴한다.
	 */
	private JSONArray getJsonArrayData() {
		return (JSONArray)mJsonData;
	}
	
	private JsonSelector getEmptySelector() {
		return new JsonSelector();
	}
	
	private void printFailedLog() {
		//data type Log 출력
		if(mJsonData instanceof String) {
			Echo.w(this, "json data is String. "+mJsonData);
		}
		else if(mJsonData instanceof Integer) {
			Echo.w(this, "json data is Integer. "+mJsonData);
		}
		else if(mJsonData instanceof Long) {
			Echo.w(this, "json data is Long. "+mJsonData);
		}
		else if(mJsonData instanceof Double) {
			Echo.w(this, "json data is Double. "+mJsonData);
		}
		else if(mJsonData instanceof Boolean) {
			Echo.w(this, "json data is Boolean. "+mJsonData);
		}
		else if(mJsonData instanceof JSONObject) {
			Echo.w(this, "json data is JSONObject. "+mJsonData);
		}
		else if(mJsonData instanceof JSONArray) {
			Echo.w(this, "json data is JSONArray. "+mJsonData);
		}
		else if(mJsonData ==null) {
			Echo.w(this, "json data is null. "+mJsonData);
		}
		else {
			Echo.w(this, "json data is unknown. "+mJsonData);
		}
	}
	
	@Override
	public String toString() {
		return mJsonData !=null ? mJsonData.toString() : "";
	}
	
	public ArrayList<JsonSelector> toArrayList() {
		ArrayList<JsonSelector> jsArray = new ArrayList<JsonSelector>();
		if(mJsonData instanceof JSONArray) {
			for(int i=0, cnt=getJSONArrayCount(); i<cnt; i++) {
				// query resets the iterator index to 0, so elements in this list all report 0 from
				// getIteratorIndex, unlike those handed out by iterator().
				jsArray.add(query("["+i+"]"));
			}
		}
		return jsArray;
	}

	public JsonSelector put(boolean value) {
		// Appends act only on a JSONArray selector; on other data they log and change nothing.
		// Every put returns this so calls can be chained.
		if(getJsonDataType()==TYPE_ARRAY) {
			getJsonArrayData().put(value);
		}
		else {
			printFailedLog();
		}
		
		return this;
	}

	public JsonSelector put(double value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					// JSONArray rejects NaN and infinite doubles with a JSONException, which is
					// logged.
					getJsonArrayData().put(value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(int value) {
		if(getJsonDataType()==TYPE_ARRAY) {
			getJsonArrayData().put(value);
		}
		else {
			printFailedLog();
		}
		
		return this;
	}

	public JsonSelector put(long value) {
		if(getJsonDataType()==TYPE_ARRAY) {
			getJsonArrayData().put(value);
		}
		else {
			printFailedLog();
		}
		
		return this;
	}

	public JsonSelector put(Object value) {
		if(getJsonDataType()==TYPE_ARRAY) {
			getJsonArrayData().put(value);
		}
		else {
			printFailedLog();
		}
		
		return this;
	}

	public JsonSelector put(String value) {
		if(getJsonDataType()==TYPE_ARRAY) {
			getJsonArrayData().put(value);
		}
		else {
			printFailedLog();
		}
		
		return this;
	}

	public JsonSelector put(int index, boolean value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					// An index past the end pads the array with nulls up to it.
					getJsonArrayData().put(index, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(int index, double value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					getJsonArrayData().put(index, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(int index, int value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					getJsonArrayData().put(index, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(int index, long value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					getJsonArrayData().put(index, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(int index, Object value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					getJsonArrayData().put(index, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(int index, String value) {
		do {
			try {
				if(getJsonDataType()==TYPE_ARRAY) {
					getJsonArrayData().put(index, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(String name, boolean value) {
		do {
			try {
				// Named puts act only on a JSONObject selector and replace any value already under
				// that name.
				if(getJsonDataType()==TYPE_OBJECT) {
					getJsonObjectData().put(name, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(String name, double value) {
		do {
			try {
				if(getJsonDataType()==TYPE_OBJECT) {
					getJsonObjectData().put(name, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(String name, int value) {
		do {
			try {
				if(getJsonDataType()==TYPE_OBJECT) {
					getJsonObjectData().put(name, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(String name, long value) {
		do {
			try {
				if(getJsonDataType()==TYPE_OBJECT) {
					getJsonObjectData().put(name, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(String name, Object value) {
		do {
			try {
				if(getJsonDataType()==TYPE_OBJECT) {
					getJsonObjectData().put(name, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	public JsonSelector put(String name, String value) {
		do {
			try {
				if(getJsonDataType()==TYPE_OBJECT) {
					getJsonObjectData().put(name, value);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			printFailedLog();
		} while(false);
		
		return this;
	}

	/**
	 * 현재 데이터가 JSONArray 이면, 해당 JSONArray 를 Iteration 돈다.
	 */
	@Override
	public Iterator<JsonSelector> iterator() {
		return new Iterator<JsonSelector>()
		{
			int mIndex = 0;
			
			@Override
			public boolean hasNext() {
				// The count is read on every call, so elements put during iteration are also
				// visited.
				return mIndex<getJSONArrayCount();
			}

			@Override
			public JsonSelector next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				else {
					JsonSelector js = query("[%d]",mIndex);
					js.setIteratorIndex(mIndex++);
					return js;
				}
			}

			@Override
			public void remove() {
				// Must follow next(). --mIndex steps back to the element last returned; called
				// before any next(), it asks the array for index -1, which removes nothing. The
				// element is taken out of the wrapped JSONArray itself, so its holders see it gone.
				getJsonArrayData().remove(--mIndex);
			}
		};
	}
	
	private void setIteratorIndex(int index) {
		this.mIteratorIndex = index;
	}
	
	/**
	 * Position this selector had in its parent array when handed out by iterator(); 0 in every
	 * other case.
	 */
	public int getIteratorIndex() {
		return mIteratorIndex;
	}

	//==========================================================================
	// INNER / ANONYMOUS CLASS
	//==========================================================================

	class JsonType
	{
		//====================1.1 변수
		public int type;
		public JSONObject object;
		public JSONArray array;

		//====================1.2 생성자
		public JsonType(Object object) {
			if(object instanceof JSONObject) {
				type = TYPE_OBJECT;
				this.object = (JSONObject)object;
			}
			else if(object instanceof JSONArray) {
				type = TYPE_ARRAY;
				this.array = (JSONArray)object;
			}
			else {
				type = TYPE_NULL;
			}
		}
	}


	class KeyType
	{
		//====================1.1 변수
		public int type;
		public boolean existKey;
		public boolean existIndex;
		public String key;
		public int index;

		//====================1.2 생성자
		public KeyType(int type) {
			this.type = type;
		}

		public KeyType(int type, String key, String index) {
			try {
				this.existKey = !key.equals("");
				this.existIndex = !index.equals("");
				this.type = type;
				this.key = key;
				// For "[]" the index text is empty and parseInt throws after type and existIndex
				// are set, so the step ends with TYPE_ARRAY, existIndex false, and query returns
				// an empty selector.
				this.index = Integer.parseInt(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
