// Stand-in for the WBEM client library's UserPrincipal: the user name a CIM client logs in with.
package javax.wbem.client;

public class UserPrincipal {

	private final String userName;

	public UserPrincipal(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
