// Stand-in for the host's poll storage: writes each collected value into its monitor's stats
// table and moves the monitor's LASTTIMEVALUE to the poll time.
package com.adventnet.nms.poll;

import com.adventnet.db.api.RelationalAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class StoreData {

	public StoreData(CollectedInfo info) {
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			for (Object[] v : info.values) {
				PolledData pd = (PolledData) v[0];
				Object value = pd.getNumericType() == 2 ? String.valueOf(v[1]) : v[1];
				api.executeUpdate("INSERT INTO " + pd.getStatsDataTableName() + " (POLLID, TTIME, INSTANCE, VAL) VALUES (?, ?, ?, ?)", new ArrayList<>(List.of(pd.getId(), info.time, v[2], value)));
			}
			for (PolledData pd : info.polled) {
				api.executeUpdate("UPDATE PolledData SET LASTTIMEVALUE = ? WHERE ID = ?", new ArrayList<>(List.of(info.time, pd.getId())));
			}
		} catch (Exception e) {
			Logger.getLogger(StoreData.class.getName()).warning("Storing poll data failed: " + e);
		}
	}
}
