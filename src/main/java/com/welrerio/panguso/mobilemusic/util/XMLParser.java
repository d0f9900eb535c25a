/*
 * Parses the whole document once in the constructor and keeps the DOM. getListByTag then maps each
 * matching element onto a new object by reflection.
 */
package com.welrerio.panguso.mobilemusic.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an XML document, such as a skin package's skin.xml, into lists of plain objects.
 */
public class XMLParser {
	private Document mDocument;

	public XMLParser(InputStream in) throws Exception {
		mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * One object of the given class for each element named tag, in document order. Each public
	 * String field is set to the text of the element's first child element of the same name;
	 * fields without one stay null.
	 */
	public List getListByTag(String tag, Class clazz) throws Exception {
		List list = new ArrayList();
		// Matches are found at any depth, and no match gives an empty list rather than null.
		NodeList nodes = mDocument.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// clazz needs a public no-argument constructor; reflection failures reach the caller
			// through the declared Exception.
			Object item = clazz.newInstance();
			Field[] fields = clazz.getFields();
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.set(item, MusicUtils.getValueByTag(element, field.getName()));
			}
			list.add(item);
		}
		return list;
	}
}
