/*
 * Scans an XML string with a pull parser and returns the first text node that is not blank,
 * trimmed; parser errors propagate, and XML with no such text throws.
 */
package com.renvelor.brc.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 解析 web service 返回的 XML，取出其中包裹的 JSON 文本
 */
public class UtilPullXml {

	/**
	 * 返回第一个非空文本节点的内容
	 */
	public static String parseXmlLogin(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.TEXT) {
				String text = parser.getText();
				if (text != null && text.trim().length() > 0)
					return text.trim();
			}
			eventType = parser.next();
		}
		throw new Exception("no content in xml");
	}
}
