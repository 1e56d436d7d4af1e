package com.me.opstor.license;

/**
 * Thrown when adding a component would go beyond what the host's licence allows.
 */
public class SANLicenseException extends Exception {

	public SANLicenseException(String message) {
		super(message);
	}
}
