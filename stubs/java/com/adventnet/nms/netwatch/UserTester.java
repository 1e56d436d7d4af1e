// Stand-in for the host's status-poll interface: tests one managed object and returns its status.
package com.adventnet.nms.netwatch;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

public interface UserTester {

	int test(ManagedObject mo, TopoAPI topoApi);
}
