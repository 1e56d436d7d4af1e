/*
 * Turns one Navicli snapshot of a storage array's processors, disks and LUNs into values for each
 * active polled data item, one value per instance, and hands them to StoreData. handlePollData
 * builds a fresh CollectedInfo and walks the items. It picks a category from each item's name and
 * loops over that category's instances. callAppropriateHandler then sends each instance either to
 * expression evaluation (getValuesForEval) or to single-counter handling (handleCounter). Raw
 * readings persist between polls in the static lastValuesTable, so deltas can be computed.
 * collinfo and timeVal are set by handlePollData and read by every helper, so the helpers only
 * work during that call.
 */
package com.me.opstor.performance;

import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.ExpressionParser;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.NavicliInfo;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class EMCClariionPoll {

	public static SANLogger out = new SANLogger(com.me.opstor.performance.EMCClariionPoll.class.getName());
	/**
	 * Recreated at the start of every handlePollData call, so each StoreData receives only the
	 * values gathered in that call.
	 */
	private CollectedInfo collinfo = null;
	/**
	 * Shared by every instance of this class and kept across polls. The outer key is the polled
	 * data key (or key plus ":" plus a variable OID for expressions), the inner key is the
	 * instance, and the value is the last raw reading as a string.
	 */
	static Hashtable lastValuesTable = new Hashtable();
	/**
	 * Current poll time from handlePollData. Deltas are multiplied by 1000 and divided by (timeVal
	 * - last poll time), and $DELTA_TIME is this difference divided by 1000, so times are treated
	 * as milliseconds.
	 */
	long timeVal;

	/**
	 * For each active item, computes a per-instance value from spInfoArr, the disk array or the
	 * LUN map, depending on the item's name. Everything is then stored in one StoreData call at
	 * the end. Items whose names match no category are skipped without a value.
	 */
	public void handlePollData(ManagedObject raidMo, String agent, long time,
			NavicliInfo compNavicliInfo, NavicliInfo.ClariionRaidControllerInfo[] spInfoArr,
			Vector pdatas) {

		out.fine("EMCClariionPoll.handlePollData] Handling the Polled Data ::"+agent);

		timeVal = time;
		collinfo = new CollectedInfo();
		// The agent is lowercased before it is attached to the collected values.
		collinfo.setAgent(agent.toLowerCase());
		collinfo.setTime(timeVal);

		PolledData pd = null;
		MultiplePolledData mpd = null;

		Enumeration en = pdatas.elements();
		while(en.hasMoreElements()) {
			pd = (PolledData)en.nextElement();

			// Each PolledData is copied into a MultiplePolledData with the same id and properties,
			// and that copy is what receives the per-instance values.
			mpd = new MultiplePolledData();
			mpd.setId(pd.getId());
			mpd.setProperties(pd.getProperties());

			out.fine("BEFORE Processing PolledData : "+mpd.getProperties());

			if (!mpd.getActive()) {
				continue;
			}

			String pdName = mpd.getName();

			boolean isExpr = false;
			// Decided once per item, so every instance of this item takes the same path in
			// callAppropriateHandler.
			if(eParser.getIsExpression(mpd.getOid())) {
				isExpr = true;
			}

			out.info("EMCClariionPoll.handlePollData] Sp Info Array Length :"+spInfoArr.length);
			// The category is picked by substring of the name, and the SP test (which also takes the
			// Clariion_Controller names) runs first. A name containing both "SP " and "Disk " is handled as SP.
			if(pdName.indexOf("SP ") != -1 || pdName.indexOf("Clariion_Controller ") != -1) {

				for(int j =0; j<spInfoArr.length; j++) {
					// key - CONTROLLER_<RAID MO name>
					String key = "CONTROLLER_"+raidMo.getName();
					long value = 0l;
					String[] values = null;

					// Each branch fills either value, for a plain OID, or values, for an
					// expression OID. getValuesForEval pairs values with the expression's
					// variables by index, so the order here must match the order
					// getOIDsFromExpression returns. For example, Read Size passes {blocksRead,
					// totalReads}. A name matching no branch leaves value 0 and values null.
					if(pdName.indexOf("Clariion_SP Utilization") != -1) {
						value = spInfoArr[j].utilization;  // % 
					} else if(pdName.indexOf("Clariion_SP Total Bandwidth") != -1) {
						String[] tmpValues = {spInfoArr[j].blocksRead+"", 
								spInfoArr[j].blocksWritten+""};
						values = tmpValues; // KB/sec  
					} else if(pdName.indexOf("Clariion_Controller Throughput") != -1) {
						String[] tmpValues = {spInfoArr[j].totalReads+"", 
								spInfoArr[j].totalWrites+""};
						values = tmpValues; // IO/sec  
					} else if(pdName.indexOf("Clariion_SP Read Bandwidth") != -1) {
						String[] tmpValues = {spInfoArr[j].blocksRead+""};
						values = tmpValues; // KB/sec  
					} else if(pdName.indexOf("Clariion_SP Read Size") != -1) {
						// With no reads, values stays null and callAppropriateHandler records
						// nothing for this instance, and the stored last values are not updated
						// either.
						if(spInfoArr[j].totalReads > 0l) { // Avoid division by zero error.
							String[] tmpValues = {spInfoArr[j].blocksRead+"", 
									spInfoArr[j].totalReads+""};
							values = tmpValues; //  KB/read
						}
					} else if(pdName.indexOf("Clariion_Controller Reads/sec") != -1) {
						String[] tmpValues = {spInfoArr[j].totalReads+""};
						values = tmpValues; // IO/sec  
					} else if(pdName.indexOf("Clariion_SP Write Bandwidth") != -1) {
						String[] tmpValues = {spInfoArr[j].blocksWritten+""};
						values = tmpValues; // KB/sec 
					} else if(pdName.indexOf("Clariion_SP Write Size") != -1) {
						if(spInfoArr[j].totalWrites > 0l) { // Avoid division by zero error.
							String[] tmpValues = {spInfoArr[j].blocksWritten +"", 
									spInfoArr[j].totalWrites +""};
							values = tmpValues; // KB/write
						}
					} else if(pdName.indexOf("Clariion_Controller Writes/sec") != -1) {
						String[] tmpValues = {spInfoArr[j].totalWrites +""};
						values = tmpValues; // IO/sec
					} else if(pdName.indexOf("Clariion_SP Dirty Pages") != -1) {
						value = spInfoArr[j].prctDirtyCachePages;  // %
					} else if(pdName.indexOf("Clariion_SP Bytes Flushed") != -1) {
						String[] tmpValues = {spInfoArr[j].writeCacheBlocksFlushed+""};
						values = tmpValues; // KBytes/sec  
					} else if(pdName.indexOf("Clariion_SP High Water Flush On") != -1) {
						value = spInfoArr[j].highWaterFlushOn;  // %
					} else if(pdName.indexOf("Clariion_SP Idle Flush On") != -1) {
						value = spInfoArr[j].idleFlushOn;  // %
					} else if(pdName.indexOf("Clariion_SP Low Water Flush Off") != -1) {
						value = spInfoArr[j].lowWaterFlushOff;  // %
					} else if(pdName.indexOf("Clariion_SP Flush Ratio") != -1) {
						String[] tmpValues = {spInfoArr[j].writeCacheFlushes+"", 
								spInfoArr[j].totalWrites+""};
						values = tmpValues;  // No units (ratio value) 
					}

					callAppropriateHandler(isExpr, key, mpd, values, value);

				}   // for loop ends here
			} else if(pdName.indexOf("Disk ") != -1) {    
				// key = 'DISK' + __ + 'RAID MO Instance' + __ + 'Disk Identifier'

				for(int j =0; j< compNavicliInfo.clariionDiskInfoArr.length; j++) {
					// Spaces become underscores so the identifier can sit inside the instance key.
					// For example, "A B" gives "DISK_<moID>_A_B".
					String diskIdentifier = compNavicliInfo.clariionDiskInfoArr[j].diskIdentifier.replaceAll(" ", "_");
					// Remove empty space from the given string and replace it with '_'

					String diskMOName ="DISK"+"_"+raidMo.getMoID()+"_"+diskIdentifier;
					long value = 0l;
					String[] values = null;
					if(pdName.indexOf("Clariion_Disk Utilization") != -1) {
						value = compNavicliInfo.clariionDiskInfoArr[j].utilization;  // % 
					} else if(pdName.indexOf("Clariion_Disk Total Bandwidth") != -1) {
						String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].kbytesRead+"", 
								compNavicliInfo.clariionDiskInfoArr[j].kbytesWritten+""};
						values = tmpValues;  // KB/sec 
					} else if(pdName.indexOf("Clariion_Disk Throughput") != -1) {
						String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].readRequests+"", 
								compNavicliInfo.clariionDiskInfoArr[j].writeRequests+""};
						values = tmpValues; // IO/sec  
					} else if(pdName.indexOf("Clariion_Disk Read Bandwidth") != -1) {
						String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].kbytesRead+""};
						values =  tmpValues; // KB/sec
					} else if(pdName.indexOf("Clariion_Disk Read Size") != -1) {
						if(compNavicliInfo.clariionDiskInfoArr[j].readRequests > 0l){ 
							// Avoid division by zero error.
							String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].kbytesRead+"", 
									compNavicliInfo.clariionDiskInfoArr[j].readRequests+""};
							values = tmpValues; // KB/read
						}
					} else if(pdName.indexOf("Clariion_Disk Reads/sec") != -1) {
						String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].readRequests+""};
						values = tmpValues; // IO/sec  
					} else if(pdName.indexOf("Clariion_Disk Write Bandwidth") != -1) {
						String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].kbytesWritten+""};
						values = tmpValues; // KB/sec 
					} else if(pdName.indexOf("Clariion_Disk Write Size") != -1) {
						if(compNavicliInfo.clariionDiskInfoArr[j].writeRequests > 0l) { 
							// Avoid division by zero error.
							String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].kbytesWritten +"", 
									compNavicliInfo.clariionDiskInfoArr[j].writeRequests +""};
							values = tmpValues; // KB/write
						}
					} else if(pdName.indexOf("Clariion_Disk Writes/sec") != -1) {
						String[] tmpValues = {compNavicliInfo.clariionDiskInfoArr[j].writeRequests+""};
						values  = tmpValues; // IO/sec
					} else if(pdName.indexOf("Clariion_Disk Service Time") != -1) {
						value  = compNavicliInfo.clariionDiskInfoArr[j].serviceTime; // in ms
					}

					callAppropriateHandler(isExpr, diskMOName, mpd, values, value);
				}
			} else if(pdName.indexOf("LUN ") != -1) { 
				// key = 'LUN Number'

				for (Map.Entry<String,NavicliInfo.ClariionRaidLunInfo> lunInfo : compNavicliInfo.clariionRaidLunInfoMap.entrySet()) {

					// The map keys are not used. The instance key is the LUN's own lunNumber
					// field.
					String key = lunInfo.getValue().lunNumber;

					long value = 0l;
					String[] values = null;
					if(pdName.indexOf("Clariion_LUN Utilization") != -1) {
						value = lunInfo.getValue().utilization;  // % 
					} else if(pdName.indexOf("Clariion_LUN Total Bandwidth") != -1) {
						String[] tmpValues = {lunInfo.getValue().blocksRead+"", lunInfo.getValue().blocksWritten+""};
						values = tmpValues; // KB/sec 
					} else if(pdName.indexOf("Clariion_LUN Total Throughput") != -1) {
						String[] tmpValues = {lunInfo.getValue().readRequests+"", lunInfo.getValue().writeRequests+""};
						values = tmpValues; // IO/sec 
					} else if(pdName.indexOf("Clariion_LUN Read Bandwidth") != -1) {
						String[] tmpValues = {lunInfo.getValue().blocksRead+""};
						values = tmpValues; // KB/sec
					} else if(pdName.indexOf("Clariion_LUN Read Size") != -1) {
						if(lunInfo.getValue().readRequests > 0){ 
							// Avoid division by zero error.
							String[] tmpValues = {lunInfo.getValue().blocksRead+"", lunInfo.getValue().readRequests+""};
							values = tmpValues;  // KB/read
						}
					} else if(pdName.indexOf("Clariion_LUN Read Throughput") != -1) {
						String[] tmpValues = {lunInfo.getValue().readRequests+""};
						values = tmpValues;  // IO/sec
					} else if(pdName.indexOf("Clariion_LUN Write Bandwidth") != -1) {
						String[] tmpValues = {lunInfo.getValue().blocksWritten+""};
						values = tmpValues;  // KB/sec
					} else if(pdName.indexOf("Clariion_LUN Write Size") != -1) {
						if(lunInfo.getValue().writeRequests > 0) { 
							// Avoid division by zero error.
							String[] tmpValues = {lunInfo.getValue().blocksWritten+"", lunInfo.getValue().writeRequests+""};
							values = tmpValues; // KB/write
						}
					} else if(pdName.indexOf("Clariion_LUN Write Throughput") != -1) {
						String[] tmpValues = {lunInfo.getValue().writeRequests+""};
						values = tmpValues; // IO/sec
					} else if(pdName.indexOf("Clariion_LUN Write Cache Hits") != -1) {
						String[] tmpValues = {lunInfo.getValue().writeCacheHits+""};
						values = tmpValues; // write cache hits/sec  
					} else if(pdName.indexOf("Clariion_LUN Forced Flushes") != -1) {
						// Forced Flushes is the only LUN metric passed as a single value rather
						// than as an array.
						value = lunInfo.getValue().forcedFlushes;
					} else if(pdName.indexOf("Clariion_LUN Write Cache Hit Ratio") != -1) {
						String[] tmpValues = {lunInfo.getValue().writeCacheHits +"", 
								lunInfo.getValue().writeRequests +""};
						values = tmpValues; // Write cache hits/write
					} else if(pdName.indexOf("Clariion_LUN Read Cache Hit Ratio") != -1) {
						String[] tmpValues = {lunInfo.getValue().readCacheHits+"", lunInfo.getValue().readRequests+""};
						values = tmpValues; // Read cache hits/read 
					}

					callAppropriateHandler(isExpr, key, mpd, values, value);

				}  // for loop ends here  
			}
		} // While Ends Here

		// Runs once, after every item and instance has been added to collinfo.
		new StoreData(collinfo);
	}

	/**
	 * Routes one instance of one item. For an expression, a null values array means this instance
	 * is skipped entirely, and no last value is stored. A non-expression item always goes to
	 * handleCounter, which receives 0 when no branch set value.
	 */
	public void callAppropriateHandler(boolean isExpr, String key, MultiplePolledData mpd, String[] values, long value) {
		out.fine("Key : "+ key +"Name :"+mpd.getName());


		if(isExpr) {
			// Expression OID - one value per variable of the expression
			if(values != null) {
				out.fine("Value(s) : ");

				for(int i =0; i< values.length; i++) {
					out.fine(values[i]);
				}

				getValuesForEval(key, mpd, values);
			}
		} else {
			// single Value
			out.fine("Value : ");
			handleCounter(value, key, mpd);
		}	
	}




	
	private ExpressionParser eParser = new ExpressionParser();
	private String[] evalOids;
	private String postfix ="";


	/* Leaf Level Logic :
	 * Gets the oids from the OidExpr and substitutes their current values (or their deltas from the previous poll)
	 * for the vars in the postfix expression, which is then evaluated and the result is stored */

	public void getValuesForEval(String instance, MultiplePolledData pd,String[] currValues){		

		long counter,diff;
		String currValue;
		boolean flag = false;
		// The postfix form and the variable list are rebuilt from the OID expression on every
		// call.
		postfix = eParser.convert_toPostFix(pd.getOid());
		String prevValue = null;

		// The parser's variable table is reused: entries are overwritten here and handed back
		// through setVariablesHash before evaluation.
		Hashtable hash = eParser.getVariablesHash();
		evalOids = eParser.getOIDsFromExpression(pd.getOid());				
		for (int k = 0; k< evalOids.length; k++)
		{				
			// currValues must have at least as many entries as the expression has variables, or
			// this index goes out of bounds.
			currValue = currValues[k];
			// Each variable keeps its own history per instance, under the key pd key + ":" +
			// variable OID, and today's reading is stored even on the first poll.
			prevValue = handleAndUpdateLastVal(pd.getKey()+":"+evalOids[k],currValue,instance);
			counter = 0;
			diff = 0;
			if(prevValue != null){
				out.fine("currValue= "+currValue+" prevValue = "+prevValue+"Identifier = "+evalOids[k]+"Inst = "+instance);
				counter = Long.parseLong(prevValue);
				diff = findCounterDiff(Long.parseLong(currValue), counter, pd, evalOids[k], instance);
			}
			// saveAbsolutes substitutes the raw reading. Otherwise the delta from the previous
			// poll is used, and a missing previous reading sets flag, which skips evaluation this
			// time. The next poll then has deltas to use.
			if (pd.getSaveAbsolutes())
			{
				hash.put(evalOids[k],currValue);
			}
			else
			{
				if (prevValue == null)
				{
					flag = true;			
				}
				else
				{
					hash.put(evalOids[k],String.valueOf(diff));
				}
			}				
		}
		//if the variable contains $POLL_PERIOD then it just replaces with the poll period
		if(hash.containsKey("$POLL_PERIOD")) {
			int pollperiod = pd.getPeriod();
			hash.put("$POLL_PERIOD",String.valueOf(pollperiod));

		}
		if(hash.containsKey("$DELTA_TIME"))
		{
			long prevtime = pd.getLastTimeValue();
			long currenttime = timeVal;
			// Converts the gap since the item's last poll to seconds. For example, 1000000 ms to
			// 1300000 ms gives 300.
			long deltatime = (currenttime - prevtime)/1000;
			hash.put("$DELTA_TIME", String.valueOf(deltatime));
		}

		//setting the updated hash in ExpressionParser
		out.fine(" Expr hash = "+hash);
		eParser.setVariablesHash(hash);

		// The variable table is still updated before this early return on a first poll.
		if (flag) { return; }
		out.fine(" Expr postfix = "+postfix);
		BigInteger bg = eParser.evaluateExpr(postfix);
		out.fine(" Expr Res = "+bg);
		if(bg != null) {
			long val = bg.longValue();
			// A null result from evaluateExpr records nothing and only logs a warning.
			collinfo.setValue(pd, val ,instance);
			out.fine("Value obtained during data collection for the ExpressionOID "+pd.getOid()+" for the instance "+instance+" is :"+val);
		}
		else {
			out.warning("Value obtained during data collection for the ExpressionOID "+pd.getOid()+" for the instance "+instance+" is Invalid");
		}
	}


	/**
	 * Records one plain value for an instance. saveAbsolutes stores the raw value, or its
	 * per-second rate when timeAvg is set. Otherwise the wrap-aware delta from findCounterDiff is
	 * stored, optionally as a rate. Whenever a previous reading is needed and missing, the item is
	 * added without a value.
	 */
	private void handleCounter(long val, String instance, MultiplePolledData mulpd) {

		long diff = 0;
		long templong = 0;

		String key = mulpd.getKey();

		// The current value is stored before any check, so the first poll still primes the history
		// for the next one.
		String lastVal = handleAndUpdateLastVal(key, String.valueOf(val), instance);
		templong = 0;
		long lastTime = mulpd.getLastTimeValue();	
		long lastcounter = 0;
		if(lastVal != null)
		{
			lastcounter = Long.parseLong(lastVal);
			diff = findCounterDiff(val,lastcounter, mulpd,mulpd.getOid(),instance);
		}

		if(mulpd.getSaveAbsolutes()) {
			if(mulpd.getTimeAvg()) {
				// On the first poll there is nothing to subtract, so the item is only registered
				// with addPolledData.
				if(lastVal == null) {
					collinfo.addPolledData(mulpd);
					return;
				}
				// Rate example: last 1000, now 4000, 60000 ms between polls gives 3000*1000/60000
				// = 50 per second.
				templong = val - Long.parseLong(lastVal);
				templong = templong * 1000;
				templong = templong / (timeVal - lastTime);
				collinfo.setValue(mulpd, templong ,instance);				
				return;
			}
			collinfo.setValue(mulpd, val ,instance);
			return;
		}

		
		if(lastVal == null) {
			collinfo.addPolledData(mulpd);
			return;
		}
		if(mulpd.getTimeAvg()) {
			// Delta scaled to per second. For example, a delta of 600 over a 120000 ms gap gives
			// 5.
			diff = diff * 1000;
			diff = diff / (timeVal - lastTime);
		}
		collinfo.setValue(mulpd, diff ,instance);
	}


	/**
	 * Returns currentValue - lastValue, treating a drop as a wrap of a 32-bit unsigned counter and
	 * noting the reset in collinfo. The result is kept within 0..4294967295.
	 */
	private long findCounterDiff(long currentValue, long lastValue, MultiplePolledData mpd, String key, String instance)
	{
		long diff = currentValue - lastValue;
		String msg;

		if(diff < 0)
		{
			// Several resets for the same item in one poll are joined into one message, separated
			// by " , ".
			msg = collinfo.getInfoMessage(mpd.getKey());
			if (msg != null)
			{
				collinfo.setInfoMessage(mpd,msg + " , " + key + instance);
			}
			else
			{
				collinfo.setInfoMessage(mpd,"Counter is reset for " + key + instance);
			}

			// Wrap example: last 4294967290, now 5 gives 5 + 4294967295 - 4294967290 + 1 = 11.
			diff = currentValue + (4294967295L) - lastValue + 1;
		}

		// Any delta still outside the 32-bit range becomes 0. For example, last 0 and now
		// 5000000000 gives 0.
		if( (diff < 0) || (diff > 4294967295L)) {
			diff = 0;
		}
		return diff;
	}
	

	private long negatelastBit = 9223372036854775807L;

	private void handleCounter64(BigInteger bg, String instance, MultiplePolledData mulpd) {
		String key = mulpd.getKey();
		long templong = bg.longValue();
		String lastVal = handleAndUpdateLastVal(key, Long.toString(templong), instance);
		long diff = 0;
		long lastTime = mulpd.getLastTimeValue();	
		long lastcounter = 0;
		if(lastVal != null) {
			lastcounter = Long.parseLong(lastVal);
			BigInteger lbg = getLastVal(lastcounter);
			diff = findCounter64Diff(bg,lbg, mulpd,mulpd.getOid(),instance);
			out.fine("bg ="+bg+" lbg= "+lbg+"Oid ="+mulpd.getOid());
		}
		if(mulpd.getSaveAbsolutes()) {
			if(mulpd.getTimeAvg()) {
				if(lastVal == null) {
					collinfo.addPolledData(mulpd);
					return;
				}
				templong = templong - Long.parseLong(lastVal);
				templong = templong * 1000;
				templong = templong / (timeVal - lastTime);
			}
			collinfo.setValue(mulpd, templong ,instance);
			return;
		}

		
		if(lastVal == null) {
			collinfo.addPolledData(mulpd);
			return;
		}
		if(mulpd.getTimeAvg()) {
			diff = diff * 1000;
			diff = diff / (timeVal - lastTime);
		}

		collinfo.setValue(mulpd, diff ,instance);
	}	

	private BigInteger getLastVal(long lastVal)
	{
		BigInteger bg;
		if(lastVal >=0) {
			bg = BigInteger.valueOf(lastVal);
		}
		else
		{
			lastVal = lastVal & negatelastBit; //setting the sign bit of the negative value to 0 so that bg will be positive
			BigInteger bg1 = BigInteger.valueOf(lastVal);
			BigInteger bg2 = BigInteger.valueOf(1).shiftLeft(63);
			bg = bg1.or(bg2);	//turning on bit 63 using OR
		} 
		return bg;
	}


	private BigInteger getMax()
	{
		long bit = Long.MAX_VALUE;
		BigInteger bg1 = BigInteger.valueOf(bit);
		BigInteger bg2 = BigInteger.valueOf(1).shiftLeft(63);
		return bg1.or(bg2);
	}


	/**
	 * Stores val as the latest reading for this key and instance, and returns the reading it
	 * replaced, or null if there was none.
	 */
	private String handleAndUpdateLastVal(String key, String val, String instance)
	{
		Hashtable lastValue = null;
		lastValue = (Hashtable)lastValuesTable.get(key);
		if(lastValue == null) {
			lastValue = new Hashtable();
		}
		Object lastVal = lastValue.get(instance);
		lastValue.put(instance, val);
		// Putting the inner table back is needed when it was just created, and is harmless when it
		// already existed.
		lastValuesTable.put(key, lastValue);
		return (String)lastVal;
	}


	private long findCounter64Diff(BigInteger Value, BigInteger bg, MultiplePolledData mpd, String key, String instance)
	{
		BigInteger diff = Value.subtract(bg);
		String msg;
		if(diff.compareTo(new BigInteger("0")) < 0)
		{
			msg = collinfo.getInfoMessage(mpd.getKey());
			if (msg != null)
			{
				collinfo.setInfoMessage(mpd,msg + " , " + key + instance);
			}
			else
			{
				collinfo.setInfoMessage(mpd,"Counter is reset for " + key + instance);
			}

			diff = Value.add(getMax()).subtract(bg);

		}

		return diff.longValue();
	}
}
