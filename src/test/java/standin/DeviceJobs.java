package standin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.modelling.raid.StorageAdapterModeller;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;

import org.junit.rules.ExternalResource;

/** What the device job tests share: a device folder's properties, stand-ins and credentials, the host's part in the jobs, and what the jobs wrote. */
public final class DeviceJobs {

	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	private static final Set<Properties> modelled = Collections.newSetFromMap(new IdentityHashMap<>());

	private DeviceJobs() {
	}

	/** The properties of stubs/devices/<name>/device.properties. */
	public static Properties load(String name) {
		Properties props = new Properties();
		try (FileReader in = new FileReader(new File("stubs/devices/" + name, "device.properties"))) {
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}

	/** As the start does: starts the folder's stand-ins (none for a CLI folder) and stores the device's credentials; returns the stand-ins. */
	public static List<AutoCloseable> start(String name, Properties props) throws Exception {
		List<AutoCloseable> devices = Start.startDevices(new File("stubs/devices/" + name), props);
		Start.fillCredentials(props);
		Start.useSnmpCredential(props);
		return devices;
	}

	/** Stops the stand-ins. */
	public static void stop(List<AutoCloseable> devices) throws Exception {
		for (AutoCloseable device : devices) {
			device.close();
		}
	}

	/** For a test class's @ClassRule: start (above) before the class's tests, stop after them. */
	public static ExternalResource standIn(String name, Properties props) {
		return new ExternalResource() {
			private List<AutoCloseable> devices = List.of();

			@Override
			protected void before() throws Exception {
				devices = start(name, props);
			}

			@Override
			protected void after() {
				try {
					stop(devices);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** A copy of the properties with the key set to the value. */
	public static Properties with(Properties props, String key, String value) {
		Properties copy = (Properties) props.clone();
		copy.setProperty(key, value);
		return copy;
	}

	/** Models the device with the generic modeller until it succeeds once; whether it has. */
	public static boolean model(Properties props) {
		if (!modelled.contains(props) && new StorageAdapterModeller().modelData(props, topoApi, new StorageException())) {
			modelled.add(props);
		}
		return modelled.contains(props);
	}

	/** The rows of the query, each as its columns' values joined by "|". */
	public static List<String> rows(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				StringJoiner row = new StringJoiner("|");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(row.toString());
			}
			return rows;
		}
	}

	/** New polled data of the monitors on the agent; a name "text:NAME" is a text monitor (numeric type 2). */
	public static Vector<PolledData> monitors(String agent, String... names) throws Exception {
		Vector<PolledData> pds = new Vector<>();
		for (String name : names) {
			PolledData pd = new PolledData();
			pd.setName(name.replace("text:", ""));
			pd.setAgent(agent);
			pd.setSaveAbsolutes(true);
			pd.setNumericType(name.startsWith("text:") ? 2 : 0);
			((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
			pds.add(pd);
		}
		return pds;
	}

	/** The stored values of the polled data, "instance|value", by poll time and instance. */
	public static List<String> values(PolledData pd) throws Exception {
		return rows("SELECT INSTANCE, VAL FROM " + pd.getStatsDataTableName() + " WHERE POLLID = ? ORDER BY TTIME, INSTANCE", pd.getId());
	}
}
