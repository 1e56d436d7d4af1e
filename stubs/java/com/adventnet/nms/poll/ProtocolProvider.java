// Stand-in for the host's poll-engine protocol interface.
package com.adventnet.nms.poll;

import java.util.Vector;

public interface ProtocolProvider {

	void collectData(Vector pdatas);
}
