// Stand-in for the host's monitored object: a managed object with a category and vendor
// (OpManagerObject table).
package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.TopoObject;

public class OpManagerObject extends TopoObject {

	private String category;
	private String vendor;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String toString() {
		return "[" + category + "] " + super.toString();
	}
}
