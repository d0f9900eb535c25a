/*
 * Shared string keys for the online-mode and saved-state settings.
 */
package unnamed;

public final class SettingKeys {
    public static String modeOnlineKey = "mode.online";
    public static String savedStateKey = "sys.savedstate";
}
