// Stand-in for the host's certificate manager: the HTTP client stand-in trusts certificates when
// asked, so there is no trust store to add to.
package com.adventnet.me.opmanager.certificate;

public class OPMCertificateManager {

	private static final OPMCertificateManager INSTANCE = new OPMCertificateManager();

	public static OPMCertificateManager getInstance() {
		return INSTANCE;
	}

	public boolean trustCertificateFromURL(String url, boolean addToStore) {
		return true;
	}
}
