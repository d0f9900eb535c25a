/*
 * String keys for system properties: network connection, online mode, server host, current network
 * flow and saved state. Two values equal those in SettingKeys.
 */
package unnamed;

public final class SystemPropertyKeys {
    public static String networkConnected = "network.connected";
    public static String modeOnline = "mode.online";
    public static String serverHost  = "server.host";
    
    /** Key for the current network flow */
    public static String networkCurrentFlow = "newtork.currentflow";
    
    public static String savedState = "sys.savedstate";
}
