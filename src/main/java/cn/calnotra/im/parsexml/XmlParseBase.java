package cn.calnotra.im.parsexml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML解析基类
 * 
 */
public class XmlParseBase {
	/**
	 * Parser方法
	 * 
	 * @param xml
	 * @param rootTag 
	 * @return
	 */
	public static Element getRecordNode(String xml, String rootTag) {
		Element recordsetNode = null;
		if (xml == null || "".equals(xml.trim())) {
			return recordsetNode;
		}

		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

			// Make an instance of the DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
			try {
				// Must be set before newDocumentBuilder, because the builder takes its features
				// from the factory when created.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			// use the factory to take an instance of the document builder
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			// parse using the builder to get the DOM mapping of the
			Document doc = builder.parse(inputStream);
			// XML file
			doc.normalize();
			NodeList recordsetElemntList = doc.getElementsByTagName(rootTag);

			if (recordsetElemntList != null
					&& recordsetElemntList.getLength() > 0) {
				Element recordsetElt = (Element) recordsetElemntList.item(0);
				if (recordsetElt.hasChildNodes()) {
					// The payload is the root's first child element. Text or whitespace in front
					// of it is skipped.
					NodeList childNodes = recordsetElt.getChildNodes();
					for (int i = 0; i < childNodes.getLength() && recordsetNode == null; i++) {
						if (childNodes.item(i) instanceof Element) {
							recordsetNode = (Element) childNodes.item(i);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(inputStream);
		}

		return recordsetNode;
	}
	
	/**
	 * Record messages use "aot" as their root; user-defined notices pass "ud_msg".
	 */
	public static Element getRecordNode(String xml) {
		return getRecordNode(xml, "aot");
	}

	/**
	 * Close errors are printed or dropped, never thrown, so this is usable in a finally block.
	 */
	public static void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	}

}
