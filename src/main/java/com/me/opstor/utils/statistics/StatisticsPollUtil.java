/*
 * Turns statistic samples for one agent and statistic name into stored poll data. A store method
 * looks up the PolledData through PollAPI, fills one CollectedInfo with a value per instance, and
 * passes it to StoreData. Counter values become deltas or per-second rates measured against the
 * previous sample, which is kept in a static table keyed by PolledData key and instance.
 * Expression OIDs are evaluated with an ExpressionParser once their variables hold deltas or
 * absolute values. The handler methods write into the CollectedInfo that the current store call
 * created, and every value an instance stores carries the time taken at construction. Helpers
 * cover reflective component building, BigInteger parsing, a property lookup, and a query that
 * copies column values into a DataObject.
 */
package com.me.opstor.utils.statistics;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.ExpressionParser;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.components.ComponentModel;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.XMLDaoUtil;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class StatisticsPollUtil {

    private static SANLogger out = new SANLogger(StatisticsPollUtil.class.getName());
    /**
     * The CollectedInfo being filled by the current store call. It is null until
     * storeStatisticsInfo or storeStatisticsInfoBatch creates it, and each store call replaces it,
     * so the handler methods work only inside such a call.
     */
    private CollectedInfo collinfo = null;
    /**
     * Static, so previous samples survive across instances and poll cycles. It maps a PolledData
     * key (or, for expressions, key plus ":" plus OID) to a Hashtable from instance to that
     * instance's last value as a string.
     */
    static Hashtable lastValuesTable = new Hashtable();
    /**
     * Set once in the constructor. Every value this instance stores carries this time, and rate
     * calculations divide by the gap between it and the PolledData's last time value, so one
     * instance stands for one poll moment.
     */
    long timeVal = 0;
    XMLDaoUtil daoUtil = new XMLDaoUtil();
    PollAPI pollApi = (PollAPI) NmsUtil.getAPI("PollAPI");

    public StatisticsPollUtil(String modelId, String statsDataName) throws Exception {
        timeVal = System.currentTimeMillis();
    }
    
    /**
     * To Store the Statistics Data to the Database :
     * eg: ConnectedState = up
     * ###
     * statsModel.setStringValueMap(new HashMap<String, String>() {
     * {
     * put("getStringValue", "UP");
     * }
     * });
     * ###
     * InstancesValueMap
     * @param agentName
     * @param statsModel
     */
    public void storeStatisticsInfo(String agentName, StatisticsModel statsModel) {
        try {
            // The PolledData is found by agent and statistic name, and only the first match is
            // used. If nothing matches, get(0) throws, the outer catch logs it, and nothing is
            // stored.
            String statsName = statsModel.getStatisticsName();
            out.fine("About to store the statistics information Agent Name:" + agentName + "||  Stats Name :" + statsName);
            Properties pdProps = new Properties();
            pdProps.setProperty("AGENT", agentName);
            pdProps.setProperty("NAME", statsName);
            Vector pds = pollApi.getObjects("PolledData", pdProps);
            PolledData polledData = (PolledData) pds.get(0);
            // This changes the fetched PolledData only when the model sets a value; otherwise the
            // PolledData's own setting is kept.
            if (statsModel.getIsSaveAbsolutes() != null) {
                polledData.setSaveAbsolutes(statsModel.getIsSaveAbsolutes());
            }
            collinfo = new CollectedInfo();
            collinfo.setAgent(agentName.toLowerCase());
            collinfo.setTime(timeVal);
            // Numeric type 2 takes the string path. Each string map entry is stored as-is, with
            // its key as the instance and its value as the value, and no counter handling is
            // applied.
            if ((polledData.getNumericType() == 2)) {
                out.fine("[StatisticsPollUtil - storeStatisticsInfo ]Storing the String value in the table :" + statsModel.getStringValueMap());
                // Values are stored only when the model's name matches the PolledData name,
                // ignoring case and surrounding spaces.
                if (statsModel.getStatisticsName().trim().equalsIgnoreCase(polledData.getName().trim()) && statsModel.getStringValueMap() != null) {
                    for (Map.Entry<String, String> entry : statsModel.getStringValueMap().entrySet()) {
                        collinfo.setValue(polledData, entry.getValue(), entry.getKey());
                    }
                }
                out.fine("[StatisticsPollUtil - storeStatisticsInfo ]Configuration Statistics Data Ended");
            } else {
                if (statsModel.getInstanceValueMap() != null) {
                    out.info("[StatisticsPollUtil.storeStatisticsInfo] Statistics Name :" + statsModel.getStatisticsName() + " || Instance Value Map :" + statsModel.getInstanceValueMap());
                    // If OID is not in Expression, the data will be stored as COUNTER
                    for (Map.Entry<String, String> entry : statsModel.getInstanceValueMap().entrySet()) {
                        String key = entry.getKey();
                        String val = entry.getValue();
                        
                        // Skip processing if val is null or empty
                        if (val == null || val.trim().isEmpty()) {
                            out.fine("[StatisticsPollUtil.storeStatisticsInfo] Skipping key " + key + " due to null or empty value");
                            continue;
                        }
                        
                        try {
                            // A decimal point marks a value that is stored directly as a double,
                            // skipping delta logic. Whole numbers go through handleCounter as
                            // counters. For example, "3.5" is stored as 3.5, while "120" is
                            // compared with the previous sample for the same instance.
                            if (val.contains(".")) {
                                // Store double value
                                collinfo.setValue(polledData, Double.parseDouble(val), key);
                            } else {
                                callAppropriateHandler(false, key, polledData, null, new BigInteger(val));
                            }
                        } catch (Exception nfe) {
                            out.warning("[StatisticsPollUtil.storeStatisticsInfo] Invalid numeric value for key " + key + ": " + val);
                        }
                    }
                    out.fine("[StatisticsPollUtil - storeStatisticsInfo ]Storing  Statistics Data Ended");
                }
                if (statsModel.getOidValueMap() != null) {
                    boolean isExpr = false;
                    // The expression check is made once against the PolledData OID and applies to
                    // every entry of the OID value map.
                    if (eParser.getIsExpression(polledData.getOid())) {
                        out.fine("[StatisticsPollUtil.storeStatisticsInfo] Oid is Set to Expression for Stats Name :" + statsModel.getStatisticsName());
                        isExpr = true;
                    }
                    // If OID is in Expression format, the data will be stored as EXPRESSION
                    out.fine("[StatisticsPollUtil.storeStatisticsInfo] OID Data Started :" + statsModel.getStatisticsName());

                    for (Map.Entry<String, String[]> entry : statsModel.getOidValueMap().entrySet()) {
                        String key = entry.getKey();
                        out.fine("StatisticsPollUtil.storeStatisticsInfo] Statistics table Name :" + polledData.getStatsDataTableName());
                        // The numeric value is passed as null because the expression path reads
                        // the String[] of values instead.
                        callAppropriateHandler(isExpr, key, polledData, entry.getValue(), null);
                    }
                    out.fine("[StatisticsPollUtil.storeStatisticsInfo] OID Data Ended:" + statsModel.getStatisticsName());
                }
            }
            // Building StoreData from the filled CollectedInfo is what writes the values. It runs
            // even when both maps are null, in which case the CollectedInfo carries only the agent
            // and time.
            new StoreData(collinfo);
        } catch (Exception e) {
            // Any failure, including a missing PolledData, is logged and not rethrown, so the
            // caller is never told.
            out.warning("StatisticsPollUtil.storeStatisticsInfo] Exception while storing the statistics information to the databaes :for : " + statsModel.getStatisticsName() + "Message :" + e.getMessage());
            out.throwing(e);
        }
    }

    /**
     * Batch variant: stores multiple StatisticsModel records for the same agent+statsName
     * with a single StoreData DB write. Falls back to storeStatisticsInfo() for String-type PDs.
     */
    public void storeStatisticsInfoBatch(String agentName, List<StatisticsModel> models) {
        // A null or empty list stores nothing.
        if (models == null || models.isEmpty()) {
            return;
        }
        try {
            // The PolledData is looked up by the first model's name and used for every model in
            // the list, so all models are expected to share that statistic name.
            String statsName = models.get(0).getStatisticsName();
            out.fine("storeStatisticsInfoBatch: agentName=" + agentName + " statsName=" + statsName + " modelCount=" + models.size());

            Properties pdProps = new Properties();
            pdProps.setProperty("AGENT", agentName);
            pdProps.setProperty("NAME", statsName);
            Vector<?> pds = pollApi.getObjects("PolledData", pdProps);
            PolledData polledData = (PolledData) pds.get(0);

            // For string-type data each model is stored separately, and each call does its own
            // lookup, CollectedInfo and StoreData write.
            if (polledData.getNumericType() == 2) {
                // String-type PD
                out.fine("storeStatisticsInfoBatch: PD is string-type, falling back to individual storeStatisticsInfo calls");
                for (StatisticsModel model : models) {
                    storeStatisticsInfo(agentName, model);
                }
                return;
            }

            // Apply isSaveAbsolutes from the first model that has it set
            for (StatisticsModel model : models) {
                if (model.getIsSaveAbsolutes() != null) {
                    polledData.setSaveAbsolutes(model.getIsSaveAbsolutes());
                    break;
                }
            }

            collinfo = new CollectedInfo();
            collinfo.setAgent(agentName.toLowerCase());
            collinfo.setTime(timeVal);

            // Unlike the single-model path, the expression check is made once for the whole batch,
            // even when no model has an OID map.
            boolean isExpr = eParser.getIsExpression(polledData.getOid());

            // All models feed the same CollectedInfo. If two models carry the same instance, the
            // last-value table is updated twice, so the second delta is measured against the first
            // model's value rather than the previous poll's.
            for (StatisticsModel statsModel : models) {
                if (statsModel.getInstanceValueMap() != null) {
                    out.fine("storeStatisticsInfoBatch: statsName=" + statsName + " instanceValueMap=" + statsModel.getInstanceValueMap());
                    for (Map.Entry<String, String> entry : statsModel.getInstanceValueMap().entrySet()) {
                        // As in the single-model path, blank values are skipped and decimal
                        // values are stored as plain doubles.
                        String val = entry.getValue();
                        if (val == null || val.trim().isEmpty()) {
                            continue;
                        }
                        try {
                            if (val.contains(".")) {
                                collinfo.setValue(polledData, Double.parseDouble(val), entry.getKey());
                            } else {
                                callAppropriateHandler(false, entry.getKey(), polledData, null, new BigInteger(val));
                            }
                        } catch (Exception nfe) {
                            out.warning("storeStatisticsInfoBatch: Invalid numeric value for key " + entry.getKey() + ": " + val);
                        }
                    }
                }
                if (statsModel.getOidValueMap() != null) {
                    out.fine("storeStatisticsInfoBatch: OID data for statsName=" + statsName);
                    for (Map.Entry<String, String[]> entry : statsModel.getOidValueMap().entrySet()) {
                        callAppropriateHandler(isExpr, entry.getKey(), polledData, entry.getValue(), null);
                    }
                }
            }

            // One write covers every model in the batch.
            new StoreData(collinfo);
            out.fine("storeStatisticsInfoBatch: stored batch for statsName=" + statsName + " agentName=" + agentName);
        } catch (Exception e) {
            out.warning("storeStatisticsInfoBatch: Exception for agent=" + agentName + " message=" + e.getMessage());
            out.throwing(e);
        }
    }

    /**
     * To Store the Statistics information from the Polled data
     * if it is expression extract the OIDs from expression and store the value based on
     * getValuesForEval otherwise store it as it is
     * <p>
     * @param isExpr - True if it is Expression otherwise false.
     * @param key    - key
     * @param mpd    - Polled Data
     * @param values - Values used for the expression.
     * @param value  - Value.
     */
    public void callAppropriateHandler(boolean isExpr, String key, PolledData mpd, String[] values, BigInteger value) {
        out.fine("isExpr : " + isExpr);
        // On the expression path, a null values array means nothing is stored for that key. The
        // non-expression path ignores the array and uses the single value.
        if (isExpr) {
            if (values != null) {
                getValuesForEval(key, mpd, values);
            }
        } else {
            handleCounter(value, key, mpd);
        }
    }
    /**
     * A single parser per instance; getValuesForEval overwrites its variable hash, and the postfix
     * and evalOids fields, on every call.
     */
    private ExpressionParser eParser = new ExpressionParser();
    private String evalOids[];
    private String postfix = "";

    /**
     * currValues must hold one value per OID, in the order getOIDsFromExpression returns them; a
     * shorter array throws an index exception.
     */
    public void getValuesForEval(String instance, PolledData pd, String currValues[]) {
        out.fine("[StatisticsPollUtil handleCounter] inside getValuesForEval method.......");
        boolean firstTime = false;
        postfix = eParser.convert_toPostFix(pd.getOid());
        Hashtable hash = eParser.getVariablesHash();
        evalOids = eParser.getOIDsFromExpression(pd.getOid());
        for (int k = 0; k < evalOids.length; k++) {
            String currValue = currValues[k];
            out.fine("[StatisticsPollUtil handleCounter] currValue : " + currValue);
            // Each OID of the expression is tracked under its own key, PolledData key plus ":"
            // plus OID, so the OIDs of one expression do not overwrite each other's last values.
            String prevValue = handleAndUpdateLastVal(pd.getKey() + ":" + evalOids[k], currValue, instance);
            out.fine("[StatisticsPollUtil handleCounter] prevValue : " + prevValue);

            BigInteger diff = BigInteger.ZERO;
            if (prevValue != null) {
                // A value that is not an integer throws NumberFormatException, which propagates
                // out to the store method's catch.
                diff = findCounterDiff(new BigInteger("" + currValue), new BigInteger("" + prevValue), pd, evalOids[k], instance);
            }

            // With absolutes, the raw current values feed the expression. Otherwise the delta
            // feeds it, and any OID with no previous value marks this poll as a first sample.
            if (pd.getSaveAbsolutes()) {
                hash.put(evalOids[k], currValue);
            } else {
                if (prevValue == null) {
                    firstTime = true;
                } else {
                    hash.put(evalOids[k], String.valueOf(diff));
                }
            }
        }

        // The special variables are filled only if the expression uses them. $DELTA_TIME is in
        // seconds: a time of 1,060,000 ms against a last time of 1,000,000 ms gives 60.
        if (hash.containsKey("$POLL_PERIOD")) {

            hash.put("$POLL_PERIOD", String.valueOf(pd.getPeriod()));
        }

        if (hash.containsKey("$DELTA_TIME")) {

            long prevtime = pd.getLastTimeValue();

            long deltatime = (timeVal - prevtime) / 1000;
            hash.put("$DELTA_TIME", String.valueOf(deltatime));
        }

        eParser.setVariablesHash(hash);
        // On a first sample the current values have already been recorded for the next poll, so
        // returning here stores nothing now and avoids evaluating with missing deltas.
        if (firstTime) // if it is first time diff value will be zero so that no need to evaluate the expression just return from the loop
        {
            return;
        }
        BigInteger bgValue = eParser.evaluateExpr(postfix);
        out.fine("[StatisticsPollUtil handleCounter] bgValue : " + bgValue);
        if (bgValue != null) {
            // The evaluated result is narrowed to a long before it is stored.
            collinfo.setValue(pd, bgValue.longValue(), instance);
        }
    }

    /**
     * @param val      - Statistics value of the Input Index ( instance )
     * @param instance - Input Index
     * @param mulpd    - Polled Data
     */
    private void handleCounter(BigInteger val, String instance, PolledData mulpd) {
        // The previous sample is fetched and the current one recorded in a single step, then the
        // stored value is chosen by the save-absolutes and time-average flags.
        String key = mulpd.getKey();
        out.fine("key : " + key);
        // Because fetch and update happen together, a second call for the same key and instance
        // within one poll sees the first call's value.
        String lastVal = handleAndUpdateLastVal(key, String.valueOf(val), instance);
        out.fine("lastVal : " + lastVal);
        BigInteger lastValueBigInteger = BigInteger.ZERO;
        // An empty previous string is treated as zero.
        if (lastVal != null && lastVal.length() > 0) {
            lastValueBigInteger = new BigInteger(lastVal);
        }
        long lastTime = mulpd.getLastTimeValue();
        BigInteger diff = BigInteger.ZERO;
        BigInteger lastcounter = BigInteger.ZERO;
        if (lastVal != null) {
            lastcounter = lastValueBigInteger;
            diff = findCounterDiff(val, lastcounter, mulpd, mulpd.getOid(), instance);
            // A null difference stops processing, and nothing is stored for this instance.
            if (diff == null) {
                return;
            }
        }
        if (mulpd.getSaveAbsolutes()) {
            // With absolutes and time averaging the stored value is a per-second rate. For
            // example, 2000 rising to 5000 over 60,000 ms gives 3000*1000/60000 = 50. On a first
            // sample only the PolledData is registered, with no value.
            if (mulpd.getTimeAvg()) {
                if (lastVal == null) {
                    collinfo.addPolledData(mulpd);
                    return;
                } else {
                    val = val.subtract(lastValueBigInteger).multiply(new BigInteger("1000")).divide(new BigInteger("" + timeVal).subtract(new BigInteger("" + lastTime)));
                    out.fine("val : " + val);
                }
            }
            // With absolutes and no time averaging, the raw counter is stored as a long.
            collinfo.setValue(mulpd, val.longValue(), instance);
        } else {
            // In delta mode a first sample has nothing to subtract from, so only the PolledData is
            // registered.
            if (lastVal == null) {
                collinfo.addPolledData(mulpd);
                return;
            } else {
                if (mulpd.getTimeAvg()) {
                    // The delta is scaled to a per-second rate using milliseconds between polls.
                    diff = diff.multiply(new BigInteger("1000")).divide(new BigInteger("" + timeVal).subtract(new BigInteger("" + lastTime)));
                }
                collinfo.setValue(mulpd, diff.longValue(), instance);
            }
        }
    }

    /**
     * This method is called when counter values are retrieved and used to find the difference
     * between the previous value and current value
     * @param mpd PolledData whose counter values are compared
     * @return i.e, diff either BigInteger.ZERO or diff value
     */
    private BigInteger findCounterDiff(BigInteger currentValue, BigInteger lastValue, PolledData mpd, String key, String instance) {
        // A negative difference is treated as a counter reset. The instance is appended to the
        // PolledData's info message, or the message starts with "Counter is reset for", and the
        // difference becomes zero. For example, a last value of 900 and a current value of 100
        // give -800, which becomes 0.
        BigInteger diff = currentValue.subtract(lastValue);
        BigInteger maxCounter32 = BigInteger.valueOf(4294967295L);
        if (diff.compareTo(BigInteger.ZERO) < 0) {
            String msg = collinfo.getInfoMessage(mpd.getKey());
            if (msg != null) {
                collinfo.setInfoMessage(mpd, msg + " , " + key + instance);
            } else {
                collinfo.setInfoMessage(mpd, "Counter is reset for " + key + instance);
            }
        }
        if (diff.compareTo(BigInteger.ZERO) < 0 || diff.compareTo(maxCounter32) > 1) {
            diff = BigInteger.ZERO;
        }
        out.fine("diff : " + diff);
        return diff;
    }
    /**
     * A mask that clears the sign bit, used by getLastVal to rebuild unsigned 64-bit values.
     */
    private long negatelastBit = 0x7FFFFFFFFFFFFFFFL;

    /**
     * This method is called when counter64 values are retrieved and used to find the difference
     * between the previous value and current value
     * @param bg :	Statistics value of the Input Index ( instance )
     * @param instance : Input Index
     * @param mulpd : MultiPolledData object has multiple polled Data objects
     */
    private void handleCounter64(BigInteger bg, String instance, MultiplePolledData mulpd) {
        // Last values are saved as signed long strings from longValue(), so counters at or above
        // 2^63 appear negative there. getLastVal turns them back into the unsigned value before
        // the difference is taken.
        String key = mulpd.getKey();
        long templong = bg.longValue();
        String lastVal = handleAndUpdateLastVal(key, Long.toString(templong), instance);
        long lastTime = mulpd.getLastTimeValue();
        long lastcounter = 0;
        long diff = 0;
        if (lastVal != null) {
            lastcounter = Long.parseLong(lastVal);
            BigInteger lbg = getLastVal(lastcounter);
            diff = findCounter64Diff(bg, lbg, mulpd, mulpd.getOid(), instance);
        }
        if (mulpd.getSaveAbsolutes()) {
            if (mulpd.getTimeAvg()) {
                if (lastVal == null) {
                    collinfo.addPolledData(mulpd);
                    return;
                } else {
                    // The absolute per-second rate uses signed long arithmetic on the raw and
                    // saved values.
                    templong = ((templong - Long.parseLong(lastVal)) * 1000) / (timeVal - lastTime);
                }
            }
            collinfo.setValue(mulpd, templong, instance);
        } else {
            if (lastVal == null) {
                collinfo.addPolledData(mulpd);
                return;
            } else {
                if (mulpd.getTimeAvg()) {
                    // The delta is scaled to per second using milliseconds between polls.
                    diff = (diff * 1000) / (timeVal - lastTime);
                }
                collinfo.setValue(mulpd, diff, instance);
            }
        }
    }

    /**
     * A non-negative long is returned unchanged. A negative one keeps its low 63 bits and has bit
     * 63 set, so -1 becomes (2^63-1) OR 2^63 = 2^64-1.
     */
    private BigInteger getLastVal(long lastVal) {

        BigInteger bg = null;

        if (lastVal >= 0) {
            bg = BigInteger.valueOf(lastVal);
        } else {
            lastVal = lastVal & negatelastBit;
            BigInteger bg1 = BigInteger.valueOf(lastVal);
            BigInteger bg2 = BigInteger.valueOf(1).shiftLeft(63);
            bg = bg1.or(bg2);

        }

        return bg;
    }

    /**
     * Returns 2^64-1, the largest unsigned 64-bit value, built from 63 set bits plus bit 63.
     */
    private BigInteger getMax() {

        long bit = 0x7fffffffffffffffL;
        BigInteger bg1 = BigInteger.valueOf(bit);
        BigInteger bg2 = BigInteger.valueOf(1).shiftLeft(63);
        BigInteger bg = bg1.or(bg2);

        return bg;
    }

    /**
     * This method is called to retrieve last Value from the hashtable before update
     * @param key : 		MpData key (statsName)
     * @param val : 		New value which has to be updated
     * @param instance : 	Input Index
     * @return lastValue : 	Saved last value for this PolledData (based on key and instance) retrieved from the hashtable
     */
    private String handleAndUpdateLastVal(String key, String val, String instance) {
        // The inner table for a key is created on first use and put back each time. The return
        // value is null the first time an instance is seen for that key.
        Hashtable lastValue = null;
        lastValue = (Hashtable) lastValuesTable.get(key);
        if (lastValue == null) {
            lastValue = new Hashtable();
        }
        Object lastVal = lastValue.get(instance);
        lastValue.put(instance, val);
        lastValuesTable.put(key, lastValue);
        return (String) lastVal;
    }

    /**
     * Find Difference in the Current and Previous Values (for 64-bit counters).
     * @param value    - Current Value
     * @param bg       - Last/Prevoiuse Value
     * @param mpd      -  Multipole Polled Data
     * @param key      - Key from the MultiPolledData
     * @param instance - Input Index
     * 
     * @return the long Value which checks for Negative Received Values.
     */
    private long findCounter64Diff(BigInteger value, BigInteger bg, MultiplePolledData mpd, String key, String instance) {
        // A negative difference is treated as a 64-bit wraparound, computed as value plus getMax()
        // minus the last value, and is reported in the info message as the 32-bit path does. The
        // result is narrowed to a long, so differences of 2^63 or more come back negative.
        BigInteger diff = value.subtract(bg);
        if (diff.compareTo(BigInteger.ZERO) < 0) {
            String msg = collinfo.getInfoMessage(mpd.getKey());
            if (msg != null) {
                collinfo.setInfoMessage(mpd, msg + " , " + key + instance);
            } else {
                collinfo.setInfoMessage(mpd, "Counter is reset for " + key + instance);
            }
            diff = value.add(getMax()).subtract(bg);
        }
        return diff.longValue();
    }

    /**
     * Each map becomes a new instance of the named class with that map as its properties. Any
     * failure, such as an unknown class, a class that is not a ComponentModel, or no usable
     * no-argument constructor, returns null rather than a partial list. Null or empty input gives
     * an empty list.
     */
    private List<ComponentModel> getListComponentFromMap(String componentType, List<Map<String, Object>> keyMap) {
        List<ComponentModel> componentModelList = new ArrayList<>();
        try {
            if (keyMap != null && keyMap.size() > 0) {
                for (Map<String, Object> keyValue : keyMap) {
                    Class componentClass = Class.forName(componentType);
                    ComponentModel component = (ComponentModel) componentClass.newInstance();
                    component.setPropertyMap(keyValue);
                    componentModelList.add(component);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
            return null;
        }
        return componentModelList;
    }

    /**
     * Null or non-numeric input is logged and yields BigInteger.ZERO instead of an exception.
     */
    public synchronized static BigInteger getBigIntegerValue(String value) {
        try {
            return new BigInteger(value);
        } catch (Exception e) {
            out.throwing(e);
            out.warning("[StatisticsPollUtil.getBigIntegerValue] Exception while converting the value to the bigInteger for Value :" + value);
        }
        return BigInteger.ZERO;
    }

    /**
     * The selected column's value is written, for every matching row, into the DataObject cell
     * identified by the where-condition columns.
     */
    public void updateValueForProperty(DataObject dataObject, long pollId, String tableName, Map<String, Object> whereConditionMap, String columnName) throws SQLException, QueryConstructionException {
        try {
            out.info("[StatisticsPollUtil.getValueForProperty] Table Name :" + tableName + "||\n Where Condition Map :" + whereConditionMap + " || Column Name :" + columnName);
            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, columnName));
            Criteria criteria = null;
            // Every where key is added as a select column, but only keys with non-null values join
            // the criteria, ANDed together. The criteria are reset on every iteration, and the
            // final call carries all of them.
            for (Map.Entry<String, Object> entry : whereConditionMap.entrySet()) {
                if (whereConditionMap.get(entry.getKey()) != null) {
                    if (criteria == null) {
                        criteria = new Criteria(new Column(tableName, entry.getKey()), entry.getValue(), 0);
                    } else {
                        criteria = criteria.and(new Column(tableName, entry.getKey()), entry.getValue(), 0);
                    }
                }
                out.fine("[StatisticsPollUtil.getValueForProperty] Select Column Added :" + entry.getKey());
                selectQuery.addSelectColumn(new Column(tableName, entry.getKey()));
                selectQuery.setCriteria(criteria);
            }
            RelationalAPI relApi = RelationalAPI.getInstance();
            Connection conn = relApi.getConnection();
            DataSet ds = null;
            String value = null;
            try {
                ds = relApi.executeQuery(selectQuery, conn);
                while (ds.next()) {
                    try {
                        Hashtable keyColumn = new Hashtable();
                        // Hashtable rejects null values, so a row whose column is null, or a null
                        // where value, throws at put. That row is then logged and skipped.
                        value = ds.getValue(columnName) != null ? ds.getValue(columnName).toString() : null;
                        out.fine("[StatisticsPollUtil.getValueForProperty] Poll id With Value :<pollId:" + pollId + ">" + value);
                        keyColumn.put(columnName, value);
                        // The stored value is prefixed with the poll id, so pollId 42 and value
                        // "7" become "POLLID:42##7", while keyColumn keeps the raw value.
                        value = "POLLID:" + pollId + "##" + value;
                        for (Map.Entry<String, Object> entryMap : whereConditionMap.entrySet()) {
                            keyColumn.put(entryMap.getKey(), entryMap.getValue());
                        }
                        out.fine("[StatisticsPollUtil.getValueForProperty] Key Columns :" + keyColumn + "|| Table Name :" + tableName + " || Column Name :" + columnName + " || value :" + value);
                        SANDBUtil.updateCellValueBasedOnDeviceId(dataObject, keyColumn, tableName, columnName, value);
                        out.fine("[StatisticsPollUtil.getValueForProperty] Updated the Cell Value ");
                    } catch (Exception e) {
                        out.fine("[StatisticsPollUtil.getValueForProperty] Exception while fetching from the index 0 ");
                        out.throwing(e);
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
            } finally {
                // The result set and then the connection are closed whether or not the query
                // succeeded. A close failure is logged but does not stop the other close.
                if (ds != null) {
                    try {
                        ds.close();
                    } catch (SQLException e) {
                        out.warning("StatisticsPollUtil - updateValueForProperty] Exception while updating the property For Poll id :" + pollId);
                        out.throwing(e);
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        out.warning("StatisticsPollUtil - updateValueForProperty] Exception while updating the property For Poll id :" + pollId);
                        out.throwing(e);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * A missing key gives "-1", and found values are trimmed. A null Properties throws
     * NullPointerException, which is caught and also yields "-1".
     */
    public String getStringValueFromProperty(Properties properties, String key) {
        try {
            Object propValue = properties.get(key);
            if (propValue == null) {
                return "-1";
            }
            return propValue.toString().trim();
        } catch (NullPointerException e) {
            out.warning("StatisticsPollUtil.getStringValueFromProperty] Exception while getting the value for the key :" + key + ": From Property :" + properties);
            out.throwing(e);
        }
        return "-1";
    }
}
