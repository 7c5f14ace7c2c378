/*
 * Parses HTML with Jsoup, converts it to a W3C DOM, and returns the text content of the node an
 * XPath matches. With one expression it searches the document. With two, the second is evaluated
 * relative to the node the first found, and any further entries are ignored.
 */
package com.norravik.vollago.util;

import android.util.Log;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HtmlXPath
{
	public static String extractText(String html, String[] xpath) throws XPathExpressionException
	{
		XPath xPath = XPathFactory.newInstance().newXPath();
		Document doc = new W3CDom()
			.fromJsoup(Jsoup.parse(html));
		Node n = (Node) xPath.evaluate(xpath[0], doc, XPathConstants.NODE);
		String text;
		if (xpath.length == 1) {
			text = n.getTextContent();
		} else {
			Log.i("ROOEX", xpath[1]);
			n = (Node) xPath.evaluate(xpath[1], n, XPathConstants.NODE);
			text = n.getTextContent();
		}
		Log.v("ROOEX", n.getTextContent());
		return text;
	}
}
