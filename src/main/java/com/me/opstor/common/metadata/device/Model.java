package com.me.opstor.common.metadata.device;

/**
 * A device model's metadata.
 */
public class Model {
}
