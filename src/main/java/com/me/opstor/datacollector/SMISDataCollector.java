package com.me.opstor.datacollector;

/**
 * Reads the current state of a device's components over SMI-S into the component map it was
 * given.
 */
public interface SMISDataCollector {

	void updateComponent();
}
