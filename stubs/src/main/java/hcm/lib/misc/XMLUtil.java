/*
 * Stand-in for hcm.lib.misc.XMLUtil of the company library hcm.lib, which no registry serves.
 * Only the members this project calls are here.
 */
package hcm.lib.misc;

import hcm.lib.exception.LDException;

import java.io.File;
import java.io.IOException;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLUtil {

	public static Document buildFromFile(String path) throws LDException {
		try {
			return new SAXBuilder().build(new File(path));
		} catch (JDOMException e) {
			throw new LDException("XMLUtil", "can't parse " + path + " : " + e.getMessage(), e);
		} catch (IOException e) {
			throw new LDException("XMLUtil", "can't read " + path + " : " + e.getMessage(), e);
		}
	}

	/**
	 * The element's text without surrounding white space, or null for no element.
	 */
	public static String getValue(Element element) {
		return (element == null) ? null : element.getTextTrim();
	}

	public static String getValue(Attribute attribute) {
		return (attribute == null) ? null : attribute.getValue();
	}
}
