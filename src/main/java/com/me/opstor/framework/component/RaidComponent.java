/*
 * Describes one RAID storage system found during discovery and writes it to the store. Disk and
 * capacity totals build up in string fields through the counter methods, and then addToDataObject
 * runs once. It looks the system up in the topology by managed-object name. A new system is
 * created as a managed object, with its Raid, ProductInfo and StorageAdditionalProps rows queued
 * into the shared record map. An existing system's Raid and ProductInfo rows are updated in the
 * database directly. Either way, builder ends up holding the system's moid and names, which
 * StorageGroupComponent later reads as its RAID_ID.
 */
package com.me.opstor.framework.component;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.probe.SPPRegionalSession;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.cli.SANCliUtil;
import com.me.opstor.utils.storageapi.StorageAPIConstants;
import com.zoho.mickey.ds.Record;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * RaidComponent class implements StorageComponent interface.
 *
 */
public class RaidComponent implements StorageComponent {

    /**
     * Fixed tag passed with every error recorded in the shared StorageException, so the errors can
     * be traced to the RAID component.
     */
    private final int componentType = StorageAPIConstants.RAID_COMPONENT;
    private SANLogger out = new SANLogger(RaidComponent.class.getName());

    /**
     * Converted through SANUtil.convertToMoName in addToDataObject; if that gives null, the name
     * is rebuilt from name plus the builder's IP address.
     */
    public String moName = null;
    public String id; // System id
    public String name; // System name
    /**
     * Each numeric field is kept as a decimal string that starts at "0", so the update methods
     * below can parse and add to it; setting one to null or non-numeric text makes the next update
     * throw NumberFormatException.
     */
    public String configuredCapacity = "0";
    public String usedCapacity = "0";
    public String freeCapacity = "0";
    public String systemInterface;
    public String provisionedCapacity;
    public String raidLevel;
    public String noOfDrives = "0";
    public String vendor;
    public String model;
    public String manufacturer;
    public String serialNumber;
    public String version;
    public String description;
    public String revision;
    public String rawCapacity = "0";
    public String availability;
    public String location = "Not Available";
    public Map additionalData;
    public Map<String, String> additionalProps;

    /**
     * Called once per disk found, so "3" becomes "4"; the count is stored back as a string.
     */
    public void addDiskCount() {
        noOfDrives = "" + (Integer.parseInt(this.noOfDrives) + 1);
    }

    /**
     * Adds raw to the running total, so "100" plus 50 gives "150"; addRaidRow and
     * updateRaidDetails pass this total through convertToTB.
     */
    public void updateRawCapacity(long raw) {
        rawCapacity = "" + (Long.parseLong(this.rawCapacity) + raw);
    }

    public void updateConfiguredCapacity(long configured) {
        configuredCapacity = "" + (Long.parseLong(this.configuredCapacity) + configured);
    }

    public void updateUsedCapacity(long used) {
        usedCapacity = "" + (Long.parseLong(this.usedCapacity) + used);
    }

    public void updateFreeCapacity(long free) {
        freeCapacity = "" + (Long.parseLong(this.freeCapacity) + free);
    }

    @Override
    public void addToDataObject(Map<String, List<Record>> recordList, DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) throws Exception {
        // Errors are sorted by severity before being rethrown: transaction, storage and RMI
        // failures count as Minor, access and data-access failures as Critical, and anything else
        // as Internal. In each case the message is also added to the shared exception, so the
        // caller sees both.
        try {
            TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            moName = SANUtil.convertToMoName(moName);
            if (moName == null) {
                // Fallback for a system that gave no usable moName: the name is built from the
                // system name and the device IP address.
                moName = SANUtil.convertToMoName(name, builder.ipAddress);
            }
            // A hit here means the system was discovered before, so it takes the direct-update
            // path instead of creating a second managed object.
            ManagedObject existingMo = topoApi.getByName(moName);
            if (existingMo == null) {
                this.addRaidDetails(recordList, dataObject, builder, exception, apiUtil);
            } else {
                // The builder is filled from the existing object so later components, such as
                // storage groups, link to the stored moid.
                builder.moid = existingMo.getMoID();
                builder.moName = existingMo.getName();
                builder.moDisplayName = existingMo.getDisplayName();
                updateRaidDetails(existingMo.getMoID(), apiUtil);
            }
        } catch (UserTransactionException | NmsStorageException | RemoteException e) {
            exception.addException(StorageException.Type.Minor, componentType, e.getMessage());
            out.throwing(e);
            throw e;
        } catch (AccessDeniedException | DataAccessException e) {
            exception.addException(StorageException.Type.Critical, componentType, e.getMessage());
            out.throwing(e);
            throw e;

        } catch (Exception e) {
            exception.addException(StorageException.Type.Internal, componentType, e.getMessage());
            out.throwing(e);
            throw e;
        }
    }

    private void addRaidDetails(Map<String, List<Record>> recordList, DataObject dataObject, StorageInstanceBuilder builder, StorageException exception, APIUtil apiUtil) throws Exception {
        Properties moProps = new Properties();
        // With no provider set this defaults to "StorageApi", which reaches the
        // startsWith("StorageAPI") branch below and registers an API credential.
        String protocol = builder.deviceProps.getProperty("provider", "StorageApi");
        moProps.setProperty("displayName", this.name);
        moProps.setProperty("name", this.moName);
        moProps.setProperty("vendor", builder.deviceProps.getProperty("vendor", ""));
        moProps.setProperty("modelId", builder.modelId);
        moProps.setProperty("ipAddress", builder.ipAddress);
        moProps.setProperty("type", builder.deviceProps.getProperty("type"));
        moProps.setProperty("category", "RAID");
        moProps.setProperty("isContainer", "true");
        moProps.setProperty("credentialName", builder.deviceProps.getProperty("credentialName"));
        if (this.availability != null) {
            moProps.setProperty("availability", this.availability);
        }
        // This test is case-sensitive, so "StorageAPI-SNMP" sets isSNMP true and copies the
        // community string, while a lower-case "snmp" provider leaves isSNMP false.
        if (protocol.contains("SNMP")) { // No I18N
            moProps.put("isSNMP", true);
            if (builder.deviceProps.containsKey("COMMUNITY")) { // NO I18N
                moProps.put("COMMUNITY", builder.deviceProps.getProperty("COMMUNITY"));  // NO I18N
            }
        } else {
            moProps.put("isSNMP", false);
        }
        moProps.put("timeout", builder.timeout);
        try {
            // If the DNS lookup fails, the exception is ignored and the object is created without
            // a dnsName.
            moProps.setProperty("dnsName", WatchUtil.getDNSName(builder.ipAddress));
        } catch (Exception ex) {
        }
        if (builder.deviceProps.getProperty("snmpVersion") != null) { // NO I18N
            moProps.setProperty("version", builder.deviceProps.getProperty("snmpVersion")); // NO I18N
        }
        if (builder.deviceProps.getProperty("USERNAME") != null) {  // NO I18N
            moProps.setProperty("userName", builder.deviceProps.getProperty("USERNAME"));  // NO I18N
        }
        if (builder.deviceProps.getProperty("CONTEXTNAME") != null) {  // NO I18N
            moProps.setProperty("contextName", builder.deviceProps.getProperty("CONTEXTNAME"));  // NO I18N
        }
        // deviceId is the key the following credential maps, Raid, ProductInfo and
        // additional-props rows all share.
        ManagedObject mo = SANUtil.createMO(moProps);
        // Adding to managedobject table
        long deviceId = SANDBUtil.addSanManagedObjectRow(recordList, dataObject, mo.getName(), "NULL", StorageDBValidator.validateString(location), System.currentTimeMillis() + "", "Raid");
        FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
        Long credentialID = fillCredentDetails.getCredentialID((String) moProps.get("credentialName"));
        // The order of these branches matters. "StorageAPI-SNMP" must match this combined case
        // before the startsWith("StorageAPI") test further down, otherwise only the API credential
        // would be registered. This branch maps both credentials: the main one as API and
        // snmpCredentialName as SNMP.
        if (protocol.equalsIgnoreCase("StorageAPI-SNMP") || protocol.equalsIgnoreCase("SNMP-StorageAPI")) { // No I18N
            DiscoveryUtil.getInstance().addToStorageAPICredentialMap(deviceId, credentialID);
            credentialID = fillCredentDetails.getCredentialID(builder.deviceProps.getProperty("snmpCredentialName"));
            DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(deviceId, credentialID);
        } else if (protocol.equalsIgnoreCase("smi")) {  // No I18N
            DiscoveryUtil.getInstance().addToStorageSMICredentialMap(deviceId, credentialID);
        } else if (protocol.equalsIgnoreCase("storageapi") || protocol.startsWith("StorageAPI")) { // No I18N
            DiscoveryUtil.getInstance().addToStorageAPICredentialMap(deviceId, credentialID);
        } else if (protocol.equalsIgnoreCase("cli")) { // No I18N
            DiscoveryUtil.getInstance().addToStorageCLICredentialMap(deviceId, credentialID);
        } else if (protocol.equalsIgnoreCase("snmp")) { // No I18N
            DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(deviceId, credentialID);
        }
        // Only a "storageapi" secondary provider registers a secondary credential, but any
        // non-null secondary provider still records secondaryIP when one is set.
        if (builder.secondaryProvider != null) {
            if (builder.secondaryProvider.equalsIgnoreCase("storageapi")) {
                credentialID = fillCredentDetails.getCredentialID(builder.secondaryCredential);
                DiscoveryUtil.getInstance().addToStorageSecondaryCredentialMap(deviceId, credentialID);
            }
            if (this.additionalProps == null) {
                // Created here when no props were supplied, so secondaryIP can still be stored by
                // addAdditionalPropsRow.
                this.additionalProps = new HashMap<>();
            }
            if (builder.secondaryIpAddress != null) {
                this.additionalProps.put("secondaryIP", builder.secondaryIpAddress); // No I18N
            }
        }
        addRaidRow(recordList, dataObject, deviceId, apiUtil);
        SANDBUtil.addProductInfoRow(recordList, dataObject, deviceId, StorageDBValidator.validateString(vendor), StorageDBValidator.validateString(model), StorageDBValidator.validateString(manufacturer), StorageDBValidator.validateString(version), StorageDBValidator.validateString(description, 500), StorageDBValidator.validateString(serialNumber), "Raid");
        // Must run after the secondaryIP insert above, or that property would not be written.
        addAdditionalPropsRow(recordList, deviceId, exception);
        // Published on the builder so later components, for example StorageGroupComponent's
        // RAID_ID, point at this new device.
        builder.moid = deviceId;
        builder.moName = mo.getName();
        builder.moDisplayName = mo.getDisplayName();
        out.info("Device added with name " + builder.moName);
        out.info("Device added with name " + mo.getDisplayName());
    }

    /**
     * Unlike the add path, this writes straight to the database instead of queuing records.
     * Capacities go through convertToTB, and product info is updated last.
     */
    private void updateRaidDetails(long raidId, APIUtil apiUtil) throws Exception {
        UpdateQuery raidUpdate = new UpdateQueryImpl("Raid");
        raidUpdate.setUpdateColumn("SYSTEM_INTERFACE", StorageDBValidator.validateString(this.systemInterface));
        raidUpdate.setUpdateColumn("RAID_LEVEL", StorageDBValidator.validateString(this.raidLevel));
        // Uses the same validators and convertToTB conversions as addRaidRow, so rediscovery
        // stores values in the same form as first discovery.
        raidUpdate.setUpdateColumn("NO_OF_DRIVES", StorageDBValidator.validateIntegerString(this.noOfDrives));
        raidUpdate.setUpdateColumn("SYSTEM_CAPACITY", String.valueOf(SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.rawCapacity))));
        raidUpdate.setUpdateColumn("CONFIG_CAPACITY", SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.configuredCapacity)));
        raidUpdate.setUpdateColumn("USED_CAPACITY", SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.usedCapacity)));
        raidUpdate.setUpdateColumn("FREE_CAPACITY", SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.freeCapacity)));

        String additionalDat = apiUtil.mapToJSON(StorageDBValidator.validateMap(this.additionalData));
        // JSON of 50000 characters or more is skipped, and the column keeps its previous value
        // instead of being overwritten.
        if (additionalDat.length() < 50000) {
            raidUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalDat);
        }
        // raidId is the moid of the existing managed object, so only that system's Raid row
        // changes.
        Criteria raidCrit = new Criteria(new Column("Raid", "DEVICE_ID"), raidId, Criteria.EQUAL);
        raidUpdate.setCriteria(raidCrit);

        DataAccess.update(raidUpdate);
        // Only when the server role is 2 and SPPRegionalSession.centralStatus is true is the same
        // update query also forwarded through ITOMEEDataTransfer.
        if (NmsUtil.getServerRole() == 2 && SPPRegionalSession.centralStatus) {
            ITOMEEDataTransfer.getInstance().sendUpdateQuery(raidUpdate, 376, 1, null, null, null);
        }
        updateProductInfo(raidId);
    }

    private void addRaidRow(Map<String, List<Record>> recordList, DataObject dataObject, long deviceId, APIUtil apiUtil) throws Exception {
        // The row is not written here; it becomes a Record appended to the shared recordList for
        // the caller to persist.
        Row raidRow = new Row("Raid");
        raidRow.set("DEVICE_ID", deviceId);
        raidRow.set("SYSTEM_INTERFACE", StorageDBValidator.validateString(this.systemInterface));
        raidRow.set("RAID_LEVEL", StorageDBValidator.validateString(this.raidLevel));
        raidRow.set("NO_OF_DRIVES", new Integer(StorageDBValidator.validateIntegerString(this.noOfDrives)));
        // SYSTEM_CAPACITY is set as the string form of the converted value, while the other three
        // capacity columns take convertToTB's result directly; updateRaidDetails does the same.
        raidRow.set("SYSTEM_CAPACITY", String.valueOf(SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.rawCapacity))));
        raidRow.set("CONFIG_CAPACITY", SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.configuredCapacity)));
        raidRow.set("USED_CAPACITY", SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.usedCapacity)));
        raidRow.set("FREE_CAPACITY", SANCliUtil.convertToTB(StorageDBValidator.validateLongString(this.freeCapacity)));
        StorageDBValidator.addAdditionalDatatoRow(raidRow, apiUtil.mapToJSON(StorageDBValidator.validateMap(this.additionalData)));
        List<Record> lr = new ArrayList<>();
        Record record = Record.from(raidRow.getColumns(), raidRow.getValues());
        // Reusing an existing list lets several components add "Raid" records under one key
        // without replacing each other's entries.
        if (recordList.containsKey("Raid")) {
            lr = recordList.get("Raid");
        }
        lr.add(record);
        recordList.put("Raid", lr);
        // For server role 2 the row is also added to the DataObject, as well as queued as a
        // Record.
        if (NmsUtil.getServerRole() == 2) {
            dataObject.addRow(raidRow);
        }
    }

    private void addAdditionalPropsRow(Map<String, List<Record>> recordList, long deviceId, StorageException exception) {
        // A null map adds nothing; otherwise one StorageAdditionalProps record is queued per key,
        // all tied to deviceId as MOID.
        if (this.additionalProps != null) {
            for (String key : this.additionalProps.keySet()) {
                try {
                    Row propsRow = new Row("StorageAdditionalProps");
                    propsRow.set("MOID", deviceId);
                    propsRow.set("PROPNAME", key);
                    propsRow.set("PROPVAL", StorageDBValidator.validateString(this.additionalProps.get(key)));
                    List<Record> lr = new ArrayList<>();
                    Record record = Record.from(propsRow.getColumns(), propsRow.getValues());
                    if (recordList.containsKey("StorageAdditionalProps")) {
                        lr = recordList.get("StorageAdditionalProps");
                    }
                    lr.add(record);
                    recordList.put("StorageAdditionalProps", lr);
                } catch (Exception e) {
                    out.throwing(e);
                    exception.addException(e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal, componentType, e.getMessage());
                }
            }
        }
    }

    private void updateProductInfo(long deviceId) throws Exception {
        UpdateQuery productInfoUpdateQuery = new UpdateQueryImpl("ProductInfo");
        productInfoUpdateQuery.setUpdateColumn("VENDOR", StorageDBValidator.validateString(this.vendor));
        productInfoUpdateQuery.setUpdateColumn("MODEL", StorageDBValidator.validateString(this.model));
        productInfoUpdateQuery.setUpdateColumn("MANUFACTURER", StorageDBValidator.validateString(this.manufacturer));
        productInfoUpdateQuery.setUpdateColumn("FW_VER", StorageDBValidator.validateString(this.version));
        // The description uses the same 500 argument as in the add path's addProductInfoRow call,
        // so updated and newly added rows are validated alike.
        productInfoUpdateQuery.setUpdateColumn("PRODUCT_DESC", StorageDBValidator.validateString(this.description, 500));
        productInfoUpdateQuery.setUpdateColumn("SERIAL_NO", StorageDBValidator.validateString(this.serialNumber));

        Criteria prodCrit = new Criteria(new Column("ProductInfo", "DEVICE_ID"), deviceId, Criteria.EQUAL);
        productInfoUpdateQuery.setCriteria(prodCrit);

        DataAccess.update(productInfoUpdateQuery);
        // Forwarded under the same server-role and central-status condition as the Raid update.
        if (NmsUtil.getServerRole() == 2 && SPPRegionalSession.centralStatus) {
            ITOMEEDataTransfer.getInstance().sendUpdateQuery(productInfoUpdateQuery, 376, 1, null, null, null);
        }
    }

    @Override
    public int getComponentType() {
        return componentType;
    }

}
