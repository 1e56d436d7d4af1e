/*
 * Turns one discovered storage group into a STORAGEGROUPDETAILS record, queued in the shared
 * recordList. The record is linked to its RAID system through builder.moid, so RaidComponent must
 * already have set that field. The group id is also registered in the StorageDBCache. Unlike
 * RaidComponent, failures are logged and added to the shared exception as DB or Internal, and are
 * not rethrown, so discovery carries on with the next component.
 */
package com.me.opstor.framework.component;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIConstants;
import com.zoho.mickey.ds.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageGroupComponent implements StorageComponent {

    private SANLogger out = new SANLogger(StorageGroupComponent.class.getName());
    private final int componentType = StorageAPIConstants.STORAGEGROUP_COMPONENT;
    public Map additionalData;

    public String name;
    public String id;
    /**
     * The count fields default to "0" and are checked with validateIntegerString before storage,
     * except volcount, which is stored as given.
     */
    public String volcount = "0";
    public String childGroupsCount = "0";
    public String parentGroupsCount = "0";
    public String maskViewCount = "0";
    public String rawCapacity = "0";
    /**
     * Defaults to "-" instead of "0"; it still goes through validateIntegerString like the other
     * counts.
     */
    public String configCapacity = "-";
    public String type;
    public String pools;
    public String hostIOPSLimit = "0";
    public String hostThroughputLimit = "0";
    public String hostDynamicDistribution;

    @Override
    public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
        try {
            // The name and id are replaced by their validated forms on the object itself, so the
            // cache call below uses the validated id.
            name = StorageDBValidator.validateString(name);
            id = StorageDBValidator.validateString(id);

            Row sgRow = new Row("STORAGEGROUPDETAILS");
            // builder.moid is the RAID system's device id set earlier by RaidComponent; if no RAID
            // was processed, the group links to whatever moid the builder already holds.
            sgRow.set("RAID_ID", builder.moid);
            sgRow.set("GROUP_NAME", name);
            sgRow.set("NO_OF_VOLUMES", volcount);
            sgRow.set("NO_OF_CHILD_GROUPS", StorageDBValidator.validateIntegerString(childGroupsCount));
            sgRow.set("NO_OF_PARENT_GROUPS", StorageDBValidator.validateIntegerString(parentGroupsCount));
            sgRow.set("NO_OF_MASKVIEWS", StorageDBValidator.validateIntegerString(maskViewCount));
            sgRow.set("RAW_CAPACITY", StorageDBValidator.validateIntegerString(rawCapacity));
            sgRow.set("CONFIG_CAPACITY", StorageDBValidator.validateIntegerString(configCapacity));
            sgRow.set("TYPE", type);
            sgRow.set("POOLS", pools);
            sgRow.set("IOPS_LIMIT", StorageDBValidator.validateIntegerString(hostIOPSLimit));
            sgRow.set("THROUGHPUT_LIMIT", StorageDBValidator.validateIntegerString(hostThroughputLimit));
            sgRow.set("DISTRIBUTION", hostDynamicDistribution);

            StorageDBValidator.addAdditionalDatatoRow(sgRow, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
            // The id is registered as both name and id for this component type.
            cache.addToTypeVsNameIdMap(componentType, id, id);

            List<Record> lr = new ArrayList<>();
            Record record = Record.from(sgRow.getColumns(), sgRow.getValues());
            // Appending to an existing list lets every storage group of the system build up under
            // the single STORAGEGROUPDETAILS key.
            if (recordList.containsKey("STORAGEGROUPDETAILS")) {
                lr = recordList.get("STORAGEGROUPDETAILS");
            }
            lr.add(record);
            recordList.put("STORAGEGROUPDETAILS", lr);
        } catch (Exception e) {
            out.throwing(e);
            exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
        }
    }

    @Override
    public int getComponentType() {
        return componentType;
    }

}
