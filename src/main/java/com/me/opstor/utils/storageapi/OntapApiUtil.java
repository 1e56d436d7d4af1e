package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ONTAP cluster's XML API (ZAPI) connection: one NaServer for the device's address, port and
 * credentials, starting at API version 1.0 until setMajorAndMinorVersion gives the device's own.
 */
public class OntapApiUtil {

	private static SANLogger out = new SANLogger(OntapApiUtil.class.getName());
	private final NaServer server;

	public OntapApiUtil(StorageInstanceBuilder builder) throws Exception {
		server = new NaServer(builder.ipAddress, 1, 0);
		server.setTransportType("https".equalsIgnoreCase(builder.protocol) ? NaServer.TRANSPORT_TYPE_HTTPS : NaServer.TRANSPORT_TYPE_HTTP);
		// builder.url carries the port from "apiport" or "port"
		server.setPort(URI.create(builder.url).getPort());
		server.setAdminUser(builder.deviceProps.getProperty("username"), builder.deviceProps.getProperty("password"));
		server.setTimeout(builder.timeout);
	}

	public NaElement executeAPICommand(String apiName) throws Exception {
		return executeAPICommand(apiName, new HashMap<>());
	}

	/** Each entry of childParams becomes a child element of the request, e.g. max-records. */
	public NaElement executeAPICommand(String apiName, Map<String, String> childParams) throws Exception {
		NaElement request = new NaElement(apiName);
		childParams.forEach(request::addNewChild);
		out.fine("ZAPI request : " + request);
		return server.invokeElem(request);
	}

	/**
	 * One mutable map per element: a child with child elements becomes a nested map, any other
	 * child its trimmed text. Of repeated child names the last one is kept.
	 */
	public List<Map> parseXMLtoListOfMap(NodeList nodes) {
		List<Map> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add(toMap((Element) nodes.item(i)));
			}
		}
		return list;
	}

	private Map<String, Object> toMap(Element element) {
		Map<String, Object> map = new HashMap<>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) children.item(i);
				map.put(child.getTagName(), hasChildElements(child) ? toMap(child) : child.getTextContent().trim());
			}
		}
		return map;
	}

	private static boolean hasChildElements(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	public void setMajorAndMinorVersion(int major, int minor) {
		server.setApiVersion(major, minor);
	}

	public void closeNaServer() {
		server.close();
	}
}
