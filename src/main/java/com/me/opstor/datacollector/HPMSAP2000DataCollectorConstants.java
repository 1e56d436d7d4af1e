/*
 * Property name lists for HP MSA P2000 components, handed to the SMI-S collector. Only these CIM
 * properties are copied into each component's map, and they are copied in this order.
 */
package com.me.opstor.datacollector;

/**
 * The CIM properties read for each HP MSA P2000 component.
 */
public class HPMSAP2000DataCollectorConstants {

	public static final String[] RAID_PROPERTY_NAME = {"ElementName", "OperationalStatus", "NumberOfDrives"};
	public static final String[] RAID_CONTROLLER_PROPERTY_NAME = {"ElementName", "OperationalStatus"};
	public static final String[] ISCSI_PORT_PROPERTY_NAME = {"Name", "OperationalStatus"};
	public static final String[] STORAGE_POOL_PROPERTY_NAME = {"ElementName", "TotalManagedSpace", "RemainingManagedSpace"};
	public static final String[] DISK_PROPERTY_NAME = {"ElementName", "OperationalStatus"};
}
