package com.me.opstor.discovery;

import com.me.opstor.framework.exception.StorageException;

import java.util.Properties;

/**
 * A device family's discovery check, named by the device's properties.
 */
public interface SANDiscoveryInterface {

	boolean discover(Properties deviceProps, StorageException exception);

	String getErrorMsg();
}
