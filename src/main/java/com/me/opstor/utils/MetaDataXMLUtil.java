package com.me.opstor.utils;

import com.me.opstor.common.metadata.device.Model;

/**
 * Device model metadata by model id.
 */
public class MetaDataXMLUtil {

	public static Model loadDeviceMetadata(String modelId) {
		return new Model();
	}
}
