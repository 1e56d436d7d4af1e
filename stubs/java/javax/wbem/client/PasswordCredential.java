// Stand-in for the WBEM client library's PasswordCredential: the password a CIM client logs in with.
package javax.wbem.client;

public class PasswordCredential {

	private final String userPassword;

	public PasswordCredential(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}
}
