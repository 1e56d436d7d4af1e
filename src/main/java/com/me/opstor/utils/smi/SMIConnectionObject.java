package com.me.opstor.utils.smi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.framework.exception.StorageException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

/**
 * One SMI-S (CIM) connection to a device's CIM server: the CIM operations and the SMI-S
 * associations the device utils walk, property access, and the rates computed from the
 * statistics counters. A failed operation is recorded on exception and gives null.
 */
public class SMIConnectionObject {

	private static SANLogger out = new SANLogger(SMIConnectionObject.class.getName());
	/**
	 * The previous counter sample per device, statistics instance and monitor: {counter, time in
	 * ms}. Rates need the sample of an earlier poll, so this outlives the connection.
	 */
	private static final Map<String, long[]> previousSamples = Collections.synchronizedMap(new HashMap<>());

	public StorageException exception;
	/** The device's array instance, once found, so that later monitor passes skip the lookup. */
	public CIMInstance raidInstance;
	private final CIMClient client;

	private SMIConnectionObject(CIMClient client) {
		this.client = client;
	}

	/**
	 * url is scheme://server:port; the namespace is the "namespace" key (also spelt "nameSpace"
	 * or "NameSpace"), the login smiusername and smipassword.
	 */
	public static SMIConnectionObject getInstance(String url, Properties deviceProps) {
		String namespace = deviceProps.getProperty("namespace", deviceProps.getProperty("nameSpace", deviceProps.getProperty("NameSpace")));
		CIMNameSpace ns = new CIMNameSpace(url + "/" + namespace);
		return new SMIConnectionObject(new CIMClient(ns, new UserPrincipal(deviceProps.getProperty("smiusername")),
				new PasswordCredential(deviceProps.getProperty("smipassword"))));
	}

	public List<CIMInstance> enumerateInstance(CIMObjectPath cop, boolean deep, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) {
		try {
			return toList(client.enumerateInstances(cop, deep, localOnly, includeQualifiers, includeClassOrigin, propertyList));
		} catch (CIMException e) {
			return failed("enumerating " + cop, e);
		}
	}

	public List<CIMInstance> getAssociatedInstances(CIMObjectPath cop, String assocClass, String resultClass, String role,
			String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) {
		try {
			return toList(client.associators(cop, assocClass, resultClass, role, resultRole, includeQualifiers, includeClassOrigin, propertyList));
		} catch (CIMException e) {
			return failed(assocClass + " " + resultClass + " of " + cop, e);
		}
	}

	/** The array's physical package (chassis). */
	public List<CIMInstance> fetchPhysicalPackage(CIMObjectPath arrayCOP) {
		return getAssociatedInstances(arrayCOP, "CIM_SystemPackaging", "CIM_PhysicalPackage", "Dependent", "Antecedent", false, false, null);
	}

	/** The software (firmware) installed on the array. */
	public List<CIMInstance> fetchSoftwareIdentity(CIMObjectPath arrayCOP) {
		return getAssociatedInstances(arrayCOP, "CIM_InstalledSoftwareIdentity", "CIM_SoftwareIdentity", "System", "InstalledSoftware", false, false, null);
	}

	/** The array's controllers, component computer systems. */
	public List<CIMInstance> fetchComponentCS(CIMObjectPath arrayCOP) {
		return getAssociatedInstances(arrayCOP, "CIM_ComponentCS", "CIM_ComputerSystem", "GroupComponent", "PartComponent", false, false, null);
	}

	/** A controller's ports. */
	public List<CIMInstance> fetchLogicalPort(CIMObjectPath controllerCOP) {
		return getAssociatedInstances(controllerCOP, "CIM_SystemDevice", "CIM_LogicalPort", "GroupComponent", "PartComponent", false, false, null);
	}

	public List<CIMInstance> fetchStoragePool(CIMObjectPath arrayCOP) {
		return getAssociatedInstances(arrayCOP, "CIM_HostedStoragePool", "CIM_StoragePool", "GroupComponent", "PartComponent", false, false, null);
	}

	/** The volumes allocated from a pool. */
	public List<CIMInstance> fetchStorageVolume(CIMObjectPath poolCOP) {
		return getAssociatedInstances(poolCOP, "CIM_AllocatedFromStoragePool", "CIM_StorageVolume", "Antecedent", "Dependent", false, false, null);
	}

	public List<CIMInstance> fetchDDInstances(CIMObjectPath arrayCOP) {
		return getAssociatedInstances(arrayCOP, "CIM_SystemDevice", "CIM_DiskDrive", "GroupComponent", "PartComponent", false, false, null);
	}

	/** The storage extents of a disk drive's media. */
	public List<CIMInstance> fetchStorageExtent(CIMObjectPath diskCOP) {
		return getAssociatedInstances(diskCOP, "CIM_MediaPresent", "CIM_StorageExtent", "Antecedent", "Dependent", false, false, null);
	}

	/** The property's value as text, or null when the instance has no such property or no value. */
	public String getCIMPropertyValue(CIMInstance inst, String name) {
		Object value = getValue(inst, name);
		return value == null ? null : value.toString();
	}

	/** 0 when the property is absent. */
	public int getCIMPropertyIntValue(CIMInstance inst, String name) {
		Object value = getValue(inst, name);
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	/** 0 when the property is absent. */
	public long getCIMPropertyLongValue(CIMInstance inst, String name) {
		Object value = getValue(inst, name);
		return value == null ? 0 : Long.parseLong(value.toString());
	}

	/** An array property's values, or null when absent. */
	public Vector getVectorValue(CIMInstance inst, String name) {
		return (Vector) getValue(inst, name);
	}

	private Object getValue(CIMInstance inst, String name) {
		CIMProperty property = inst.getProperty(name);
		return property == null || property.getValue() == null ? null : property.getValue().getValue();
	}

	/** The text of a CIM HealthState value. */
	public String getHealthState(int healthState) {
		switch (healthState) {
			case 5: return "OK";
			case 10: return "Degraded";
			case 15: return "Minor Failure";
			case 20: return "Major Failure";
			case 25: return "Critical Failure";
			case 30: return "Non-recoverable Error";
			default: return "Unknown";
		}
	}

	/** A disk drive's CIM EnabledState as online or offline. */
	public String getOnlineStateForDisk(int enabledState) {
		switch (enabledState) {
			case 2: return "Online";
			case 3: case 6: return "Offline";
			default: return "Unknown";
		}
	}

	public long convertBlocksToBytes(long blocks, long blockSize) {
		return blocks * blockSize;
	}

	/**
	 * A CIM datetime (yyyyMMddHHmmss.mmmmmm and the UTC offset in minutes, e.g.
	 * 20240101120000.000000+060) in epoch milliseconds; -1 when it cannot be read.
	 */
	public long convertCIMDateTimeToMS(String cimDateTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			long utcOffsetMinutes = Long.parseLong(cimDateTime.substring(21, 25));
			return format.parse(cimDateTime.substring(0, 14)).getTime() + Long.parseLong(cimDateTime.substring(15, 18)) - utcOffsetMinutes * 60000;
		} catch (Exception e) {
			out.warning("Unreadable CIM datetime " + cimDateTime);
			return -1;
		}
	}

	/**
	 * The counter's rate per second since the device's previous sample of it; null on the first
	 * sample, when the device has not taken a new sample, or when the counter went back.
	 */
	public Double computeAverageSMIValues(long moid, long counter, long timeMs, String instanceID, String monitorName) {
		long[] previous = previousSamples.get(moid + "|" + instanceID + "|" + monitorName);
		if (previous != null && timeMs <= previous[1]) {
			return null;
		}
		previousSamples.put(moid + "|" + instanceID + "|" + monitorName, new long[] {counter, timeMs});
		if (previous == null || counter < previous[0]) {
			return null;
		}
		return (counter - previous[0]) * 1000.0 / (timeMs - previous[1]);
	}

	/**
	 * Milliseconds per I/O: since the previous sample when I/Os happened in between, else over the
	 * counters' whole life; 0 without I/Os.
	 */
	public double computeAverageResponseTime(long moid, long ioTimeCounter, long totalIOs, String instanceID, String monitorName) {
		long[] previous = previousSamples.put(moid + "|" + instanceID + "|" + monitorName, new long[] {ioTimeCounter, totalIOs});
		if (previous != null && totalIOs > previous[1] && ioTimeCounter >= previous[0]) {
			return (double) (ioTimeCounter - previous[0]) / (totalIOs - previous[1]);
		}
		return totalIOs > 0 ? (double) ioTimeCounter / totalIOs : 0;
	}

	/** Closes the CIM client; with recordErrors a failed close is also recorded on exception. */
	public void closeConnection(boolean recordErrors) {
		try {
			client.close();
		} catch (Exception e) {
			out.throwing(e);
			if (recordErrors && exception != null) {
				exception.addCommunicationException(e.getMessage());
			}
		}
	}

	private static List<CIMInstance> toList(Enumeration instances) {
		List<CIMInstance> list = new ArrayList<>();
		while (instances.hasMoreElements()) {
			list.add((CIMInstance) instances.nextElement());
		}
		return list;
	}

	private List<CIMInstance> failed(String what, CIMException e) {
		out.warning("CIM operation failed, " + what + ": " + e.getMessage());
		out.throwing(e);
		if (exception != null) {
			exception.addCommunicationException(e.getMessage());
		}
		return null;
	}
}
