// Stand-in for the SBLIM CIM client library's PasswordCredential: the password a CIM client logs in with.
package org.sblim.wbem.client;

public class PasswordCredential {

	private final String userPassword;

	public PasswordCredential(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}
}
