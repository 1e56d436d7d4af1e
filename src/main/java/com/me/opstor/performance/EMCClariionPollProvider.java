/*
 * Polls Clariion / VNX block arrays through navicli, one array at a time. collectData groups the
 * polled data by agent, keeping the order in which agents first appear. For each agent it builds
 * the command from the device's commandpart template and its decoded CLI username and password,
 * then runs getall. A response that passes the validity check is parsed into a NavicliInfo, and
 * the shared EMCClariionPoll turns it into stored values. A failure on one agent is logged, and
 * the loop moves on to the next.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.NavicliInfo;
import com.me.opstor.utils.NavicliUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The poll engine's protocol for Clariion / VNX block arrays: for each array (agent) of the polled
 * data, runs navicli getall with the array's command template and CLI credential, and hands the
 * parsed data to EMCClariionPoll, which stores the monitors' values.
 */
public class EMCClariionPollProvider implements ProtocolProvider {

	static SANLogger out = new SANLogger(EMCClariionPollProvider.class.getName());
	/**
	 * One instance serves every agent of every collectData call.
	 */
	private final EMCClariionPoll poll = new EMCClariionPoll();

	@Override
	public void collectData(Vector pdatas) {
		Map<String, Vector> agents = new LinkedHashMap<String, Vector>();
		for (Object pd : pdatas) {
			// Each agent gets one Vector holding all its polled data, so the device is queried
			// once however many monitors it has.
			agents.computeIfAbsent(((PolledData) pd).getAgent(), agent -> new Vector()).add(pd);
		}
		for (Map.Entry<String, Vector> agent : agents.entrySet()) {
			try {
				ManagedObject raidMo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(agent.getKey());
				Properties credential = CredentialsUtil.getInstance().getOpStorCLIDeviceCredentials(raidMo.getMoID());
				String username = Coding.convertFromBase(credential.getProperty("username"));
				String password = Coding.convertFromBase(credential.getProperty("password"));
				List<String> commandList = new ArrayList<String>();
				// Each space-separated word of the template becomes one argument, with the
				// placeholders filled in within that word. For example, a six-word template gives
				// six arguments, and getall is then added as the seventh.
				for (String part : Arrays.asList(raidMo.getUserProperty("commandpart").split(" "))) {
					commandList.add(part.replace("$USERNAME", username).replace("$PASSWORD", password));
				}
				commandList.add("getall");
				// The timeout is 15000 when the credential sets none.
				int timeout = Integer.parseInt(credential.getProperty("timeout", "15000"));
				String resp = NavicliUtil.getLocalInfo(commandList, timeout);
				// An invalid response skips this agent without a log entry, and handlePollData is
				// not called for its monitors.
				if (!NavicliUtil.isValidGetAllResponse(commandList, timeout, resp)) {
					continue;
				}
				NavicliInfo info = new NavicliInfo();
				info.parseGetAllResponse(resp);
				info.parseAllEntityInformation();
				poll.handlePollData(raidMo, agent.getKey(), System.currentTimeMillis(), info,
						new NavicliInfo.ClariionRaidControllerInfo[] { info.clariionRaidControllerInfo }, agent.getValue());
			} catch (Exception e) {
				out.warning("[EMCClariionPollProvider] Polling " + agent.getKey() + " failed: " + e.getMessage());
				out.throwing(e);
			}
		}
	}
}
