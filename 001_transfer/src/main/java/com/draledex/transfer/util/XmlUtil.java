/*
 * Converts Java beans to and from JDOM XML by reflection, and adds XPath lookup and serialization
 * helpers. cvtObject2XMLElement builds an element named after the class, with one child per public
 * getter tagged by its return type. The string encoders wrap these under an ObjectXML root and
 * pretty-print them through outputString. The decoders parse with newSafeBuilder, then
 * cvtElement2Object instantiates the class by name and calls setters for String, int and long
 * fields. The idx attribute lets the array decoder put each object back at its original position.
 */
package com.draledex.transfer.util;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
  *  <pre>
  *   Util  to serialize java objects to xml and vice versa.
  *  </pre>
  *
  */

public class XmlUtil 
{
	/**
	 *<pre>
	 *	  should not be instanciated
	 *</pre>
	 */
	public XmlUtil() throws InstantiationException
	{                                            
	  // Always throws, so the class is used only through its static methods.
	  throw new InstantiationException("This class should not be"
	  + " instantiated.  Only static methods can be used.");
	}
	
	/**
	 *<pre>
	 *	  converts the getter values of an object into an xml element.
	 *</pre>
	 */
	public static Element cvtObject2XMLElement(Object source, int index) {
		// Method exclusion list
		String[] _noConcern = { "main", "equals", "getClass", "hashCode",
				"notify", "notifyAll", "toString", "wait" };

		// Of the excluded names only getClass also starts with get, so it is the only entry that
		// changes which methods become child elements.
		Vector noConcern = new Vector();
		for (int i = 0; i < _noConcern.length; i++) {
			noConcern.addElement(_noConcern[i]);
		}

		Class c = source.getClass();
		String className = c.getName();

		Element thisRoot = new Element(className);
		thisRoot.setAttribute(new Attribute("idx", "" + index));
		// getMethods returns public methods, inherited ones included, in no guaranteed order, so
		// child element order can vary between runs.
		Method[] theMethods = c.getMethods();
		for (int i = 0; i < theMethods.length; i++) {
			String methodName = theMethods[i].getName().trim();

			// if not in the noConcern list and starts with "get",
			// add nodes to the xml document
			if (!(noConcern.contains(methodName))
					&& methodName.startsWith("get")) {
				String returnType = theMethods[i].getReturnType().getName();

				// Getters returning void are skipped because they have no value to record.
				if (returnType.compareToIgnoreCase("void") != 0) {
					String theValue = "";
					try {
						// Passing null arguments calls the getter with no parameters; if the call
						// throws, the exception is printed and the field is still written with an
						// empty value.
						Object value = theMethods[i].invoke(source, null);
						theValue = (value == null) ? null : value.toString();
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					// strip "get" prepend from fieldname
					String fieldName = methodName.substring("get".length());
					// Drops the get prefix and lowercases the first letter, so getFileName becomes
					// fileName, which cvtElement2Object turns back into setFileName.
					fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
					Element fieldElement = new Element(fieldName);
					// Stores the return type's class name, such as int or java.lang.String, which
					// cvtElement2Object matches to choose a setter.
					fieldElement.setAttribute(new Attribute("type", returnType));
					fieldElement.setText(theValue);
					thisRoot.addContent(fieldElement);
				}
			}
		} // end of for loop
		return thisRoot;
	}

	
	/**
	 *<pre>
	 *   pack  using object2xml method.
	 *</pre>
	 */
	public static String cvtObject2XMLString(Object source) {
		String resultValue = "";

		Element root = new Element("ObjectXML");
		Document doc = new Document(root);
		// A single object is always written with idx 0.
		root.addContent(cvtObject2XMLElement(source, 0));

		resultValue = outputString(doc, true);
		return resultValue;
	}

	/**
	 *<pre>
	 *	 pack  using object2xml method.
	 *</pre>
	 */
	public static String cvtObjectArray2XMLString(Object[] arr) {
		String resultValue = "";

		Element root = new Element("ObjectXML");
		Document doc = new Document(root);
		for (int i = 0; i < arr.length; i++) {
			// Each element's idx is its array position, used again when decoding.
			root.addContent(cvtObject2XMLElement(arr[i], i));
		}

		resultValue = outputString(doc, true);
		return resultValue;
	}

	/**
	 *<pre>
	 *	  restores an object from an element by calling its setters.
	 *</pre>
	 */
	public static Object cvtElement2Object(Element node) {
		Object obj = null;
		try {
			String className = node.getName();
			// The element name must be a fully qualified class name whose class has an accessible
			// no-argument constructor.
			Class c = Class.forName(className); // c is for class
			obj = c.newInstance();

			Class[] stringParamType = new Class[] { String.class };
			Class[] intParamType = new Class[] { Integer.TYPE };
			Class[] longParamType = new Class[] { Long.TYPE };
			List detail = node.getChildren();
			Iterator i = detail.iterator();
			while (i.hasNext()) {
				Element current = (Element) i.next();

				String fieldName = current.getName();
				String fieldValue = current.getText();
				// Every child must carry a type attribute; if one is missing, the resulting
				// exception is caught below and null is returned.
				String type = current.getAttribute("type").getValue();
				String setterName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
				Object[] args = null;
				Method setter = null;
				// String is tested first, so any type name containing String takes this branch;
				// types matching none of the three branches are skipped silently.
				if (type.indexOf("String") >= 0) {
					args = new Object[] { fieldValue };
					setter = c.getMethod(setterName, stringParamType);
					setter.invoke(obj, args);
				} else if (type.indexOf("int") >= 0
						|| type.indexOf("Integer") >= 0) {
					// The setter is looked up with primitive int, so a setter taking Integer is
					// not found; non-numeric text throws NumberFormatException, which also leads
					// to a null result.
					args = new Object[] { new Integer(fieldValue) };
					setter = c.getMethod(setterName, intParamType);
					setter.invoke(obj, args);
				} else if (type.indexOf("long") >= 0
						|| type.indexOf("Long") >= 0) {
					args = new Object[] { new Long(fieldValue) };
					setter = c.getMethod(setterName, longParamType);
					setter.invoke(obj, args);
				}
			}
		} catch (Exception ex) {
			// Any failure discards the partly filled object, so callers get either a fully set
			// object or null.
			ex.printStackTrace();
			obj = null;
		}
		return obj;
	} 

	/**
	 *<pre>
	 *	   unpack an xml string made by cvtObject2XMLString.
	 *</pre>
	 */
	public static Object cvtXMLString2Object(String source) {
		Object result = null;
		try {
			StringReader _reader = new StringReader(source);
			SAXBuilder _builder = newSafeBuilder();
			Document xml = _builder.build(_reader);
			List element = xml.getRootElement().getChildren();

			// Only the first child of the root is decoded; an empty root throws, which is caught,
			// and null is returned.
			Element node = (Element) element.iterator().next();
			result = cvtElement2Object(node);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 *<pre>
	 *	 unpack an xml string made by cvtObjectArray2XMLString.
	 *</pre>
	 */
	public static Object[] cvtXMLString2ObjectArray(String source) {
		Object[] result = null;
		try {
			StringReader _reader = new StringReader(source);
			SAXBuilder _builder = newSafeBuilder();
			Document xml = _builder.build(_reader);
			List element = xml.getRootElement().getChildren();

			// The array is allocated before decoding, so a failure after this point, such as an
			// idx outside 0 to size-1, returns the array with the remaining slots null.
			result = new Object[element.size()];
			Iterator _it = element.iterator();
			for (int i = 0; i < result.length; i++) {
				Element node = (Element) _it.next();
				int index = node.getAttribute("idx").getIntValue();
				result[index] = cvtElement2Object(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// builder that resolves every external entity to empty content
	private static SAXBuilder newSafeBuilder() {
		SAXBuilder _builder = new SAXBuilder();
		_builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return _builder;
	}

	/**
	 *<pre>
	 *	    encode stream string
	 *</pre>
	 */
	public static String outputString(Object src, boolean multiline) {
		// N/A is returned when src is none of the handled types.
		String resultValue = "N/A";
		XMLOutputter output = new XMLOutputter();
		if (multiline) {
			Format _format = Format.getPrettyFormat();
			output.setFormat(_format);
		} else {
			// The raw format with an empty line separator yields a single line, unlike the
			// indented pretty format.
			Format _format = Format.getRawFormat();
			_format.setLineSeparator("");
			output.setFormat(_format);
		}
		if (src instanceof org.jdom.Document) {
			resultValue = output.outputString((Document) src);
		} else if (src instanceof org.jdom.Element) {
			resultValue = output.outputString((Element) src);
		} else if (src instanceof org.jdom.CDATA) {
			resultValue = output.outputString((CDATA) src);
		} else if (src instanceof java.util.List) {
			resultValue = output.outputString((List) src);
		} else if (src instanceof org.jdom.DocType) {
			resultValue = output.outputString((DocType) src);
		} else if (src instanceof org.jdom.ProcessingInstruction) {
			resultValue = output.outputString((ProcessingInstruction) src);
		} else if (src instanceof org.jdom.Comment) {
			resultValue = output.outputString((Comment) src);
		} else if (src instanceof org.jdom.Text) {
			resultValue = output.outputString((Text) src);
		} else if (src instanceof java.lang.String) {
			// A String is returned as given, without parsing or re-serializing.
			resultValue = (String) src;
		}
		return resultValue;
	} 

	/**
	 *<pre>
	 *	    select  Single node
	 *</pre>
	 */
	public static Object selectSingleNode(Object target, String xPath)
			throws JaxenException {
		XPath _xPath = null;
		// The expression is compiled on every call and evaluated relative to target;
		// selectSingleNode returns the first match or null.
		_xPath = new JDOMXPath(xPath);
		return _xPath.selectSingleNode(target);
	}

	/**
	 *<pre>
	 *	    select Mutiple node
	 *</pre>
	 */
	public static List selectNodes(Object target, String xPath)
			throws JaxenException {
		XPath _xPath = null;
		_xPath = new JDOMXPath(xPath);
		return _xPath.selectNodes(target);
	}

	/**
	 *<pre>
	 *	    get xml declaration
	 *</pre>
	 */
	public static String getDefaultXMLDeclaration() {
		// The declaration is fixed to euc-kr with a trailing newline, regardless of how the
		// document is later encoded.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"");
		sb.append("euc-kr");
		sb.append("\"?>\n");

		return sb.toString();
	}
} // XmlUtil
