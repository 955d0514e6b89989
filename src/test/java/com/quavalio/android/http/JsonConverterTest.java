/*
 * Checks JsonConverter: objects it creates return defaults for missing keys, and `convert` either
 * reads a top-level array into a list or pulls the named arrays out of an object, tagging each row
 * and keeping the remaining keys as the other object.
 */
package com.quavalio.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {

	@Test
	public void missingKeysGiveDefaults() throws Exception {
		JSONObject o = JsonConverter.newInstance("{\"a\":1}");
		assertEquals(1, o.getInt("a"));
		assertEquals(0, o.getInt("x"));
		assertEquals(0L, o.getLong("x"));
		assertEquals(0, o.getDouble("x"), 0);
		assertFalse(o.getBoolean("x"));
		assertEquals("", o.getString("x"));
		assertEquals(0, o.getJSONArray("x").length());
		assertEquals(0, o.getJSONObject("x").length());
		// A missing key from `get` gives a plain Object instead of throwing.
		assertEquals(Object.class, o.get("x").getClass());
		// Array text is not an object, so `newInstance` returns null.
		assertNull(JsonConverter.newInstance("[1]"));
	}

	@Test
	public void extractsNamedArraysAndKeepsTheRest() throws Exception {
		JsonConverter converter = new JsonConverter();
		// Before any conversion, the other object exists and is empty.
		assertEquals(0, converter.getOtherObject().length());
		converter.setExtractObject("items", "more", "total");
		ArrayList<JSONObject> list = converter.convert("{\"items\":[{\"id\":1},{\"id\":2}],\"more\":[{\"id\":3}],\"total\":3}");
		assertEquals(3, list.size());
		// Rows from every named array are concatenated in order, and each row records the name of
		// its array under EXTRACT.
		assertEquals("more", list.get(2).getString(JsonConverter.EXTRACT));
		assertEquals("", list.get(0).getString("missing"));
		// Only keys that were not extracted stay in the other object.
		assertEquals("{\"total\":3}", converter.getOtherObject().toString());

		list = new JsonConverter().convert("[{\"id\":1},{\"id\":2}]");
		assertEquals(2, list.get(1).getInt("id"));
		assertEquals(0, list.get(0).getInt("missing"));
		// An object with no extract names configured yields an empty list.
		assertEquals(0, new JsonConverter().convert("{\"id\":1}").size());
	}
}
