package com.me.opstor.common.metadata.device;

/**
 * A device model's metadata.
 */
public class Model {

	private final String modelId;

	public Model(String modelId) {
		this.modelId = modelId;
	}

	public String getModelId() {
		return modelId;
	}
}
