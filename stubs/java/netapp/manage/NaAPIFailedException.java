// Stand-in for the storage vendor's management SDK error: the device answered an API call with status "failed".
package netapp.manage;

public class NaAPIFailedException extends Exception {

	public NaAPIFailedException(String errno, String reason) {
		super(reason + " (errno " + errno + ")");
	}
}
