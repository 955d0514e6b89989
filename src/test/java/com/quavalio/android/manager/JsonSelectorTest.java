/*
 * Tests JsonSelector paths, where '>' separates steps, [i] indexes arrays and %d takes format
 * arguments. Typed getters are expected to return defaults on missing or mismatched values. Also
 * covers put on arrays and objects, iteration with index, and iterator removal reaching the parsed
 * root.
 */
package com.quavalio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSelectorTest {
	/**
	 * Surrounding spaces, a JSON null, a numeric string, a double, a boolean and a long above the
	 * int range feed the getter and fallback checks.
	 */
	private final JsonSelector js = new JsonSelector(" {\"a\":{\"b\":[{\"c\":[1,2,\"x\"]}]}, \"n\":null, \"s\":\"7\", \"f\":1.5, \"t\":true, \"l\":12345678901} ");

	@Test
	public void queriesAndTypedGetters() {
		// Key a, key b, element 0, then element 2 of array c gives "x".
		assertEquals("x", js.query("a>b>[0]>c[2]").getString());
		assertEquals(2, js.query("a>b>[%d]>c[%d]", 0, 1).getInt());
		assertEquals("1", js.getString("a>b>[0]>c[0]"));
		assertEquals(3, js.getJSONArrayCount("a>b>[0]>c"));
		// The numeric string "7" is expected to convert to int 7.
		assertEquals(7, js.getInt("s"));
		assertEquals(12345678901L, js.getLong("l"));
		assertEquals(1.5, js.getDouble("f"), 0);
		assertTrue(js.getBoolean("t"));
		assertTrue(js.getJSONObject("a").has("b"));
		assertEquals(1, js.getJSONArray("a>b").length());

		assertEquals("", js.getString("a"));
		assertEquals(0, js.getInt("missing"));
		// A double is not truncated: getLong on 1.5 is expected to give 0.
		assertEquals(0, js.getLong("f"));
		assertEquals(0, js.getDouble("t"), 0);
		assertFalse(js.getBoolean("missing"));
		assertEquals(0, js.getJSONObject("s").length());
		assertEquals(0, js.getJSONArray("n").length());
		assertEquals(0, js.query("a>b>[5]").getInt());

		assertTrue(js.has("a>b"));
		// has is false for a key that holds null, while hasResult and isNull both report the null.
		assertFalse(js.has("n"));
		assertTrue(js.query("n").hasResult());
		assertTrue(js.query("n").isNull());
		assertFalse(js.query("a>zz").hasResult());
		assertFalse(new JsonSelector("not json").hasResult());
	}

	@Test
	public void putsIteratesAndLists() {
		JsonSelector array = new JsonSelector(new JSONArray()).put(1).put("two").put(3L).put(true).put(0.5).put(new JSONObject());
		// Indexes 0 to 4 are overwritten. Index 5 still holds {}, and 6 appends, making 7
		// elements.
		array.put(0, "one").put(1, 2).put(2, 3.5).put(3, false).put(4, 4L).put(6, (Object) "seven");
		assertEquals("[\"one\",2,3.5,false,4,{},\"seven\"]", array.toString());
		// A key put on an array is expected to change nothing, and put(9) on an object likewise.
		array.put("name", "ignored");
		assertEquals(7, array.getJSONArrayCount());

		JsonSelector object = new JsonSelector(new JSONObject()).put("s", "v").put("i", 1).put("l", 2L).put("d", 0.5).put("b", true).put("o", (Object) "x");
		assertEquals("v1", object.getString("s") + object.getInt("i"));
		assertEquals(0.5, object.getDouble("d"), 0);
		object.put(9);
		assertEquals(6, object.getJSONObject().length());

		StringBuilder seen = new StringBuilder();
		for (JsonSelector item : new JsonSelector("[\"a\",\"b\",\"c\"]")) seen.append(item.getIteratorIndex()).append(item.getString());
		assertEquals("0a1b2c", seen.toString());
		ArrayList<JsonSelector> list = new JsonSelector("[{\"id\":1},{\"id\":2}]").toArrayList();
		assertEquals(2, list.get(1).getInt("id"));
		assertEquals(0, object.toArrayList().size());

		JsonSelector root = new JsonSelector("{\"a\":[\"x\",1,[2],{\"k\":3}]}");
		Iterator<JsonSelector> it = root.query("a").iterator();
		it.next();
		// Removal reaches the root document, so the query result is expected to share it rather
		// than copy it.
		it.remove();
		assertEquals("{\"a\":[1,[2],{\"k\":3}]}", root.toString());
	}

	@Test
	public void indexOnAValueThatIsNotAnArrayFindsNothing() {
		assertFalse(js.query("a[0]").hasResult());
		assertFalse(js.query("s[0]>c").hasResult());
		// Element [1] of c is the number 2, and z[0] under it finds nothing, so "" comes back.
		assertEquals("", js.getString("a>b>[0]>c>[1]>z[0]"));
	}
}
