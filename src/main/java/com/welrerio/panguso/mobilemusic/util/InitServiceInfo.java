/*
 * Holds process-wide session and configuration values in static fields: the phone's MDN, order,
 * search, update and skin details, user agent and storage directories. These are read and written
 * through plain getters and setters without synchronization, so a setter simply overwrites the
 * last value. getRandKey joins its arguments with a fixed salt and hashes them through getMD5,
 * which hex-encodes the digest with byteArrayToHexString. prepareAllDir creates the SD-card
 * folders built from MobileMusicMusicInfoActivity.SDCARD when the class loads.
 */
package com.welrerio.panguso.mobilemusic.util;

import com.welrerio.panguso.mobilemusic.MobileMusicMusicInfoActivity;

import java.io.File;
import java.security.MessageDigest;

/**
 * InitServiceInfo
 * 
 */
public class InitServiceInfo {
    /**
     *The mdn of this phone
     */
    private static String MDN = "";
    /**
     * Returned by getMode; no setter changes it.
     */
    private static String MODE = "chinamobile";

    /**
     * Order and SearchInfo start as "", while OrderInfo, POST, the update and skin fields and
     * ContentId start as null until set.
     */
    private static String Order = "";

    private static String OrderInfo;

    private static String SearchInfo = "";

    private static String POST;
    /**
     * Defaults to 0 until setMemberInfoCode is called.
     */
    private static int MemberInfoCode;

    private static String updateInfo;
    private static String updateUrl;
    private static String updateCode;

    private static String skinVersion;
    private static String skinUrl;

    private static String qqOrder;
    private static long pid;
    /**
     * Changed by setUserAgent, while DEFAULT_UA keeps the starting value.
     */
    private static String USERAGENT = "OPhone_1.5";
    public static String DEFAULT_UA = "OPhone_1.5";
    private static String dataConnInterfaceName;

    private static String ContentId;

    /**
     * These SD paths are computed once at class load from SDCARD, so a later change to SDCARD does
     * not affect them.
     */
    public static String Store_Client_DIR = MobileMusicMusicInfoActivity.SDCARD
            + "/12530/";
    private static String Store_Ringtone_SD_DIR = MobileMusicMusicInfoActivity.SDCARD
            + "/12530/ringtone/";
    private static String Store_Song_SD_DIR = MobileMusicMusicInfoActivity.SDCARD
            + "/12530/song/";
    public static final String Store_Skin_DIR = MobileMusicMusicInfoActivity.SDCARD
            + "/12530/skin/";

    /**
     * prepareAllDir does not create these local paths.
     */
    private static String Store_Ringtone_Local_DIR = "/local/12530/ringtone/";
    private static String Store_Song_Local_DIR = "/local/12530/song/";

    public static final String Flat = "8";

    private static boolean isFromOther = false;

    /**
     * Platform version
     */
    public static String PLATFORM_VERSION = "2.0";
    /**
     * OMS version
     */
    public static String OMS_VERSION = "1.00";
    /**
     * CLIENT VERSION
     */
    public static String CLIENT_VERSION = "1.00";
    
    public static int DATABASE_VERSION = 2;
    
    public static String ITEM_COUNT = "10";

    /**
     * Each byte becomes two lowercase hex digits, so the output length is 2 * bytes.length. A
     * negative byte is shifted into 0..255 first, for example -1 becomes 255 and then "ff".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer(2 * bytes.length);
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                int value = bytes[i];
                if (value < 0)
                    value += 256;
                // Example: 10 gives "a", which is padded to "0a".
                String hex = Integer.toHexString(value);
                // pad single digits to two chars
                if (hex.length() % 2 == 1)
                    hex = "0" + hex;
                buffer.append(hex);
            }
        }
        return buffer.toString();
    }

    public static String getContentId()  {
        return ContentId;
    }

    public static String getDataConnInterfaceName()
    {
        return dataConnInterfaceName;
    }

    public static String getLocalRingtoneStoreDIR()
    {
        return Store_Ringtone_Local_DIR;
    }

    public static String getLocalSongStoreDIR()
    {
        return Store_Song_Local_DIR;
    }

    /**
     * Returns 32 lowercase hex characters for the MD5 digest. On any exception it prints the stack
     * trace and returns null.
     */
    public static String getMD5(byte[] bytes)
    {
        String str = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            str = byteArrayToHexString(digest.digest());
            return str;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public static String getMDN() {
        return MDN;
    }

    public static int getMemberInfoCode() {
        return MemberInfoCode;
    }

    public static String getMode() {
        return MODE;
    }

    public static String getOrder() {
        return Order;
    }

    public static String getOrderInfo()  {
        return OrderInfo;
    }

    public static String getPOST() {
        return POST;
    }

    public static long getPid() {
        return pid;
    }

    public static String getQqOrder() {
        return qqOrder;
    }

    /**
     * MD5 of the arguments followed by a fixed salt
     */
    public static String getRandKey(String userId,String password) {
    	
        // The hashed input is userId, then password, then the salt. getBytes() uses the platform
        // default charset, so non-ASCII input hashes according to that charset. A null argument is
        // appended as "null".
        final String salt = "<RAND_KEY_SALT>";
        StringBuilder builder = new StringBuilder();
        builder.append(userId);
        builder.append(password);
        builder.append(salt);
        return getMD5(builder.toString().getBytes());
    }
    
    public static String getRandKey(String userId, String password ,String extra) {
        // Here extra goes between userId and password: ("u","p","x") hashes "uxp" followed by the
        // salt.
        final String salt = "<RAND_KEY_SALT>";
        StringBuilder builder = new StringBuilder();
        builder.append(userId);
        builder.append(extra);
        builder.append(password);
        builder.append(salt);
        return getMD5(builder.toString().getBytes());
    }

    public static String getSDRingtoneStoreDIR()  {
        return Store_Ringtone_SD_DIR;
    }

    public static String getSDSongStoreDIR()
    {
        return Store_Song_SD_DIR;
    }

    public static String getSearchInfo()
    {
        return SearchInfo;
    }

    public static String getSkinUrl()
    {
        return skinUrl;
    }

    public static String getSkinVersioin()
    {
        return skinVersion;
    }

    public static String getUpdateCode() {
        return updateCode;
    }

    public static String getUpdateInfo() {
        return updateInfo;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static String getUserAgent() {
        return USERAGENT;
    }

    public static boolean isFromOther()  {
        return isFromOther;
    }

    /**
     * mkdirs also creates missing parents, and its result is ignored. Existing directories are
     * left untouched.
     */
    public static void prepareAllDir() {
        File ringDir = new File(Store_Ringtone_SD_DIR);
        if (!ringDir.exists())
            ringDir.mkdirs();

        File songDir = new File(Store_Song_SD_DIR);
        if (!songDir.exists())
            songDir.mkdirs();

        File skinDir = new File(Store_Skin_DIR);
        if (!skinDir.exists())
            skinDir.mkdirs();
    }

    public static void setContentId(String contentId) {
        ContentId = contentId;
    }

    public static void setDataConnInterfaceName(String name) {
        dataConnInterfaceName = name;
    }

    public static void setFromOther(boolean bool)  {
        isFromOther = bool;
    }

    public static void setMDN(String mdn) {
        MDN = mdn;
    }

    public static void setMemberInfoCode(int code) {
        MemberInfoCode = code;
    }

    public static void setOrder(String order) {
        Order = order;
    }

    public static void setOrderInfo(String orderInfo) {
        OrderInfo = orderInfo;
    }

    public static void setPOST(String post) {
        POST = post;
    }

    /**
     * The class name is needed because the parameter shadows the field.
     */
    public static void setPid(long pid) {
        InitServiceInfo.pid = pid;
    }

    public static void setQqOrder(String qqOrder) {
        InitServiceInfo.qqOrder = qqOrder;
    }

    public static void setSearchInfo(String searchInfo) {
        SearchInfo = searchInfo;
    }

    public static void setSkinUrl(String skinUrl) {
        InitServiceInfo.skinUrl = skinUrl;
    }

    public static void setSkinVersion(String version)  {
        skinVersion = version;
    }

    public static void setUpdateCode(String code) {
        updateCode = code;
    }

    public static void setUpdateInfo(String info) {
        updateInfo = info;
    }

    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    public static void setUserAgent(String ua) {
        USERAGENT = ua;
    }
}
