package com.me.opstor.modelling;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;

import java.util.Map;
import java.util.Properties;

/**
 * Models the nodes (hosts) attached to the fabric, as the switch modellers find them in their
 * name servers.
 */
public class NodeModeller {

	private static SANLogger out = new SANLogger(NodeModeller.class.getName());

	/** Node IPv4 address -> (node WWN -> NodeInfoProperties), filled by the switch modellers. */
	private static final Properties nodePropertiesTable = new Properties();

	public static Properties getNodePropertiesTable() {
		return nodePropertiesTable;
	}

	/**
	 * Creates a managed object for each node of the table not yet known (named by its address)
	 * and one for each of its ports, with their SanManagedObject, FcInfo and FcPort rows. The
	 * nodes handled leave the table.
	 */
	public static synchronized void discoverNodesViaSwitchNameServerInfo() {
		TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		for (Object ip : nodePropertiesTable.keySet().toArray()) {
			try {
				Properties nodes = (Properties) nodePropertiesTable.get(ip);
				if (topoApi.getByName(ip.toString()) == null) {
					DataObject nodeDO = DataAccess.constructDataObject();
					String addedTime = "" + System.currentTimeMillis();
					Properties nodeProps = new Properties();
					nodeProps.put("name", ip.toString());
					nodeProps.put("ipAddress", ip.toString());
					nodeProps.put("type", "Host");
					nodeProps.put("category", "Server");
					nodeProps.put("displayName", ((NodeInfoProperties) nodes.values().iterator().next()).getProperty("symbName", ip.toString()));
					SANUtil.createMO(nodeProps);
					long nodeId = SANDBUtil.addSanManagedObjectRow(nodeDO, ip.toString(), "NULL", "Not Available", addedTime);
					for (Object info : nodes.values()) {
						NodeInfoProperties node = (NodeInfoProperties) info;
						SANDBUtil.addFcInfoRow(nodeDO, nodeId, node.getProperty("WWN"));
						for (Map.Entry<String, PortProperties> port : node.portPropertiesTable.entrySet()) {
							String portName = ip + "_" + port.getKey();
							Properties portProps = new Properties();
							portProps.put("name", portName);
							portProps.put("displayName", port.getValue().getProperty("symbName", portName));
							portProps.put("type", "HostPort");
							portProps.put("parentKey", ip.toString());
							SANUtil.createMO(portProps);
							long portId = SANDBUtil.addSanManagedObjectRow(nodeDO, portName, ip.toString(), "Not Available", addedTime);
							SANDBUtil.addFcInfoRow(nodeDO, portId, port.getKey(), portName, ip.toString(), "Host Port");
							SANDBUtil.addFcPortRow(nodeDO, portId, port.getValue().getProperty("portFcId"), port.getValue().getProperty("portType"), port.getValue().getProperty("symbName"));
						}
					}
					DataAccess.add(nodeDO);
					ITOMEEDataTransfer.getInstance().sendData(nodeDO, 376, 0, 2);
					out.info("[ NodeModeller ] Node " + ip + " discovered through the switch name server");
				}
				nodePropertiesTable.remove(ip);
			} catch (Exception e) {
				out.warning("[ NodeModeller ] Problem while discovering the node " + ip + ": " + e.getMessage());
				out.throwing(e);
			}
		}
	}
}
