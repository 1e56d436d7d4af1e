/*
 * Declares the storage device model identifiers, one public String constant per supported array,
 * switch, NAS or tape library model. The class holds no state and no methods, so callers simply
 * compare a model id string against these values. The values are numeric strings rather than ints,
 * which matches the String modelId that StorageInstanceBuilder reads from device properties. The
 * numbers are not contiguous: several values, such as 3, 4, 7 and 23, have no constant here, and
 * two names share one value.
 */
package com.me.opstor.constants;

/**
 * Each constant is static final, so its value is a compile-time constant and is copied into the
 * classes that use it when they are compiled.
 */
public class OpStorModelManager {
    /**
     * Ids are compared as strings, so callers must use equals rather than ==, and an id with
     * padding or leading zeros such as "01" matches nothing here.
     */
    public static final String LSI = "1";
    public static final String STORAGETEK_TAPELIBRARY = "2";
    public static final String ACCORDANCE = "5";
    public static final String BROCADE_FC_SWITCH = "6";
    public static final String SNIA_FC_SWITCH = "8";
    public static final String CISCO_FC_SWITCH = "9";
    public static final String ATL_TAPELIBRARY = "10";
    public static final String HITACHI_THUNDER = "11";
    public static final String ADIC_1000_TAPELIBRARY = "12";
    /**
     * NETAPP_SNMP further down holds the same "13", so a model id of "13" equals both names and
     * the two cannot be told apart by value.
     */
    public static final String NETAPP_RAID = "13";
    public static final String OVERLAND_TAPELIBRARY = "14";
    public static final String ADIC_100_TAPELIBRARY = "15";
    public static final String INFORTREND = "16";
    public static final String QUALSTAR_TAPELIBRARY = "17";
    public static final String EMC_CLARIION = "18";
    public static final String ARECA = "19";
    public static final String HP_EVA_CLI = "20";
    public static final String EMC_CENTERA= "21";
    public static final String IBM_3584_TAPELIBRARY= "22";
    public static final String IBM_ESS = "24";
    public static final String HITACHI_LIGHTNING = "26";
    public static final String HP_EVA_SMI = "27";
    public static final String HP_TL_TAPELIBRARY = "28";
    public static final String STOREDGE_6920 = "29";
    public static final String HDS_SMI = "30";
    public static final String ADIC_500_TAPELIBRARY = "32";
    public static final String EMC_SYMMETRIX = "34";
    public static final String DELL_EQUALLOGIC = "35";
    public static final String STK_SL_8500_TAPELIBRARY = "37";
    public static final String IBM_TS3100_TAPELIBRARY = "38";
    public static final String IBM_DS8000 = "41";
    public static final String SPECTRALOGIC = "42";
    public static final String SPECTRALOGIC_SECOND_MODEL = "43";
    public static final String IBM_TS3200_TAPELIBRARY = "44";
    public static final String PROMISE_RAID = "45";
    public static final String HP_MSA_P2000 = "46";
    public static final String FIBRENETIX = "48";
    public static final String EMC_CELERRA_SMI = "50";
    /**
     * Both this name and NETAPP_RAID yield "13", so switch statements over these constants cannot
     * list both as case labels.
     */
    public static final String NETAPP_SNMP="13";
    public static final String HP_3PAR = "51";
    public static final String EMC_VNX_FILE = "53";
    public static final String EMC_CELERRA_CLI = "54";
    public static final String EMC_VNX_BLOCK = "55";
    public static final String PURESTORAGE = "61";
    public static final String EMC_ISILON = "62";
    public static final String EMC_UNITY = "65";
    public static final String EMC_VNXE_3_SERIES = "66";
    public static final String EMC_VNXE_3200 = "67";
    public static final String IBM_VXX00="68";
    public static final String NETAPP_E="69";
    public static final String DELL_COMPELLENT="70";
    public static final String HPE_NIMBLE="71";
    public static final String PURESTORAGE_API = "72";
    public static final String ONTAPCLUSTER = "73";
    public static final String HUAWEI = "74";
    public static final String HITACHI = "75";
    public static final String FUJITSU_STORAGE="76";
    public static final String SYNOLOGY_DSM = "77";
    public static final String HUAWEI_18800 = "78";
    public static final String HUAWEI_CLUSTER = "79";
    public static final String FUSION_STORAGE = "80";
    public static final String INFINIDAT_STORAGE = "81";
    public static final String HPE_STORAGE = "82";
    public static final String KAMINARIO_STORAGE = "83";
    public static final String QNAP_STORAGE = "84";
    /**
     * ISILON_STORAGE ("85") and EMC_ISILON ("62") are separate ids, so code that checks only one
     * of them will not match devices carrying the other.
     */
    public static final String ISILON_STORAGE = "85";
    public static final String IBMDS_STORAGE = "86";
    /**
     * From here on the declaration order is not numeric: "90" comes before "87" and "88", and "92"
     * before "91", so the position of a constant says nothing about its value.
     */
    public static final String IBM_SPECTRUM_VIRTUALIZE = "90";
    public static final String IBM_FS_840_900_STORAGE = "87";
    public static final String EMC_UNITY_STORAGE = "88";
    public static final String HPE_STORONCE = "92";
    public static final String HPE_PRIMERA_STORAGE = "91";
    public static final String FUSION_8X = "93";
    public static final String EMC_DATA_DOMAIN = "94";
    public static final String EMC_UNISPHERE = "95";
    public static final String HPE_XP = "96";
    public static final String DELL_EMC_POWERVAULT_ME4 = "97";
    public static final String TEGILE_INTELLIFLASH = "98";
    public static final String DELL_EMC_POWERSTORE = "99";
    /**
     * From here on the ids have three digits, so sorting them as strings puts "100" before "99"
     * and "11"; compare them with Integer.parseInt if a numeric order is needed.
     */
    public static final String HPE_MSA_API = "100";
    public static final String HITACHI_NAS="101";
    public static final String LENOVO_STORAGE="102";
    public static final String IBM_DS_API = "103";
    public static final String ORACLE_ZFS_STORAGE= "104";
    public static final String NETAPP_E_SERIES = "105";
    public static final String LENOVO_DG_DM_SERIES = "106";
    public static final String DELL_POWERMAX = "107";
    public static final String LENOVO_DS_SERIES = "108";
    public static final String MACROSAN= "109";
    public static final String INSPUR_STORAGE= "110";
    /**
     * "111" is the highest id declared; a model id above it, or in one of the gaps, has no named
     * constant in this class.
     */
    public static final String QUMULO_STORAGE = "111";
}
