/*
 * Wraps one parsed server reply: parse builds the DOM and keeps the raw text. Callers then read
 * single values, or map repeated elements onto item classes by reflection. The request type stays
 * null until setRequest_type is called, and dump logs whatever it holds.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

/**
 * A reply of the music server: an XML document with any root. A value is the text of the first
 * element with its name; a list is the elements with one name, each read into an item whose public
 * String fields are named like its child elements (getListByTag) or its attributes
 * (getListByTagAndAttribute).
 */
public class Response {
	static final MyLogger logger = MyLogger.getLogger("Response");

	private Document m_doc;
	private String m_content;
	private RequestType request_type;

	/**
	 * Throws IllegalArgumentException if the data is not XML.
	 */
	public static Response parse(byte[] data) {
		Response r = new Response();
		try {
			r.m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data));
			// The raw text is decoded with the encoding named in the XML declaration, falling back
			// to UTF-8 when there is none, so getContent matches what the parser read.
			String enc = r.m_doc.getXmlEncoding();
			r.m_content = new String(data, enc != null ? enc : "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException("reply is not XML", e);
		}
		return r;
	}

	/**
	 * The text of the first element named tag, or null if there is none.
	 */
	public String getValueByTag(String tag) {
		NodeList nodes = m_doc.getElementsByTagName(tag);
		// getElementsByTagName searches the whole document, so the first match may be nested
		// anywhere below the root.
		if (nodes.getLength() == 0) return null;
		return nodes.item(0).getTextContent();
	}

	/**
	 * The items, or null if there is no element named tag.
	 */
	public <T> List<T> getListByTag(String tag, Class<T> cls) {
		return getList(tag, cls, false);
	}

	public <T> List<T> getListByTagAndAttribute(String tag, Class<T> cls) {
		return getList(tag, cls, true);
	}

	private <T> List<T> getList(String tag, Class<T> cls, boolean fromAttributes) {
		NodeList nodes = m_doc.getElementsByTagName(tag);
		if (nodes.getLength() == 0) return null;
		List<T> list = new ArrayList<T>();
		try {
			for (int i = 0; i < nodes.getLength(); i++) {
				Element el = (Element) nodes.item(i);
				// cls needs a public no-argument constructor; otherwise newInstance fails, and the
				// whole call throws IllegalArgumentException.
				T item = cls.newInstance();
				for (Field f : cls.getFields()) {
					// Only public instance String fields are filled. Those with no matching child
					// or attribute are set to null, which overwrites any default the class gave
					// them.
					if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) continue;
					f.set(item, fromAttributes ? attribute(el, f.getName()) : child(el, f.getName()));
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read " + tag + " into " + cls, e);
		}
		return list;
	}

	private static String attribute(Element el, String name) {
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}

	private static String child(Element el, String name) {
		// Only direct children are checked, so a same-named element deeper down is ignored;
		// getTextContent joins all the text below the match.
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}

	/**
	 * The whole reply as text.
	 */
	public String getContent() {
		return m_content;
	}

	public void dump() {
		logger.d("Response(" + request_type + "): " + m_content);
	}

	public RequestType getRequest_type() {
		return request_type;
	}

	public void setRequest_type(RequestType type) {
		request_type = type;
	}
}
