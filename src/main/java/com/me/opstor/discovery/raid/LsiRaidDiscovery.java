/*
 * Discovers an LSI-based array by running SMcli. It checks that SMcli is available, fetches the
 * profile for the device IP, parses it with SmCliInfo, and succeeds only when a controller in the
 * profile matches that IP. On success it marks the device as master controller when the RAID name
 * is unknown or not yet in topology, converts the timeout to milliseconds and stores the parsed
 * SmCliInfo in the device properties. Parse failures and exceptions save the message, trace and
 * response to files through SANWriter, and errorMsg then points at those files. A null response
 * instead triggers two raw profile commands whose outputs are saved the same way.
 */
package com.me.opstor.discovery.raid;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.SANWriter;
import com.me.opstor.discovery.SANDiscoveryInterface;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SmCliInfo;
import com.me.opstor.utils.SmCliUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LsiRaidDiscovery implements SANDiscoveryInterface {

	static SANLogger out = new SANLogger(LsiRaidDiscovery.class.getName());
	/**
	 * Overwritten by each failure path, and write() replaces it again whenever its file writing
	 * succeeds, so the last write decides the text.
	 */
	private String errorMsg = "";

	@Override
	public boolean discover(Properties deviceProps, StorageException exception) {
		out.info("[LsiRaidDiscovery] Inside discover() method");
		boolean discovered = false;
		String resp = null;
		SmCliInfo smCliInfo = null;
		try {
			String ipAddress = (String) deviceProps.get("ipAddress");
			String timeout = (String) deviceProps.get("timeout");
			out.fine("[LsiRaidDiscovery] Parameters :: " + " IPADDRESS- " + ipAddress + "  TIMEOUT- " + timeout);

			// The timeout property is in seconds and required: "30" becomes 30000 ms, which is
			// passed to SMcli and later stored back. A missing or non-numeric value throws
			// NumberFormatException, which the outer catch handles.
			int time = new Integer(timeout).intValue() * 1000;
			timeout = time + "";
			out.fine("TIMEOUT :: " + timeout);

			// When SMcli is absent, no files are written and errorMsg only names the product.
			if (!SmCliUtil.isSMcliExistsInPath(time)) {
				out.warning("LsiRaidDiscovery :: 'SMcli' is not available in system PATH");
				String rebStr = NmsUtil.GetString("opstor.rebrand.product.title");
				String messageTxt = NmsUtil.GetString("opstor.server.discovery.smclierror1");
			    errorMsg = MessageFormat.format(messageTxt, new String[] { rebStr });
				discovered = false;
			} else {

				// calling CLI
				resp = SmCliUtil.getProfileResponse(ipAddress,time);
				out.info("[LsiRaidDiscovery] Response :: \n" + resp);

				if (resp!=null) {
					try {
						smCliInfo = new SmCliInfo();
						if (smCliInfo.parse(resp)) {
							if (smCliInfo.parseAllInfo()) {
														
								// to match the IP address getting discovered (MO IP) with the array IP
								SmCliInfo.ControllerInfo controllerInfo = null;
								for (int i = 0; i < smCliInfo.ctrInfoArr.length; i++) {
									if (smCliInfo.ctrInfoArr[i].ipAddress.indexOf(ipAddress) != -1) {
										out.info("[LsiRaidDiscovery] Matches LSI Controller IP :"
												+ smCliInfo.ctrInfoArr[i].ipAddress);
										controllerInfo = smCliInfo.ctrInfoArr[i];
									}
									
									else if(smCliInfo.ctrInfoArr[i].ipAddressList != null && smCliInfo.ctrInfoArr[i].ipAddressList.contains(ipAddress)) { //Multiple IP
									    out.info("[LsiRaidDiscovery] Matches LSI Controller multiple IP :" + ipAddress);
                                        // Replaces the controller's ipAddress with the matched
                                        // address, so the stored SmCliInfo carries the discovered
                                        // IP.
                                        smCliInfo.ctrInfoArr[i].ipAddress = ipAddress;
									    controllerInfo = smCliInfo.ctrInfoArr[i];
									}
									else {
										out.info("[LsiRaidDiscovery] Skipping LSI Controller :"
												+ smCliInfo.ctrInfoArr[i].ipAddress + " IP List :" + smCliInfo.ctrInfoArr[i].ipAddressList);
									}
								}

								// errorMsg is set here and discovered stays false.
								if (controllerInfo == null) {
								    String messageTxt = NmsUtil.GetString("opstor.server.discovery.smclierror.nocontroller");
								    errorMsg = MessageFormat.format(messageTxt, new String[] { ipAddress });
									out.warning("[LsiRaidDiscovery] No Controller matching MO IP. Cannot be modelled");
								} else {
									SmCliInfo.RaidInfo raidInfo = smCliInfo.raidInfo;
									String raidName = raidInfo.name;

									// masterController is only ever set to "true"; when a RAID MO
									// already exists, the property keeps whatever value the caller
									// supplied.
									if (raidName != null) {
										// to check if raid-mo for current Raid is available in Database
										TopoAPI topoApi = null;
										topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

										if (!topoApi.isManagedObjectPresent(raidName)) {
											deviceProps.setProperty("masterController", "true");
										} else {
											out.info("[LsiRaidDiscovery] RAID-MO/master-controller already available for Raid : "
													+ raidName);
										}
									} // name of raid not null

									else {
										deviceProps.setProperty("masterController", "true");
									}

									// Discovery still succeeds when the RAID MO already exists;
									// only masterController differs.
									discovered = true;
									deviceProps.setProperty("timeout", timeout);
									// put is used because the value is the parsed SmCliInfo
									// object, not a String.
									deviceProps.put("SmCliInfo", smCliInfo);

								} // Controller is found

							} else {
								String msg = "smCliInfo.parseAllInfo() method FAILED";
								out.warning(msg);
								write(msg, resp, null, "SMcli");
							}
						} else {
							String msg = "smCliInfo.parse(resp) FAILED";
							out.warning(msg);
							write(msg, resp, null, "SMcli");
						}
					} catch (Exception e) {
						String msg = "Exception while parsing CLI response :: " + e.getMessage();
						out.warning(msg);
						out.throwing(e);
						write(msg, resp, e, "SMcli");
					}
				} else {
					String msg = "Response is NULL";
					out.warning(msg);
					writeAllResp(msg, deviceProps);
				}
			}

		} catch (Exception e) {
			String msg = "Exception occurred either\n" + "\t\tWhen connecting with the given IPAddress\n"
					+ "\t\tWhile getting the response\n" + "\t\tWhile processing the response";
			out.warning(msg);
			out.throwing(e);
			write(msg, resp, e, "SMcli");
		}
		out.info("[LsiRaidDiscovery] LSI or IBM-DS-Fastt series discovery completed successfully :: " + discovered);
		return discovered;

	}// discover()

	@Override
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Writes the message, exception trace and raw output through a SANWriter named by name. It
	 * returns the file path, or "" when anything throws, and sets errorMsg to the support text
	 * that names that output.
	 */
	private String write(String msg, String resp, Exception e, String name) {
		out.info("msg :: " + msg);

		// writing the msg into the file for reference
		SANWriter sw;
		String path = "";
		try {
			sw = new SANWriter(name);
			sw.writeMsgInfoFile(msg);
			sw.writeExceptionTraceIntoFile(e);
			sw.writeOutputIntoFile(resp);
			path = sw.getFilePath();
			String rebStr = "<a href=\"mailto:" + NmsUtil.GetString("opstor.rebrand.support.email") + "\">"
					+ NmsUtil.GetString("opstor.rebrand.support.email") + "</a>";
			String rebStr1 = NmsUtil.GetString("opstor.rebrand.installationfolder");
			String messageTxt = NmsUtil.GetString("opstor.server.discovery.writeresperror2");
			errorMsg = MessageFormat.format(messageTxt, new String[] { rebStr, name, rebStr1 });
		} catch (Exception e1) {
		}

		return path;
	}

	// for individual commands
	private void writeAllResp(String msg, Properties props) {
		// Runs "show storagesubsystem profile;" and "show storagearray profile" and saves them as
		// SMcliOutput1 and SMcliOutput2. The final errorMsg names both files and replaces what the
		// two write calls set.
		String ipAddress = props.getProperty("ipAddress");

		out.info("writeAllResp :: ipAddress :: " + ipAddress);
		// Multiplying by 1000 again is correct here: this path runs only when the response is
		// null, before discover stores the millisecond value, so props still holds seconds.
		int time = (new Integer(props.getProperty("timeout"))).intValue() * 1000;

		List<String> command = new ArrayList<String>();
		command.add("show");
		command.add("storagesubsystem");
		command.add("profile;");
		String resp = SmCliUtil.getResponse(ipAddress, command, time);

		String msg1 = msg + "\n\tOutput for 'show storagesubsystem profile' command";
		String name1 = "SMcliOutput1";
		write(msg1, resp, null, name1);

		command = new ArrayList<String>();
		command.add("show");
		command.add("storagearray");
		command.add("profile");
		resp = SmCliUtil.getResponse(ipAddress, command, time);

		String msg2 = msg + "\n\tOutput for 'show storagearray profile' command";
		String name2 = "SMcliOutput2";
		write(msg2, resp, null, name2);

		String rebStr = "<a href=\"mailto:" + NmsUtil.GetString("opstor.rebrand.support.email") + "\" target=\"_blank\"><b>" + "Support" + "</b></a>";
		String rebStr1 = NmsUtil.GetString("opstor.rebrand.installationfolder");
		String messageTxt = NmsUtil.GetString("opstor.server.discovery.smclierror2");
		errorMsg = MessageFormat.format(messageTxt, new String[] { rebStr, name1, name2, rebStr1 });

	}// writeAllResp()

}// class
