/*
 * Builds the data behind storage summary reports: port counts per switch, disk status tallies in
 * three shapes, and today's average disk read and write rates. The switch summary reads switch
 * rows from SANDBUtil, picks a port table per switch from its topology model id, and sorts each
 * port by admin and operational status. The three disk methods each fetch one status map from the
 * DAO and match every non-blank value, ignoring case, against the online, offline and spare word
 * lists in the shared static diskConfig, in that order, counting a value at most once. The rate
 * methods pick source tables by server role, join one aggregate sub-query per table with UNION
 * ALL, run it and average the rows through meanOfUnionRows. Each rate method then hands its
 * request id to RequestIdCleanUpTask.
 */
package com.me.opstor.integration.helper.report;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportsArchiver;
import com.adventnet.me.opmanager.server.reports.ReportsArchiverHandler;
import com.adventnet.me.opmanager.server.util.OpManagerChartUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.manageengine.opmanager.server.advancedreports.RequestIdCleanUpTask;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.OpStorModelManager;
import com.me.opstor.integration.dao.report.SummaryReportDao;
import com.me.opstor.integration.dao.report.SummaryReportDaoImpl;
import com.me.opstor.utils.SANDBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SummaryReportHelperImpl implements SummaryReportHelper
{
	/**
	 * Every DAO call in this class goes through this one instance, created along with the helper.
	 */
	private SummaryReportDao summaryReportDao = new SummaryReportDaoImpl();
	private static SANLogger out = new SANLogger(SummaryReportHelperImpl.class.getName());
	
	/**
	 * Comma-separated status words, split on each call. Lists are checked online first, so
	 * "unbound", which sits in both the offline and spare lists, is always counted as offline. A
	 * value that is in no list is counted nowhere. The words contain no digits, so a numeric value
	 * such as the totalDisks entry never matches any list.
	 */
	private static Properties diskConfig = new Properties();
	static{
		diskConfig.put("online", "online,ok,working,available,enabled,active,bound");
		diskConfig.put("offline", "error,offline,unbound,inactive,scrubbing in progress");
		diskConfig.put("spare", "spare,hot spare ready,unbound");
	}
	
	/**
	 * Returns one positional row per switch that SANDBUtil gives for the user. Each switch map
	 * must carry numeric deviceID and NO_OF_PORTS values. Long.valueOf and Integer.valueOf throw
	 * on null or non-numeric text, and that ends the whole summary, not just the one switch.
	 */
	@Override
	public List<List> getSwitchSummary(String userName)
    {
		List<List> switchSummaryList = new ArrayList<List>();
		List<Map<String,String>> switchList = SANDBUtil.getAllFCSwitchDetails(userName);
		for (Map<String,String> switchMap : switchList)
		{
			int operationalPortCount = 0;
		    int problematicPortCount = 0;
		    int unusedPortCount = 0;
		    int connectedPortCount = 0;
		    int totalPortCount = 0;
			
			String switchName = switchMap.get("name");
			out.info("SummaryReportHelperImpl.getSwitchSummary] Switch Name :"+switchName);
			
			String switchDisplayName = "";
			
			switchDisplayName = switchMap.get("displayName");
			
			long switchDeviceId = Long.valueOf(switchMap.get("deviceID"));
			
			//get no. of ports
			totalPortCount = Integer.valueOf(switchMap.get("NO_OF_PORTS"));
							
			// The connected count is read from the DAO separately and is not derived from the port
			// loop below.
			connectedPortCount = summaryReportDao.getConnectedPort(switchDeviceId);
			
			// The port table depends on the switch vendor, so it must be resolved before the port
			// details are read from it.
			String switchPortTable = getSwitchPortTableName(switchName);
			
			List<Map<String, String>> portList = summaryReportDao.getSwitchPortDetails(switchDeviceId,switchPortTable);
			
			for (Map<String, String> portProps : portList)
			{
				String adminStatus = portProps.get("ADMIN_STATUS");
				String operStatus = portProps.get("OPER_STATUS");
				
				// ADMIN_STATUS is compared exactly, so "Online" counts as not online. Both status
				// values must be non-null here, because equals is called on them.
				if (adminStatus.equals("ONLINE"))
				{
					// Example: admin "ONLINE" with oper "Warning" counts as operational, with oper
					// "UNUSED" counts as unused, and with oper "FAULTY" counts as problematic.
					// Admin "OFFLINE" counts as unused whatever the oper status is. The oper match
					// here ignores case, but the UNUSED check below does not.
					if (operStatus.equalsIgnoreCase("READY")||operStatus.equalsIgnoreCase("WARNING")||operStatus.equalsIgnoreCase("INITIALIZING") ||
							operStatus.equalsIgnoreCase("TESTING")||operStatus.equalsIgnoreCase("NOT PARTICIPATING")||operStatus.equalsIgnoreCase("ONLINE")) 
					{
						
						operationalPortCount++;
					}
					else if (operStatus.equals("UNUSED"))
					{
						unusedPortCount++;
					}
					else
					{
						problematicPortCount++;
					}					
				}
				else
				{
					unusedPortCount++;
				}
			
			}
			
			// Row positions are fixed: name, display name, total ports, operational, unused,
			// problematic, connected. Total comes from NO_OF_PORTS, while the three status counts
			// come only from the rows in the port table, so the counts need not add up to the
			// total.
			List list = new ArrayList();
			list.add(switchName);
			list.add(switchDisplayName);
			list.add(totalPortCount);
		    list.add(operationalPortCount);
		    list.add(unusedPortCount);
		    list.add(problematicPortCount);
		    list.add(connectedPortCount);
		    
		    switchSummaryList.add(list);
		}
		out.info("SummaryReportHelperImpl.getSwitchSummary] Switch Summary List :"+switchSummaryList);
		
		return switchSummaryList;
    }
	/**
	 * Falls back to FcFaSwitchPort when the model id is absent or is neither Brocade nor Cisco.
	 * Any exception in the lookup also leaves the fallback, including a null ManagedObject, which
	 * throws when getUserProperty is called on it.
	 */
	private String getSwitchPortTableName(String name)
	{
		out.info("SummaryReportHelperImpl.getSwitchPortTableName] Name :"+name);
		String vendorswitchPort = "FcFaSwitchPort";
		try
		{
			
				TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
								
				ManagedObject mObj = topoApi.getByName(name);
				
				String modelId = mObj.getUserProperty("modelId");
				if(modelId!=null)	
				{
					if(modelId.equals(OpStorModelManager.BROCADE_FC_SWITCH))
					{
						vendorswitchPort ="BrocadeSwitchPort";
					}
					else if(modelId.equals(OpStorModelManager.CISCO_FC_SWITCH))
					{
						vendorswitchPort ="CiscoSwitchPort";
					}
				}
		}
		catch(Exception e)
		{
			out.warning("SummaryReportHelperImpl.getSwitchPortTableName] Exception while fetching the port table name ");
			out.throwing(e);

		}
		return vendorswitchPort;
	}
	
	/**
	 * Returns [label, count] pairs in LinkedHashMap insertion order: online, offline, spare. When
	 * the DAO gives no map, the labels are capitalised ("Online", "Offline", "Spare"), so callers
	 * that compare labels see a different case in that branch.
	 */
	@Override
	public List<Object[]> getDiskCountBySeverity(String userName)
	{
	    Map<String, Integer> prop = new LinkedHashMap<String, Integer>();
	    List<Object[]> dataList = new ArrayList<Object[]>();
	    
	  //generate disk severity count
	    int onlineCount = 0;
	    int offlineCount = 0;
	    int spareCount = 0;
	    Map<String, Object> diskStatusMap = summaryReportDao.getDiskStatusInfo(userName);
	    
	    String onlinePropArr[] = diskConfig.getProperty("online").split(",");
	    String offlinePropArr[] = diskConfig.getProperty("offline").split(",");
	    String sparePropArr[] = diskConfig.getProperty("spare").split(",");
	            
	    if(diskStatusMap != null){
	        // The labelled continue skips the later lists once a value has matched, which is what
	        // keeps each disk in at most one count.
	        out1 : for(Map.Entry<String, Object> diskMapEntry:diskStatusMap.entrySet())
	        {
	        	// Null or blank status values are skipped, so the three counts can add up to fewer
	        	// than the disks the DAO reported.
	        	if(diskMapEntry.getValue()!=null && diskMapEntry.getValue().toString().trim().length()>0){
	        		
	        		for(String onlineMatch:onlinePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(onlineMatch)){
	        				onlineCount++;
	        				continue out1;
	        			}
	        		}
	        		
	        		for(String offlineMatch:offlinePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(offlineMatch)){
	        				offlineCount++;
	        				continue out1;
	        			}
	        		}
	        		
	        		// Here break has the same effect as continue out1, because spare is the last
	        		// list.
	        		for(String spareMatch:sparePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(spareMatch)){
	        				spareCount++;
	        				break;
	        			}
	        		}
	        			        		
	        	}
	        }
	        prop.put("online", onlineCount);
            prop.put("offline", offlineCount);
            prop.put("spare", spareCount);
	    }
	    else
	    {
	    	prop.put("Online", 0);
	        prop.put("Offline", 0);
	        prop.put("Spare", 0);
	    }
	    
	    // Turns each map entry into a two-element Object array, keeping the insertion order set
	    // above.
	    Iterator<String> itrList = prop.keySet().iterator();
	    while (itrList.hasNext()) 
	    {
	        String sev = itrList.next();
	        Object arr[] = {sev,prop.get(sev)};
	        dataList.add(arr);
	    }
	    
	    return dataList;
	}
	/**
	 * Returns a positional list [total, online, offline, spare]. The list is empty when the DAO
	 * gives no map or when totalDisks is 0.
	 */
	@Override
	public List getDiskSummaryList(String userName)
	{
		Map<String,Object> diskStatusMap = summaryReportDao.getDiskStatusInfo( userName);
		out.info("SummaryReportHelperImpl.getDiskSummaryList] Disk status map :"+diskStatusMap);
		List diskStatusCount = new ArrayList();
		//generate disk severity count
	    int onlineCount = 0;
	    int offlineCount = 0;
	    int spareCount = 0;
	    String onlinePropArr[] = diskConfig.getProperty("online").split(",");
	    String offlinePropArr[] = diskConfig.getProperty("offline").split(",");
	    String sparePropArr[] = diskConfig.getProperty("spare").split(",");
	    
	    if (diskStatusMap != null) 
	    {
	        out1 : for(Map.Entry<String, Object> diskMapEntry:diskStatusMap.entrySet())
	        {
	        	if(diskMapEntry.getValue()!=null && diskMapEntry.getValue().toString().trim().length()>0){
	        		
	        		for(String onlineMatch:onlinePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(onlineMatch)){
	        				onlineCount++;
	        				continue out1;
	        			}
	        		}
	        		
	        		for(String offlineMatch:offlinePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(offlineMatch)){
	        				offlineCount++;
	        				continue out1;
	        			}
	        		}
	        		
	        		for(String spareMatch:sparePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(spareMatch)){
	        				spareCount++;
	        				break;
	        			}
	        		}
	        			        		
	        	}
	        }
	    	
	        // String.valueOf turns a missing totalDisks into "null", which parseInt rejects with
	        // NumberFormatException. The map must therefore always carry a numeric totalDisks.
	        int totDisks = Integer.parseInt(String.valueOf(diskStatusMap.get("totalDisks")));
	        // Example: totalDisks 0 with two online matches still gives an empty list, so callers
	        // cannot tell this case from a missing map.
	        if(totDisks != 0)
	        {
	        	diskStatusCount.add(totDisks);
		    	diskStatusCount.add(onlineCount);
		    	diskStatusCount.add(offlineCount);
		    	diskStatusCount.add(spareCount);
	        }
	    }
	    else
	    {
	    	out.warning("SummaryReportHelperImpl.getDiskSummaryList] No disk entries found from database");
	    }
	    return diskStatusCount;
	}
	/**
	 * Returns a map keyed online, offline, spare and totalDisks. Unlike the list variant, it fills
	 * the map even when totalDisks is 0, and it returns an empty map only when the DAO gives none.
	 */
	@Override
	public Map<String, Integer> getDiskSummaryListForOverview(String userName)
	{
		Map<String,Object> diskStatusMap = summaryReportDao.getDiskStatusInfo( userName);
		out.info("SummaryReportHelperImpl.getDiskSummaryList] Disk status map :"+diskStatusMap);
		Map<String, Integer> diskStatusCount = new HashMap<String, Integer>();
		//generate disk severity count
	    int onlineCount = 0;
	    int offlineCount = 0;
	    int spareCount = 0;
	    String onlinePropArr[] = diskConfig.getProperty("online").split(",");
	    String offlinePropArr[] = diskConfig.getProperty("offline").split(",");
	    String sparePropArr[] = diskConfig.getProperty("spare").split(",");
	    
	    if (diskStatusMap != null) 
	    {
	        out1 : for(Map.Entry<String, Object> diskMapEntry:diskStatusMap.entrySet())
	        {
	        	if(diskMapEntry.getValue()!=null && diskMapEntry.getValue().toString().trim().length()>0){
	        		
	        		for(String onlineMatch:onlinePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(onlineMatch)){
	        				onlineCount++;
	        				continue out1;
	        			}
	        		}
	        		
	        		for(String offlineMatch:offlinePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(offlineMatch)){
	        				offlineCount++;
	        				continue out1;
	        			}
	        		}
	        		
	        		for(String spareMatch:sparePropArr){
	        			if(diskMapEntry.getValue().toString().equalsIgnoreCase(spareMatch)){
	        				spareCount++;
	        				break;
	        			}
	        		}
	        			        		
	        	}
	        }


                diskStatusCount.put("online", onlineCount);
                diskStatusCount.put("offline", offlineCount);
                diskStatusCount.put("spare", spareCount);
                // The same parse rule applies: a missing or non-numeric totalDisks throws after
                // the three counts are already in the map.
                int totDisks = Integer.parseInt(String.valueOf(diskStatusMap.get("totalDisks")));
                diskStatusCount.put("totalDisks",totDisks);

            }
	    else
	    {
	    	out.warning("SummaryReportHelperImpl.getDiskSummaryList] No disk entries found from database");
	    }
	    return diskStatusCount;
	}

    /**
     * Averages today's "Disk Reads/sec" values across storage devices and returns the mean as
     * text. A failed query and an empty result both give "0", so callers cannot tell them apart.
     */
    @Override
    public String getDiskReadRate() throws Exception
    {     
        StringBuffer finalQueryBuffer = new StringBuffer();
        String finalQuery = null;
        String pollName = "Disk Reads/sec";
        List<String> tableList = new ArrayList<String>();
        boolean isStandardTable = true;
        long requestId = -1L;
        long requestIdForCleanup = -1L;
        
        // The start and end times are used only in the archiver branch below.
        Properties timeForGraph = OpManagerChartUtil.getInstance().getTimeForGraph("Today");
        long startTime = Long.parseLong(timeForGraph.getProperty("startTime"));
        long endTime = Long.parseLong(timeForGraph.getProperty("endTime"));
        // When the role is not 1, raw table names come from ReportUtil with any "%" stripped from
        // the stats names first. In role 1, the archiver picks the STATSDATA tables for today's
        // window, filtered by a poll name ending in pollName.
        if (NmsUtil.getServerRole() != 1) 
        {
            List<String> statsTables = ReportUtil.getInstance().getStatsTables(pollName);
            for(String stats : statsTables)
            {
                stats = stats.replace("%", "");
                tableList.add(ReportUtil.getInstance().getRawTableName(stats)); // No i18n
            }
        } 
        else 
        {
            ReportParams reportParams = new ReportParams();
            reportParams.initializeTimeObject();
            reportParams.time.startTime = startTime;
            reportParams.time.endTime = endTime;
            reportParams.isTimeStampReport = true;
            reportParams.setInstanceBased(true);
            List<String> archiverCriteria = new ArrayList<>();
            archiverCriteria.add("PD.NAME like ?"); // No I18N
            reportParams.setArchiverCriteria(archiverCriteria);
            reportParams.setArchiverPSValues(Collections.singletonList("%" + pollName)); // No I18N
            reportParams.setArchiverPSTypes(Collections.singletonList(TopoDBUtil.STRING));
            
            ReportsArchiver archiver = ReportsArchiverHandler.getInstance().getReportsArchiver(reportParams);
            Map<String, List<String>> tablesMap = archiver.getTables("STATSDATA",null,null,false);
            // The cleanup id stays -1 in the non-archiver branch, and that value is still
            // submitted for cleanup.
            requestIdForCleanup = archiver.requestId;
            tableList = tablesMap.get("STATSDATA");
            // Non-standard archive tables can hold rows from several requests, so each sub-query
            // then adds a filter on this request's REQUESTID.
            isStandardTable = archiver.isStandardArchiveTablePerType("STATSDATA");
            requestId = archiver.requestId;
        }    
        if (tableList!=null && !tableList.isEmpty()) 
        {
            StringBuffer selectQueryBuffer = new StringBuffer("");
            boolean isFirstTable = true;
            for (String table : tableList) 
            {
                // each table contributes its own sub-query to the union
                selectQueryBuffer.setLength(0);
                if (!isFirstTable) 
                {
                    // UNION ALL keeps identical rows, so each table contributes its own (count,
                    // sum) row, and all of those rows are added up below.
                    finalQueryBuffer.append(" union all ");
                }
                // The inner query averages VAL per INSTANCE over rows at or after the poll's
                // LASTTIMEVALUE, for RAID, TapeLibrary and FCSwitch devices only. The outer query
                // gives (number of instances, sum of their averages). Example: table A has
                // instance averages 10 and 20, giving (2, 30). Table B has one instance at 40,
                // giving (1, 40). The final mean is 70 / 3, about 23.33.
                selectQueryBuffer.append("SELECT COUNT(*),SUM(AVG) FROM (SELECT AVG").append("(").//No i18n
                append(table).append(".VAL) AS ").append("AVG").append(",").append(table).append(".INSTANCE FROM "). //No i18n
                append(table).append(" INNER JOIN ").append("PolledData") .//No i18n
                append(" ON " ).append(table).append(".POLLID=PolledData.ID").//No i18n
                append(" INNER JOIN OpManagerObject ON OpManagerObject.NAME=PolledData.AGENT AND OpManagerObject.CATEGORY in ('RAID','TapeLibrary','FCSwitch') ").//No i18n
                append(" WHERE ").append(table).append(".TTIME>=PolledData.LASTTIMEVALUE and PolledData.NAME like '%").append(pollName). // No i18n
                append("'"); // No i18n
                if (!isStandardTable) 
                {
                    selectQueryBuffer.append(" AND " ).append(table).append(".REQUESTID").append(" = " ).append(requestId);    //No i18n  
                }
                selectQueryBuffer.append(" GROUP BY "). //No i18n
                append(table).append(".").append("INSTANCE").append(") as sq"); //No i18n                  
                finalQueryBuffer.append(selectQueryBuffer);
                isFirstTable = false;
            }
            finalQuery = finalQueryBuffer.toString();
            out.info("[SummaryReportHelperImpl - getDiskReadRate] Final Query output = " + finalQuery); //No i18n
            ResultSet rs = null;
            try
            {
            	out.info("[ SummaryReportHelperImpl - getDiskReadRate ] Query Start Time = " + new Date(System.currentTimeMillis()));
            	// The query is built fully as text with no bound parameters, so the table names
            	// and pollName go straight into the SQL.
            	rs = NmsUtil.relapi.executeQuery(NmsUtil.relapi.getPreparedStatement(finalQuery));
            	out.info("[ SummaryReportHelperImpl - getDiskReadRate ] Query End Time = " + new Date(System.currentTimeMillis()));
                // The finally block runs before this value reaches the caller, so the ResultSet is
                // closed and the cleanup is submitted on the success path as well.
                return meanOfUnionRows(rs);
            }
            catch(Exception e) 
            {
                out.warning("[ SummaryReportHelperImpl - getDiskReadRate ] Exception while fetching the records. Message = " + e.getMessage()); //No i18n
                out.throwing(e);
                // An exception is logged and turned into "0" rather than passed on to the caller.
                return "0"; // No i18n
            }              
            finally
            {
                if (rs != null)
                {
                    try
                    {
                        rs.close();
                    }
                    catch (Exception e)
                    {
                        out.throwing(e);
                    }
                }
                // This is the only cleanup submission when tables exist, because both the try and
                // the catch return. The one at the end of the method runs only when no table was
                // found.
                RequestIdCleanUpTask.getInstance().submitCleanUpRequest(requestIdForCleanup);
            }
        }
        else 
        {
            out.warning("[SummaryReportHelperImpl - getDiskReadRate] Error in finding Disk Reads/sec , No pd entry found for the available storage devices...........");//No I18N
        }
        RequestIdCleanUpTask.getInstance().submitCleanUpRequest(requestIdForCleanup);
        return "0"; //No i18n
    }
    
    /**
     * Works the same way as getDiskReadRate, but for "Disk Writes/sec". It submits requestId for
     * cleanup, which equals the archiver's id in role 1 and stays -1 otherwise.
     */
    @Override
    public String getDiskWriteRate() throws Exception
    {     
        StringBuffer finalQueryBuffer = new StringBuffer();
        String finalQuery = null;
        String pollName = "Disk Writes/sec";
        List<String> tableList = new ArrayList<String>();
        boolean isStandardTable = true;
        long requestId = -1L;
        
        Properties timeForGraph = OpManagerChartUtil.getInstance().getTimeForGraph("Today");
        long startTime = Long.parseLong(timeForGraph.getProperty("startTime"));
        long endTime = Long.parseLong(timeForGraph.getProperty("endTime"));
        if (NmsUtil.getServerRole() != 1) 
        {
            List<String> statsTables = ReportUtil.getInstance().getStatsTables(pollName);
            for(String stats : statsTables)
            {
                stats = stats.replace("%", "");
                tableList.add(ReportUtil.getInstance().getRawTableName(stats)); // No i18n
            }
        } 
        else 
        {
            ReportParams reportParams = new ReportParams();
            reportParams.initializeTimeObject();
            reportParams.time.startTime = startTime;
            reportParams.time.endTime = endTime;
            reportParams.isTimeStampReport = true;
            reportParams.setInstanceBased(true);
            List<String> archiverCriteria = new ArrayList<>();
            archiverCriteria.add("PD.NAME like ?"); // No I18N
            reportParams.setArchiverCriteria(archiverCriteria);
            reportParams.setArchiverPSValues(Collections.singletonList("%" + pollName)); // No I18N
            reportParams.setArchiverPSTypes(Collections.singletonList(TopoDBUtil.STRING));
            
            ReportsArchiver archiver = ReportsArchiverHandler.getInstance().getReportsArchiver(reportParams);
            Map<String, List<String>> tablesMap = archiver.getTables("STATSDATA",null,null,false);
            // Any table list already built is replaced by the archiver's list, which may be null.
            // The null check below covers that case.
            tableList = tablesMap.get("STATSDATA");
            isStandardTable = archiver.isStandardArchiveTablePerType("STATSDATA");
            requestId = archiver.requestId;
        }    
        if (tableList!=null && !tableList.isEmpty()) 
        {
            StringBuffer selectQueryBuffer = new StringBuffer("");
            boolean isFirstTable = true;
            for (String table : tableList) 
            {
                // each table contributes its own sub-query to the union
                selectQueryBuffer.setLength(0);
                if (!isFirstTable) 
                {
                    finalQueryBuffer.append(" union all ");
                }
                selectQueryBuffer.append("SELECT COUNT(*),SUM(AVG) FROM (SELECT AVG").append("(").//No i18n
                append(table).append(".VAL) AS ").append("AVG").append(",").append(table).append(".INSTANCE FROM "). //No i18n
                append(table).append(" INNER JOIN ").append("PolledData") .//No i18n
                append(" ON " ).append(table).append(".POLLID=PolledData.ID").//No i18n
                append(" INNER JOIN OpManagerObject ON OpManagerObject.NAME=PolledData.AGENT AND OpManagerObject.CATEGORY in ('RAID','TapeLibrary','FCSwitch') ").//No i18n
                append(" WHERE ").append(table).append(".TTIME>=PolledData.LASTTIMEVALUE and PolledData.NAME like '%").append(pollName). // No i18n
                append("'"); // No i18n
                if (!isStandardTable) 
                {
                    // The REQUESTID filter ties rows to this archiver request, and the same id is
                    // released for cleanup afterwards.
                    selectQueryBuffer.append(" AND " ).append(table).append(".REQUESTID").append(" = " ).append(requestId);    //No i18n  
                }
                selectQueryBuffer.append(" GROUP BY "). //No i18n
                append(table).append(".").append("INSTANCE").append(") as sq"); //No i18n                  
                finalQueryBuffer.append(selectQueryBuffer);
                isFirstTable = false;
            }
            finalQuery = finalQueryBuffer.toString();
            out.info("[SummaryReportHelperImpl - getDiskWriteRate] - Final Query output = " + finalQuery); //No i18n
            ResultSet rs = null;
            try
            {
            	out.info("[ SummaryReportHelperImpl - getDiskWriteRate ] Query Start Time = " + new Date(System.currentTimeMillis()));
            	rs = NmsUtil.relapi.executeQuery(NmsUtil.relapi.getPreparedStatement(finalQuery));
            	out.info("[ SummaryReportHelperImpl - getDiskWriteRate ] Query End Time = " + new Date(System.currentTimeMillis()));
                // As with reads, the ResultSet is closed and the request is submitted in the
                // finally block before this value returns.
                return meanOfUnionRows(rs);
            }
            catch(Exception e) 
            {
                out.warning("[ SummaryReportHelperImpl - getDiskWriteRate ] Exception while fetching the records. Message = " + e.getMessage()); //No i18n
                out.throwing(e);
                return "0"; // No i18n
            }              
            finally
            {
                if (rs != null)
                {
                    try
                    {
                        rs.close();
                    }
                    catch (Exception e)
                    {
                        out.throwing(e);
                    }
                }
                RequestIdCleanUpTask.getInstance().submitCleanUpRequest(requestId);
            }
        }
        else 
        {
            out.warning("[SummaryReportHelperImpl - getDiskWriteRate] Error in finding Disk Writes/sec , No pd entry found for the available storage devices...........");//No I18N
        }
        // Reached only when no table was found. Every other path has already returned after its
        // finally block ran.
        RequestIdCleanUpTask.getInstance().submitCleanUpRequest(requestId);
        return "0"; //No i18n
    }

    /** Adds up the (count, sum) row of each union part and returns the mean, "0" when no instance had samples. */
    private String meanOfUnionRows(ResultSet rs) throws Exception
    {
        // The count is kept as a long and the sum as a double, so the division below is floating
        // point.
        long totalCount = 0;
        double totalSum = 0;
        while (rs.next())
        {
            // A union part with no matching rows gives COUNT 0 and SUM NULL. getDouble reads SQL
            // NULL as 0, so such parts add nothing to the total.
            totalCount += rs.getLong(1);
            totalSum += rs.getDouble(2);
        }
        if (totalCount == 0) 
        {
            return "0"; // No i18n
        } 
        // Example: totals of 3 instances and a sum of 70 give "23.333333333333332", because the
        // double is formatted without rounding.
        return String.valueOf(totalSum / totalCount);
    }
}
