// Stand-in for a device's SNMP agent, on snmp4j: answers GET, GETNEXT and GETBULK (v1/v2c) on 127.0.0.1 from a walk file.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Walk file: one value per line, as "snmpwalk -On" prints it: {@code OID = TYPE: value}, e.g.
 * {@code .1.3.6.1.2.1.1.5.0 = STRING: "array1"}. Types: STRING (quoted or not), Hex-STRING,
 * INTEGER (a number, or "name(number)"), Counter32, Counter64, Gauge32, Unsigned32, Timeticks
 * ("(123) 0:00:01.23"), OID, IpAddress; {@code = ""} is an empty string. A line that does not
 * start with an OID continues the value above it (long strings and hex wrap this way). Blank
 * lines and lines starting with # are skipped.
 */
public class SnmpDevice implements CommandResponder {

	private static final Pattern LINE = Pattern.compile("^\\s*\\.?(\\d+(?:\\.\\d+)*)\\s+=\\s*(.*)$");

	private final TreeMap<OID, Variable> values;
	private final byte[] community;
	private final DefaultUdpTransportMapping transport;

	private SnmpDevice(TreeMap<OID, Variable> values, String community, int port) throws IOException {
		this.values = values;
		this.community = community.getBytes(StandardCharsets.UTF_8);
		this.transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
	}

	// Loads the walk file and starts answering on UDP 127.0.0.1:port for the given community.
	public static SnmpDevice start(File walkFile, int port, String community) throws IOException {
		SnmpDevice device = new SnmpDevice(load(walkFile), community, port);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addTransportMapping(device.transport);
		dispatcher.addCommandResponder(device);
		device.transport.addTransportListener(dispatcher);
		device.transport.listen();
		return device;
	}

	public void stop() throws IOException {
		transport.close();
	}

	@Override
	public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		// A wrong community gets no answer, as on a real agent.
		if (request == null || !Arrays.equals(community, event.getSecurityName())) {
			return;
		}
		boolean v1 = event.getMessageProcessingModel() == MPv1.ID;
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		List<? extends VariableBinding> asked = request.getVariableBindings();
		switch (request.getType()) {
		case PDU.GET:
			for (int i = 0; i < asked.size(); i++) {
				OID oid = asked.get(i).getOid();
				Variable value = values.get(oid);
				if (value != null && !(v1 && value instanceof Counter64)) {
					response.add(new VariableBinding(oid, value));
				} else if (v1) {
					fail(response, request, PDU.noSuchName, i);
					break;
				} else {
					response.add(new VariableBinding(oid, missing(oid)));
				}
			}
			break;
		case PDU.GETNEXT:
			for (int i = 0; i < asked.size(); i++) {
				VariableBinding next = next(asked.get(i).getOid(), v1);
				if (next == null && v1) {
					fail(response, request, PDU.noSuchName, i);
					break;
				}
				response.add(next != null ? next : new VariableBinding(asked.get(i).getOid(), Null.endOfMibView));
			}
			break;
		case PDU.GETBULK:
			bulk(request, response, event.getMaxSizeResponsePDU());
			break;
		default:
			// SET and anything else: this agent is read-only.
			fail(response, request, v1 ? PDU.noSuchName : PDU.notWritable, 0);
		}
		event.setProcessed(true);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("SnmpDevice: could not send the response: " + e.getMessage());
		}
	}

	// GETBULK: the non-repeaters once, then the repeaters up to max-repetitions times, while the
	// response fits and some repeater has not reached the end of the MIB.
	private void bulk(PDU request, PDU response, int maxSize) {
		List<? extends VariableBinding> asked = request.getVariableBindings();
		int nonRepeaters = Math.max(0, Math.min(request.getNonRepeaters(), asked.size()));
		for (int i = 0; i < nonRepeaters; i++) {
			VariableBinding next = next(asked.get(i).getOid(), false);
			response.add(next != null ? next : new VariableBinding(asked.get(i).getOid(), Null.endOfMibView));
		}
		OID[] current = new OID[asked.size() - nonRepeaters];
		for (int j = 0; j < current.length; j++) {
			current[j] = asked.get(nonRepeaters + j).getOid();
		}
		for (int r = 0; r < request.getMaxRepetitions() && current.length > 0; r++) {
			boolean any = false;
			int before = response.size();
			for (int j = 0; j < current.length; j++) {
				VariableBinding next = next(current[j], false);
				if (next != null) {
					current[j] = next.getOid();
					any = true;
					response.add(next);
				} else {
					response.add(new VariableBinding(current[j], Null.endOfMibView));
				}
			}
			// Leave room for the message header around the PDU.
			if (response.getBERLength() > maxSize - 100) {
				while (response.size() > before && r > 0) {
					response.trim();
				}
				break;
			}
			if (!any) {
				break;
			}
		}
	}

	// The first value after oid, or null at the end; v1 skips Counter64 values, which it cannot carry.
	private VariableBinding next(OID oid, boolean v1) {
		for (Map.Entry<OID, Variable> entry = values.higherEntry(oid); entry != null;
				entry = values.higherEntry(entry.getKey())) {
			if (!(v1 && entry.getValue() instanceof Counter64)) {
				return new VariableBinding(entry.getKey(), entry.getValue());
			}
		}
		return null;
	}

	// noSuchInstance when the object (the OID less its last part) has values, else noSuchObject.
	private Variable missing(OID oid) {
		OID object = new OID(oid.getValue(), 0, Math.max(0, oid.size() - 1));
		OID after = values.ceilingKey(object);
		return oid.size() > 1 && after != null && after.startsWith(object) ? Null.noSuchInstance : Null.noSuchObject;
	}

	// An error reply carries the request's bindings unchanged.
	private static void fail(PDU response, PDU request, int status, int index) {
		response.clear();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		for (VariableBinding vb : request.getVariableBindings()) {
			response.add(vb);
		}
		response.setErrorStatus(status);
		response.setErrorIndex(index + 1);
	}

	private static TreeMap<OID, Variable> load(File walkFile) throws IOException {
		TreeMap<OID, Variable> values = new TreeMap<>();
		List<String> lines = Files.readAllLines(walkFile.toPath(), StandardCharsets.UTF_8);
		String oid = null;
		StringBuilder value = null;
		int startLine = 0;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			Matcher m = LINE.matcher(line);
			if (m.matches()) {
				if (oid != null) {
					values.put(new OID(oid), parse(value.toString(), walkFile, startLine));
				}
				oid = m.group(1);
				value = new StringBuilder(m.group(2));
				startLine = n + 1;
			} else if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			} else if (oid != null) {
				value.append('\n').append(line);
			} else {
				throw new IOException(walkFile + ":" + (n + 1) + ": expected 'OID = TYPE: value'");
			}
		}
		if (oid != null) {
			values.put(new OID(oid), parse(value.toString(), walkFile, startLine));
		}
		return values;
	}

	private static Variable parse(String text, File file, int line) throws IOException {
		if (text.trim().equals("\"\"")) {
			return new OctetString("");
		}
		int colon = text.indexOf(':');
		if (colon < 0) {
			throw new IOException(file + ":" + line + ": no TYPE: in '" + text + "'");
		}
		String type = text.substring(0, colon).trim();
		String value = text.substring(colon + 1).trim();
		try {
			switch (type) {
			case "STRING":
				return new OctetString(unquote(value));
			case "Hex-STRING":
				return OctetString.fromHexString(value.replaceAll("\\s+", " ").trim(), ' ');
			case "INTEGER":
				return new Integer32(Integer.parseInt(number(value)));
			case "Counter32":
				return new Counter32(Long.parseLong(number(value)));
			case "Counter64":
				return new Counter64(Long.parseUnsignedLong(number(value)));
			case "Gauge32":
			case "Unsigned32":
				return new Gauge32(Long.parseLong(number(value)));
			case "Timeticks":
				return new TimeTicks(Long.parseLong(value.substring(value.indexOf('(') + 1, value.indexOf(')'))));
			case "OID":
				return new OID(value.startsWith(".") ? value.substring(1) : value);
			case "IpAddress":
				return new IpAddress(value);
			default:
				throw new IOException(file + ":" + line + ": unknown type " + type);
			}
		} catch (RuntimeException e) {
			throw new IOException(file + ":" + line + ": bad " + type + " value '" + value + "'", e);
		}
	}

	// "up(1)" -> "1"; a plain number stays as it is.
	private static String number(String value) {
		int open = value.indexOf('(');
		return open < 0 ? value : value.substring(open + 1, value.indexOf(')'));
	}

	private static String unquote(String value) {
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		}
		return value;
	}
}
