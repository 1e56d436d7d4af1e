// Stand-in for the host's API helper: JSON conversions on org.json and the managed-object lookup.
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIUtil
{
	private static final APIUtil INSTANCE = new APIUtil();

	public static APIUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Converts a JSON object into Properties, recursively: objects become Properties, arrays
	 * become Vectors, numbers stay as org.json parsed them (Integer, Long, BigDecimal), and a
	 * JSON null stays JSONObject.NULL (Properties cannot hold a Java null; its text is "null").
	 */
	public Properties JSONObjectToMap(JSONObject json)
	{
		Properties map = new Properties();
		if (json == null) {
			return map;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(json.opt(key)));
		}
		return map;
	}

	/**
	 * Converts a JSON array into a List with the same element rules as JSONObjectToMap.
	 */
	public List JSONArrayToList(JSONArray array)
	{
		Vector<Object> list = new Vector<>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.opt(i)));
		}
		return list;
	}

	private Object convert(Object value)
	{
		if (value instanceof JSONObject) {
			return JSONObjectToMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return JSONArrayToList((JSONArray) value);
		}
		return value;
	}

	/**
	 * JSON text of a map; nested maps and collections become JSON objects and arrays, null
	 * values are left out.
	 */
	public String mapToJSON(Map map)
	{
		return new JSONObject(map).toString();
	}

	/**
	 * The managed object of that name from the topology, or null when it is not there.
	 */
	public OpManagerObject getMO(String moName)
	{
		try {
			TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			return (OpManagerObject) topoApi.getByName(moName);
		} catch (Exception e) {
			return null;
		}
	}
}
