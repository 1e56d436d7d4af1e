// Stand-in for the host's XML helper.
package com.adventnet.me.opmanager.server.util;

import org.w3c.dom.Document;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

public class XmlUtil {

	public static Document parseXML(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}
