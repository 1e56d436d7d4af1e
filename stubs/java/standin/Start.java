// The start: a short host example that plays the host's part for one job against one stand-in
// device. Usage: ./start <discover|model|status|poll|ignore|report> [stubs/devices/<name>] [monitor...]
package standin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.integration.helper.report.SummaryReportHelper;
import com.me.opstor.integration.helper.report.SummaryReportHelperImpl;
import com.me.opstor.modelling.SANDeviceModeller;
import com.me.opstor.performance.StoragePoller;
import com.me.opstor.performance.testconnection.MonitorInstanceCacheHandler;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Start {

	private static Properties props = new Properties();
	private static final TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

	public static void main(String[] args) throws Exception {
		Logger.getLogger("").setLevel(Level.parse(System.getProperty("opstor.log", "SEVERE")));
		String job = args.length > 0 ? args[0] : "report";
		List<AutoCloseable> devices = new ArrayList<>();
		int exitCode = 0;
		try {
			if (args.length > 1) {
				File dir = new File(args[1]);
				try (FileReader in = new FileReader(new File(dir, "device.properties"))) {
					props.load(in);
				}
				devices = startDevices(dir, props);
				fillCredentials(props);
				useSnmpCredential(props);
			}
			switch (job) {
				case "discover": discover(); break;
				case "model": model(); break;
				case "status": status(); break;
				case "poll":
					// polls: how many polls the host runs one after the other (counter monitors need two)
					for (int i = Integer.parseInt(props.getProperty("polls", "1")); i > 0; i--) {
						poll(monitors(args), false);
					}
					break;
				case "ignore": ignore(monitors(args)); break;
				case "report": report(); break;
				default: System.out.println("Unknown job " + job);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exitCode = 1;
		} finally {
			for (AutoCloseable device : devices) {
				device.close();
			}
		}
		System.exit(exitCode);
	}

	/** Starts the device's HTTP stand-in (when it has an http folder) and SNMP stand-in (when it has snmp.walk). */
	static List<AutoCloseable> startDevices(File dir, Properties props) throws Exception {
		List<AutoCloseable> devices = new ArrayList<>();
		if (new File(dir, "http").isDirectory()) {
			HttpDevice http = HttpDevice.start(dir, props);
			devices.add(http::stop);
		}
		if (new File(dir, "snmp.walk").isFile()) {
			SnmpDevice snmp = SnmpDevice.start(new File(dir, "snmp.walk"), Integer.parseInt(props.getProperty("snmp.PORT")), props.getProperty("stub.community", props.getProperty("snmp.COMMUNITY")));
			devices.add(snmp::stop);
		}
		return devices;
	}

	/**
	 * Stores the device's credential, named credentialName, of type provider: every property but
	 * the snmp.* and stub.* ones. With snmpCredentialName, the snmp.* properties form the SNMP one.
	 */
	static void fillCredentials(Properties props) throws Exception {
		Properties cred = new Properties();
		Properties snmp = new Properties();
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith("snmp.")) {
				snmp.setProperty(key.substring(5), props.getProperty(key));
			} else if (!key.startsWith("stub.")) {
				cred.setProperty(key, props.getProperty(key));
			}
		}
		if (props.containsKey("credentialName")) {
			DiscoveryUtil.getInstance().addCredential(props.getProperty("credentialName"), props.getProperty("provider", "StorageAPI"), cred);
		}
		if (props.containsKey("snmpCredentialName")) {
			DiscoveryUtil.getInstance().addCredential(props.getProperty("snmpCredentialName"), "SNMP", snmp);
		}
	}

	/**
	 * An SNMP device's credential (also the SNMP one of a combined provider such as StorageAPI-SNMP)
	 * reaches its discovery and modelling as the device's own keys (COMMUNITY, PORT, ...), as the host hands it.
	 */
	static void useSnmpCredential(Properties props) {
		if (props.getProperty("provider", "").toUpperCase().contains("SNMP")) {
			for (String key : props.stringPropertyNames()) {
				if (key.startsWith("snmp.")) {
					props.setProperty(key.substring(5), props.getProperty(key));
				}
			}
		}
	}

	static void discover() throws Exception {
		StorageException exception = new StorageException();
		SANDiscoveryInterface discovery = (SANDiscoveryInterface) Class.forName(props.getProperty("discoveryClass")).getDeclaredConstructor().newInstance();
		Properties before = (Properties) props.clone();
		System.out.println("discovered: " + discovery.discover(props, exception));
		for (Object key : props.keySet()) {
			if (!props.get(key).equals(before.get(key))) {
				System.out.println("set by discovery: " + key + "=" + props.get(key));
			}
		}
		System.out.println("error message: " + discovery.getErrorMsg());
		System.out.println(exception);
	}

	static void model() throws Exception {
		StorageException exception = new StorageException();
		SANDeviceModeller modeller = (SANDeviceModeller) Class.forName(props.getProperty("modellerClass")).getDeclaredConstructor().newInstance();
		System.out.println("modelled: " + modeller.modelData(props, topoApi, exception));
		System.out.println("error message: " + modeller.getErrorMessage());
		System.out.println(exception);
		printTables();
	}

	static void status() throws Exception {
		addDiscoveredObjects(props);
		ManagedObject mo = deviceMO();
		// statusMonitors: the device's monitors polled by the host itself (e.g. over SNMP) that its status poll reads
		for (String monitor : props.getProperty("statusMonitors", "").split(",")) {
			if (!monitor.isBlank()) {
				polledData(mo, monitor.trim());
			}
		}
		long lastEvent = count("SELECT COALESCE(MAX(ID), 0) FROM Event");
		UserTester tester = (UserTester) Class.forName(props.getProperty("statusClass")).getDeclaredConstructor().newInstance();
		System.out.println("status of " + mo.getName() + ": " + tester.test(mo, topoApi));
		System.out.println("device now: " + topoApi.getByName(mo.getName()));
		printRows("SELECT ENTITY, SEVERITY, ALARMCODE, TEXT FROM Event WHERE ID > ? ORDER BY ID", lastEvent);
		printTables();
	}

	/** Polls the device's monitors once (creating their polled data on first use) and prints the stored values. */
	static List<PolledData> poll(List<String> monitors, boolean quiet) throws Exception {
		ManagedObject mo = deviceMO();
		Vector<PolledData> pds = new Vector<>();
		for (String monitor : monitors) {
			pds.add(polledData(mo, monitor));
		}
		long lastTime = Math.max(count("SELECT COALESCE(MAX(TTIME), 0) FROM StatsData"), count("SELECT COALESCE(MAX(TTIME), 0) FROM StringStatsData"));
		((ProtocolProvider) Class.forName(props.getProperty("pollProvider", "com.me.opstor.utils.storageapi.StorageAPIPoller")).getDeclaredConstructor().newInstance()).collectData(pds);
		StorageScheduler.getInstance().awaitIdle();
		for (PolledData pd : pds) {
			System.out.println(pd.getName() + ":");
			printRows("SELECT INSTANCE, VAL FROM " + pd.getStatsDataTableName() + " WHERE POLLID = ? AND TTIME > ? ORDER BY INSTANCE", pd.getId(), lastTime);
		}
		return pds;
	}

	/** The device's polled data of the monitor, created from its template on first use. */
	static PolledData polledData(ManagedObject mo, String monitor) throws Exception {
		PolledData pd = SANUtil.getPD(mo.getName(), monitor);
		if (pd == null) {
			pd = new PolledData();
			pd.setName(monitor);
			pd.setAgent(mo.getName());
			pd.setSaveAbsolutes(true);
			// the host's monitor template: pd.<monitor>.<PolledData column>=value (e.g. OID, SAVEABSOLUTES)
			Properties template = pd.getProperties();
			for (String key : props.stringPropertyNames()) {
				if (key.startsWith("pd." + monitor + ".")) {
					template.setProperty(key.substring(monitor.length() + 4), props.getProperty(key));
				}
			}
			pd.setProperties(template);
			((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
		}
		return pd;
	}

	/**
	 * As the host's monitor screen: tests the first monitor, ignores the first instance shown, polls,
	 * then monitors the instance again and polls once more.
	 */
	static void ignore(List<String> monitors) throws Exception {
		List<PolledData> pds = poll(monitors, true);
		PolledData pd = pds.get(0);
		StoragePoller poller = (StoragePoller) Class.forName(props.getProperty("pollProvider", "com.me.opstor.utils.storageapi.StorageAPIPoller")).getDeclaredConstructor().newInstance();
		StorageDataCollectionObject sdco = poller.testMonitor(new Vector<>(List.of(pd)));
		List<Map> rows = sdco.getDataList();
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("row", i);
		}
		MonitorInstanceCacheHandler mich = MonitorInstanceCacheHandler.getInstance();
		mich.updateLinkedCache(pd.getId(), rows);
		System.out.println("ignoring " + rows.get(0).get("InstanceName") + " of " + pd.getName());
		mich.updateIgnoredInstance(pd.getId(), deviceMO().getMoID(), List.of(0), false);
		poll(monitors, false);
		System.out.println("monitoring " + rows.get(0).get("InstanceName") + " again");
		mich.updateIgnoredInstance(pd.getId(), deviceMO().getMoID(), List.of(0), true);
		poll(monitors, false);
	}

	static void report() throws Exception {
		SummaryReportHelper helper = new SummaryReportHelperImpl();
		System.out.println("switch summary: " + helper.getSwitchSummary("admin"));
		List<String> severity = new ArrayList<>();
		for (Object[] row : helper.getDiskCountBySeverity("admin")) {
			severity.add(Arrays.toString(row));
		}
		System.out.println("disk count by severity: " + severity);
		System.out.println("disk summary [total, online, offline, spare]: " + helper.getDiskSummaryList("admin"));
		System.out.println("disk summary for overview: " + helper.getDiskSummaryListForOverview("admin"));
		System.out.println("disk read rate: " + helper.getDiskReadRate());
		System.out.println("disk write rate: " + helper.getDiskWriteRate());
	}

	private static List<String> monitors(String[] args) {
		return args.length > 2 ? Arrays.asList(args).subList(2, args.length) : Arrays.asList(props.getProperty("monitors").split(","));
	}

	/**
	 * For a device without a model job, what the host's discovery leaves, written once: the
	 * managed objects stub.mo.N (key=value,... as SANUtil.createMO takes them; each gets the
	 * device's address; the first gets the device's SNMP credential, and its SMI credential when the
	 * provider is smi; {moid} in a name is the first one's MOID) and the rows stub.row.N
	 * (table,COLUMN=value,...; a value @name is the MOID of that object).
	 */
	public static void addDiscoveredObjects(Properties props) throws Exception {
		if (!props.containsKey("stub.mo.1") || topoApi.getByName(fields(props.getProperty("stub.mo.1")).get("name")) != null) {
			return;
		}
		long deviceId = -1;
		for (int n = 1; props.containsKey("stub.mo." + n); n++) {
			Map<String, String> fields = fields(props.getProperty("stub.mo." + n));
			OpManagerObject mo = new OpManagerObject();
			mo.setName(fields.remove("name").replace("{moid}", String.valueOf(deviceId)));
			mo.setDisplayName(fields.containsKey("displayName") ? fields.remove("displayName") : mo.getName());
			mo.setType(fields.remove("type"));
			mo.setCategory(fields.remove("category"));
			mo.setIsContainer(Boolean.parseBoolean(fields.remove("isContainer")));
			mo.setIpAddress(props.getProperty("ipAddress"));
			fields.forEach(mo::setUserProperty);
			topoApi.addObject(mo);
			if (n == 1 && props.containsKey("snmpCredentialName")) {
				DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(mo.getMoID(), new FillCredentialDetails().getCredentialID(props.getProperty("snmpCredentialName")));
			}
			if (n == 1) {
				deviceId = mo.getMoID();
				if ("smi".equalsIgnoreCase(props.getProperty("provider"))) {
					DiscoveryUtil.getInstance().addToStorageSMICredentialMap(deviceId, new FillCredentialDetails().getCredentialID(props.getProperty("credentialName")));
				}
			}
		}
		for (int n = 1; props.containsKey("stub.row." + n); n++) {
			String[] parts = props.getProperty("stub.row." + n).split(",", 2);
			Map<String, String> fields = fields(parts[1]);
			List<Object> values = new ArrayList<>();
			for (String value : fields.values()) {
				values.add(value.startsWith("@") ? topoApi.getByName(value.substring(1)).getMoID() : value);
			}
			RelationalAPI.getInstance().executeUpdate("INSERT INTO " + parts[0] + " (" + String.join(", ", fields.keySet()) + ") VALUES (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values);
		}
	}

	// key=value,key=value in order.
	private static Map<String, String> fields(String text) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String field : text.split(",")) {
			String[] kv = field.split("=", 2);
			fields.put(kv[0].trim(), kv[1].trim());
		}
		return fields;
	}

	/** The device's managed object: the one its name property names, else the container with the device's address. */
	static ManagedObject deviceMO() throws Exception {
		ManagedObject named = props.getProperty("name") == null ? null : topoApi.getByName(props.getProperty("name"));
		if (named != null) {
			return named;
		}
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement("SELECT NAME FROM ManagedObject WHERE IPADDRESS = ? AND ISCONTAINER ORDER BY MOID")) {
			ps.setString(1, props.getProperty("ipAddress"));
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new IllegalStateException("No device with address " + props.getProperty("ipAddress") + ": run the model job first");
			}
			return topoApi.getByName(rs.getString(1));
		}
	}

	private static long count(String sql) throws Exception {
		try (Statement st = RelationalAPI.getInstance().getConnection().createStatement()) {
			ResultSet rs = st.executeQuery(sql);
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Prints every non-empty table of the database but the host's polling and credential tables. */
	static void printTables() throws Exception {
		List<String> tables = new ArrayList<>();
		try (Statement st = RelationalAPI.getInstance().getConnection().createStatement()) {
			ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME");
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		}
		tables.removeAll(List.of("POLLEDDATA", "STATSDATA", "STRINGSTATSDATA", "EVENT", "CREDENTIALMANAGER", "CREDENTIALPROPS"));
		for (String table : tables) {
			if (count("SELECT COUNT(*) FROM " + table) > 0) {
				System.out.println(table + ":");
				printRows("SELECT * FROM " + table);
			}
		}
	}

	static void printRows(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = RelationalAPI.getInstance().getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder("  ");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					sb.append(i > 1 ? ", " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
				}
				System.out.println(sb);
			}
		}
	}
}
