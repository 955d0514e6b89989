/*
 * Turns an XML response into a list of XmlObject nodes: it parses the text, optionally walks down
 * a configured root path, and returns the children of the node reached. When extract names are
 * set, children with other names move into a separate node named others, readable through
 * getOtherObject until the next convert replaces it.
 */
package com.quavalio.android.http;

import com.quavalio.android.obj.XmlObject;

import java.util.ArrayList;

public class XmlConverter implements BaseHttpConverter<XmlObject> {
	XmlObject mXmlObject, mOtherObject;
	String[] mRootPath, mExtractNames;
	
	@Override
	public ArrayList<XmlObject> convert(String result) {
		ArrayList<XmlObject> arrayList;
		// A null response yields an empty list rather than null.
		if(result == null) {
			arrayList = new ArrayList<XmlObject>();
		} else {
			mOtherObject = new XmlObject();
			mOtherObject.setNodeName("others");
			mXmlObject = new XmlObject(result);
			// The path is followed only when its first name matches the root element; rss, channel
			// under an rss root descends to the channel child, otherwise the root itself is used.
			if(mRootPath != null && mRootPath.length > 0 && mRootPath[0].equals(mXmlObject.getName())) {
				for(int i=1, cnt=mRootPath.length ; i<cnt ; i++) {
					mXmlObject = mXmlObject.getChildNode(mRootPath[i]);
				}
			}
			if(mExtractNames != null) {
				// Iterates a copy because non-matching children are removed from the node during
				// the loop.
				ArrayList<XmlObject> copyList = new ArrayList<XmlObject>(mXmlObject.getChildNodes());
				for(XmlObject xo : copyList) {
					boolean find = false;
					for(int i=0, cnt=mExtractNames.length ; i<cnt ; i++) {
						if(xo.getName().equals(mExtractNames[i])) {
							find = true;
							break;
						}
					}
					if(!find) {
						mXmlObject.removeChildNode(xo);
						mOtherObject.addChildNode(xo);
					}
				}
			}
			arrayList = mXmlObject.getChildNodes();
		}
		return arrayList;
	}

	public void setRootPath(String... rootPath) {
		mRootPath = rootPath;
	}

	public void setExtractObject(String... extractNames) {
		mExtractNames = extractNames;
	}

	public XmlObject getOtherObject() {
		return mOtherObject;
	}
}
