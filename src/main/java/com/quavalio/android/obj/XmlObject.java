/*
 * Builds a mutable tree of element nodes from an XML string with a SAX parser and writes it back
 * as XML through toString. Each node holds a name, an attribute map, a parent link, and either a
 * trimmed text value or child nodes, never both: setValue and addChildNode throw
 * IllegalStateException when the other is already set. The string given to the constructor is
 * parsed into the object itself, which becomes the root element. Name and attribute lookups return
 * an empty node or "" instead of null.
 */
package com.quavalio.android.obj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlObject {
	private XmlObject mParent;
	private ArrayList<XmlObject> mChildList = new ArrayList<XmlObject>();
	private HashMap<String, String> mAttrList = new HashMap<String, String>();
	private String mNodeName;
	/**
	 * "" means no text: addChildNode and toString treat it that way, and setValue never stores a
	 * blank value.
	 */
	private String mNodeValue;
	
	public XmlObject() {
		mNodeName = "";
		mNodeValue = "";
	}
	
	public XmlObject(String xml) {
		mNodeName = "";
		mNodeValue = "";
		parse(xml);
	}
	
	private void parse(String xml) {
		try {
			InputStream is = new ByteArrayInputStream(xml.getBytes("utf-8"));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// keep external entities from being resolved; parsers that do not know these features are left as they are
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			try {
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// The handler starts on this object, so the root element's name and attributes land on
			// this instance and not on a new child.
			ContentHandler ch = new ContentHandler(this);
			xr.setContentHandler(ch);
			xr.parse(new InputSource(is));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setNodeName(String nodeName) {
		mNodeName = nodeName;
	}

	public void setParent(XmlObject parentNode) {
		mParent = parentNode;
	}

	/**
	 * The value is trimmed, and null or blank text is ignored, so whitespace between child tags
	 * never counts as text; e.g. for "<a>\n <b/></a>" the blank text is flushed into a and b is
	 * still added.
	 */
	public void setValue(String value) {
		String v = "";
		if (value != null) {
			v = value.trim();
		}
		if (!v.equals("")) {
			if (mChildList.size() > 0) {
				throw new IllegalStateException("XMLObject is already has child. [value: " + v + " / node: " + mChildList.get(0).getName() + "]");
			}
			mNodeValue = v;
		}
	}
	
	public void addChildNode(XmlObject childNode) {
		if (childNode == null) {
            return;
        }
		if (!mNodeValue.equals("")) {
			throw new IllegalStateException("XMLObject is already has value. [value: " + mNodeValue + " / node: " + childNode.getName() + "]");
		}
		mChildList.add(childNode);
		childNode.setParent(this);
	}
	
	public void addAttr(String key, String value) {
		mAttrList.put(key, value);
	}
	
	public void setAttr(String key, String value) {
		addAttr(key, value);
	}
	
	public XmlObject getParent() {
		return mParent;
	}
	
	public String getName() {
		return mNodeName;
	}
	
	public String getValue() {
		return mNodeValue;
	}

	public XmlObject getChildNode(int index) {
		XmlObject object = mChildList.get(index);
		if (object == null) {
            object = new XmlObject("");
        }
		return object;
	}
	
	/**
	 * Returns the first child with exactly that name; with none, a new detached node with empty
	 * name, no children and no attributes, so a chain like getChildNode("x").getAttr("y") ends in
	 * "" rather than null.
	 */
	public XmlObject getChildNode(String name) {
		for (XmlObject object : mChildList) {
			String n = object.getName();
			if (n != null && n.equals(name)) {
				return object;
			}
		}
		return new XmlObject("");
	}

	public ArrayList<XmlObject> getChildNodes() {
		// The list is copied, so callers cannot change this node's children through it; the child
		// nodes themselves are shared.
		ArrayList<XmlObject> copyList = new ArrayList<XmlObject>();
		copyList.addAll(mChildList);
		return copyList;
	}
	
	public int getChildCount() {
		return mChildList.size();
	}
	
	public String getAttr(String attrKey) {
		String attr = mAttrList.get(attrKey);
		if (attr == null) {
            attr = "";
        }
		return attr;
	}
	
	public HashMap<String, String> getAttrs() {
		HashMap<String, String> copyMap = new HashMap<String, String>();
		copyMap.putAll(mAttrList);
		return copyMap;
	}

	public void removeParent() {
		if (mParent != null) {
			// mParent is cleared before the parent is called, so the parent's removeChildNode,
			// which calls back into removeParent, finds null and stops instead of recursing.
			XmlObject xo = mParent;
			mParent = null;
			xo.removeChildNode(this);
		}
	}
	
	public void removeValue() {
		mNodeValue = "";
	}
	
	public void removeChildNode(XmlObject childNode) {
		if (childNode != null) {
			// Detaching goes through the child's own parent link, so a node whose parent is
			// another object is removed from that object's list, while this list stays unchanged.
			childNode.removeParent();
			mChildList.remove(childNode);
		}
	}

	public void removeChildNodes() {
		// Works on a copy because each removeParent calls back into removeChildNode, which changes
		// mChildList while it would be iterated.
		ArrayList<XmlObject> copyList = new ArrayList<XmlObject>();
		copyList.addAll(mChildList);
		for (XmlObject xo : copyList) {
			xo.removeParent();
		}
		mChildList.clear();
	}

	public void removeAttr(String attrKey) {
		mAttrList.remove(attrKey);
	}
	
	public void removeAttrs() {
		mAttrList.clear();
	}
	
	@Override
	public String toString() {
		if (mNodeName.equals("")) {
            return "";
        }
		StringBuffer xmlStringBuffer = new StringBuffer();
		StringBuffer attrStringBuffer = new StringBuffer();
		// Attributes come out in HashMap order, not source order; values and text are escaped with
		// htmlEncode, names are written as stored. A text value wins over children, and an empty
		// node is written as a tag pair, e.g. <a></a>.
		Iterator<String> attrIterator = mAttrList.keySet().iterator();
		while (attrIterator.hasNext()) {
			String key = attrIterator.next();
			String value = mAttrList.get(key);
			attrStringBuffer.append(" " + key + "=\"" + TextUtils.htmlEncode(value) + "\"");
		}
		xmlStringBuffer.append("<" + mNodeName + attrStringBuffer.toString() + ">");
		if (!mNodeValue.equals("")) {
			xmlStringBuffer.append(TextUtils.htmlEncode(mNodeValue));
		} else if (mChildList.size() > 0) {
			for (XmlObject xml : mChildList) {
				xmlStringBuffer.append(xml.toString());
			}
		}
		xmlStringBuffer.append("</" + mNodeName + ">");
		return xmlStringBuffer.toString();
	}
	
	/**
	 * Walks SAX events with mCurrentObject as a cursor that moves down to a new child on each
	 * start tag and back to the parent on each end tag. mText gathers character data until the
	 * next tag flushes it into the cursor node.
	 */
	class ContentHandler extends DefaultHandler {
		private XmlObject mCurrentObject;
		private boolean mIsRootNode = true;
		private StringBuilder mText = new StringBuilder();
		
		public ContentHandler(XmlObject xmlObject) {
			mCurrentObject = xmlObject;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
			// Text seen before this tag belongs to the enclosing node; in mixed content such as
			// "<a>hi<b/></a>", "hi" becomes a's value and adding b then throws
			// IllegalStateException.
			flushText();
			if (mIsRootNode) {
				mCurrentObject.setNodeName(qName);
				mIsRootNode = false;
			} else {
				XmlObject childObject = new XmlObject();
				childObject.setParent(mCurrentObject);
				childObject.setNodeName(qName);
				mCurrentObject.addChildNode(childObject);
				mCurrentObject = childObject;
			}
			int cnt = attr.getLength();
			for (int i = 0; i < cnt; i++) {
				mCurrentObject.addAttr(attr.getQName(i), attr.getValue(i));
			}
		}
		
		@Override
        public void characters(char[] ch, int start, int length) throws SAXException {
			if (mCurrentObject == null || length == 0) {
                return;
            }
			// SAX may hand one text in several pieces; they are joined until the next tag.
			mText.append(ch, start, length);
		}

		private void flushText() {
			mCurrentObject.setValue(mText.toString());
			mText.setLength(0);
		}
		
		@Override
        public void endElement(String uri, String localName, String qname) throws SAXException {
			if (mCurrentObject == null) {
                return;
            }
			// The text is flushed before moving up so it goes to the element being closed; the
			// root has no parent, so the cursor stays on it after its end tag.
			flushText();
			XmlObject parentObject = mCurrentObject.getParent();
			if (parentObject != null) {
				mCurrentObject = parentObject;
			}
		}

        @Override
        public void endDocument() throws SAXException {

        }

	}
}
