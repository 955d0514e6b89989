/*
 * Tests ListMap, which maps each key to a list of values and iterates over all values key by key.
 * The helper values collects one full iteration into a string so the order and contents can be
 * compared.
 */
package com.quavalio.android.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class ListMapTest {

	private static String values(ListMap<String, Integer> map) {
		ArrayList<Integer> all = new ArrayList<Integer>();
		for (Integer v : map) all.add(v);
		return all.toString();
	}

	@Test
	public void putsRemovesAndIterates() {
		ListMap<String, Integer> map = new ListMap<String, Integer>();
		map.put("a", 1);
		// Duplicates inside a key are not stored. a holds {1, 2}, b holds {3, 4} from 3, 4, 4, and
		// c holds {2}, which gives 3 keys and 5 values.
		map.put("a", 1);
		map.put("a", 2);
		ListMap<String, Integer> other = new ListMap<String, Integer>();
		other.put("b", new ArrayList<Integer>(Arrays.asList(3, 4, 4)));
		other.put("c", 2);
		map.putAll(other);
		assertEquals(3, map.keySize());
		assertEquals(5, map.valueSize());
		assertTrue(map.contains("b", 4));
		assertFalse(map.contains("a", 4));
		assertTrue(map.containsKey("c") && map.containsValue(3));

		// removeValue takes 2 out of every key. c is left empty, so its key disappears.
		map.removeValue(2);
		assertFalse(map.containsKey("c"));
		map.remove("b", 3);
		// After removing 3 from b, iteration gives a's 1, then b's 4.
		assertEquals("[1, 4]", values(map));
		for (Iterator<Integer> it = map.iterator(); it.hasNext();) {
			// Removing 4 through the iterator empties b, so only a remains, and 5 is then appended
			// to it.
			if (it.next() == 4) it.remove();
		}
		map.put("a", 5);
		assertEquals("[1, 5]", values(map));
		map.removeKey("a");
		assertTrue(map.isEmpty());
	}

	@Test
	public void iteratorRemovalDropsAnEmptiedKey() {
		ListMap<String, Integer> map = new ListMap<String, Integer>();
		map.put("a", 1);
		map.put("b", new ArrayList<Integer>(Arrays.asList(2, 3)));
		for (Iterator<Integer> it = map.iterator(); it.hasNext();) {
			// Removing 1 empties and drops key a, and removing 2 leaves b with only 3.
			if (it.next() != 3) it.remove();
		}
		assertEquals(1, map.keySize());
		assertEquals(1, map.valueSize());
		assertEquals("[3]", values(map));
	}
}
