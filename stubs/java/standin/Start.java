// The start: a short host example that plays the host's part for one job against one stand-in
// device. Usage: ./start <discover|model|status|poll|ignore|report> [stubs/devices/<name>] [monitor...]
package standin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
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
		if (args.length > 1) {
			File dir = new File(args[1]);
			try (FileReader in = new FileReader(new File(dir, "device.properties"))) {
				props.load(in);
			}
			devices = startDevices(dir, props);
			fillCredentials();
		}
		try {
			switch (job) {
				case "discover": discover(); break;
				case "model": model(); break;
				case "status": status(); break;
				case "poll": poll(monitors(args), false); break;
				case "ignore": ignore(monitors(args)); break;
				case "report": report(); break;
				default: System.out.println("Unknown job " + job);
			}
		} finally {
			for (AutoCloseable device : devices) {
				device.close();
			}
		}
		System.exit(0);
	}

	/** Starts the device's HTTP stand-in (when it has an http folder) and SNMP stand-in (when it has snmp.walk). */
	static List<AutoCloseable> startDevices(File dir, Properties props) throws Exception {
		List<AutoCloseable> devices = new ArrayList<>();
		if (new File(dir, "http").isDirectory()) {
			HttpDevice http = HttpDevice.start(dir, props);
			devices.add(http::stop);
		}
		if (new File(dir, "snmp.walk").isFile()) {
			SnmpDevice snmp = SnmpDevice.start(new File(dir, "snmp.walk"), Integer.parseInt(props.getProperty("snmp.PORT")), props.getProperty("snmp.COMMUNITY"));
			devices.add(snmp::stop);
		}
		return devices;
	}

	/**
	 * Stores the device's credential, named credentialName, of type provider: every property but
	 * the snmp.* and stub.* ones. With snmpCredentialName, the snmp.* properties form the SNMP one.
	 */
	static void fillCredentials() throws Exception {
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

	static void discover() throws Exception {
		StorageException exception = new StorageException();
		SANDiscoveryInterface discovery = (SANDiscoveryInterface) Class.forName(props.getProperty("discoveryClass")).getDeclaredConstructor().newInstance();
		System.out.println("discovered: " + discovery.discover(props, exception));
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
		ManagedObject mo = deviceMO();
		long lastEvent = count("SELECT COALESCE(MAX(ID), 0) FROM Event");
		UserTester tester = (UserTester) Class.forName(props.getProperty("statusClass")).getDeclaredConstructor().newInstance();
		System.out.println("status of " + mo.getName() + ": " + tester.test(mo, topoApi));
		System.out.println("device now: " + topoApi.getByName(mo.getName()));
		printRows("SELECT ENTITY, SEVERITY, ALARMCODE, TEXT FROM Event WHERE ID > " + lastEvent + " ORDER BY ID");
		printTables();
	}

	/** Polls the device's monitors once (creating their polled data on first use) and prints the stored values. */
	static List<PolledData> poll(List<String> monitors, boolean quiet) throws Exception {
		ManagedObject mo = deviceMO();
		Vector<PolledData> pds = new Vector<>();
		for (String monitor : monitors) {
			PolledData pd = SANUtil.getPD(mo.getName(), monitor);
			if (pd == null) {
				pd = new PolledData();
				pd.setName(monitor);
				pd.setAgent(mo.getName());
				pd.setSaveAbsolutes(true);
				((PollAPI) NmsUtil.getAPI("PollAPI")).addPolledData(pd);
			}
			pds.add(pd);
		}
		long lastTime = count("SELECT COALESCE(MAX(TTIME), 0) FROM StatsData") + count("SELECT COALESCE(MAX(TTIME), 0) FROM StringStatsData");
		((ProtocolProvider) Class.forName(props.getProperty("pollProvider", "com.me.opstor.utils.storageapi.StorageAPIPoller")).getDeclaredConstructor().newInstance()).collectData(pds);
		StorageScheduler.getInstance().awaitIdle();
		for (PolledData pd : pds) {
			System.out.println(pd.getName() + ":");
			printRows("SELECT INSTANCE, VAL FROM " + pd.getStatsDataTableName() + " WHERE POLLID = " + pd.getId() + " AND TTIME > " + lastTime + " ORDER BY INSTANCE");
		}
		return pds;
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

	/** The device's managed object: the container with the device's address. */
	static ManagedObject deviceMO() throws Exception {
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

	static void printRows(String sql) throws Exception {
		try (Statement st = RelationalAPI.getInstance().getConnection().createStatement()) {
			ResultSet rs = st.executeQuery(sql);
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
