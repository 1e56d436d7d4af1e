package com.me.opstor.modelling;

import com.adventnet.nms.topodb.TopoAPI;
import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

/**
 * A device family's inventory: reads the device and writes what it holds to the database.
 */
public interface SANDeviceModeller {

	boolean modelData(Properties moProps, TopoAPI topoApi, StorageException exception);

	String getErrorMessage();
}
