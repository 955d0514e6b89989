/*
 * Tests XmlObject, a node tree with a name, attributes, a text value and children, which is parsed
 * from a string and written back out by toString. A document is parsed, walked, edited and
 * serialized, and the output is parsed again to check that it comes out the same.
 */
package com.quavalio.android.obj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlObjectTest {

	@Test
	public void parsesWalksEditsAndWritesBack() {
		XmlObject shop = new XmlObject("<shop id=\"7\">\n <item name=\"pen\">blue</item>\n <item>red</item>\n</shop>");
		assertEquals("shop", shop.getName());
		assertEquals("7", shop.getAttr("id"));
		assertEquals(2, shop.getChildCount());
		assertEquals("pen", shop.getChildNode("item").getAttr("name"));
		assertEquals("red", shop.getChildNode(1).getValue());
		assertEquals(shop, shop.getChildNode(1).getParent());
		// A missing child or attribute gives an empty name or string rather than null.
		assertEquals("", shop.getChildNode("none").getName());
		assertEquals("", shop.getAttr("none"));

		shop.removeChildNode(shop.getChildNode(0));
		XmlObject cap = new XmlObject();
		cap.setNodeName("cap");
		// The value is written out trimmed, and no whitespace is written between elements, so the
		// source indentation is not kept.
		cap.setValue(" green ");
		cap.setAttr("size", "2");
		shop.addChildNode(cap);
		shop.removeAttr("id");
		String xml = shop.toString();
		assertEquals("<shop><item>red</item><cap size=\"2\">green</cap></shop>", xml);
		// The written form parses back to an identical string.
		assertEquals(xml, new XmlObject(xml).toString());
	}

	@Test
	public void textHandedInPiecesIsKeptWhole() {
		// The parser can report text split around an entity, and the pieces must be joined into
		// one value.
		assertEquals("Tom & Jerry", new XmlObject("<a>Tom &amp; Jerry</a>").getValue());
	}

	@Test
	public void writtenValuesWithMarkupCharactersParseBack() {
		XmlObject a = new XmlObject("<a><b/></a>");
		// toString has to escape the markup characters in values and in quoted attributes so that
		// parsing returns the originals.
		a.getChildNode("b").setValue("x < y & z");
		a.getChildNode("b").setAttr("url", "http://h/p?a=1&b=\"2\"");
		XmlObject back = new XmlObject(a.toString());
		assertEquals("x < y & z", back.getChildNode("b").getValue());
		assertEquals("http://h/p?a=1&b=\"2\"", back.getChildNode("b").getAttr("url"));
	}
}
