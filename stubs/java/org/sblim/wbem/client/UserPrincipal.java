// Stand-in for the SBLIM CIM client library's UserPrincipal: the user name a CIM client logs in with.
package org.sblim.wbem.client;

public class UserPrincipal {

	private final String userName;

	public UserPrincipal(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
