/*
 * Builds one shared settings object for the client from three sources: bundled asset property
 * files, device facts such as SDK level, IMSI and network type, and key/value rows in the
 * panguso_framework_cfg group of the PanguPrefs content provider. getInstance creates it lazily
 * through load, and reload swaps in a freshly loaded copy only when loading succeeds. load runs
 * its steps in a fixed order, so provider values override asset defaults and the network choice is
 * settled last. saveToProvider writes the user-editable values back to the same rows that
 * loadFromProvider reads.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * 客户端配置信息数据类, 由数据提供者 ( ContentProvider) 提供.
 * 
 */

public final class AppConfig {

	/**
	 * Zero-length array used only as the monitor that guards instance in getInstance and reload.
	 */
	private static byte[] lock = new byte[0];
	private static AppConfig instance = null;

	public String apn = "internet";
	/**
	 * Read from the provider key foce_use_cmwap, but load forces it to false when isOms is false,
	 * and it then decides apn.
	 */
	public boolean useCmwap = false;
	/**
	 * Set from AppUtils.isCmwapOrCmnet at load time, unlike useCmwap, which is a stored setting.
	 */
	public boolean isCmwap = false;
	public String serviceHost = "203.0.113.12";
	/**
	 * Raw key/value pairs from se.properties, read through getServiceEntry and cleared at the
	 * start of each loadServiceEntries call.
	 */
	private Map serviceEntries = new TreeMap();
	public boolean isOms = true;
	public int sdkVersion = 3;
	public String imsi = "";

	/**
	 * Market from config.properties, used only when the provider has no market row.
	 */
	private String defaultMarket = "";
	public String market = "";
	public long lastNetworkConnectTs = 0;
	public boolean autoUpgrade = true;
	public boolean hasVoice = false;// have voice module
	private int searchbarFunc = 0;
	public int textSize = 2;
	public boolean flag1 = false;
	public boolean autoRotate = false;
	public boolean flag2 = false;
	public boolean flag3 = false;
	public boolean flag4 = false;
	public String extraA = "";
	public String extraB = "";
	public String extraC = "";
	public boolean loggedIn = false;// user logged in during this run
	public boolean bookChannel = false;
	public String bk = "";
	public boolean running = true;
	public boolean weiboListLoaded = false;
	public boolean weiboListPending = false;
	public boolean keepWeiboList = false;

	private static int unusedCounter = 0;
	/**
	 * These three statics are overwritten by loadServiceEntries on every load, so the most
	 * recently loaded instance decides them for all instances.
	 */
	public static String musicHost = "203.0.113.29";
	public static String musicProxyHost = "10.0.0.172";
	public static String musicProxyPort = "80";

	/**
	 * Loads once under lock; if load throws anything, the instance falls back to a plain
	 * constructor with field defaults, so callers never get null.
	 */
	public static AppConfig getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				try {
					instance = load(context);
				} catch (Throwable e) {
					Log.e("Cfg", "exception load cfg, reset to default", e);
					instance = null;
				}
				if (instance == null) {
					instance = new AppConfig();
				}
			}
		}
		return instance;
	}

	private AppConfig() {
	}

	/**
	 * Reads every row in the group and keeps only non-empty values of known keys; unknown keys and
	 * ap_name are ignored.
	 */
	private void loadFromProvider(ContentResolver cr) {
		String s = null;
		Cursor cursor = null;
		try {
			cursor = cr.query(PanguPrefs.prefUri, null, "p_group=\"panguso_framework_cfg\"", null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String key = cursor.getString(cursor.getColumnIndexOrThrow("p_name"));
					String value = cursor.getString(cursor.getColumnIndexOrThrow("p_value"));
					Log.d("Cfg", key + "=" + value);
					if (value != null && value.length() > 0) {
						if ("ap_name".equals(key)) {
							// ap_name is not loaded from the provider
						} else if ("foce_use_cmwap".equals(key)) {
							this.useCmwap = StringUtil.parseBooleanOr(value, false);
						} else if ("last_network_connect_ts".equals(key)) {
							this.lastNetworkConnectTs = StringUtil.parseLongOr(value, 0);
						} else if ("searchbar_func".equals(key)) {
							this.searchbarFunc = StringUtil.parseIntOr(value, 0);
						} else if ("text_size".equals(key)) {
							this.textSize = StringUtil.parseIntOr(value, 2);
						} else if ("auto_rotate".equals(key)) {
							this.autoRotate = StringUtil.parseBooleanOr(value, false);
						} else if ("market".equals(key)) {
							s = value;
							// The placeholder marks a market that was deliberately saved as empty,
							// so s becomes "" rather than staying null and the default is not
							// applied again.
							if (NO_MARKET_HOLDER_20111129.equals(s)) {
								s = "";
							}
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.deactivate();
		} catch (Exception e) {
			Log.e("Cfg", "Exception:", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		// A null s means no market row was read, or the query failed, so the asset default is used
		// and all settings are written back to create the rows. For example, a first run with
		// market=abc in config.properties stores abc, and later runs read abc from the provider.
		if (s == null) {
			market = this.defaultMarket;
			Log.d("Cfg", "set Market as: " + this.market);
			saveToProvider(cr);
		} else {
			market = s;
		}
	}

	/**
	 * load runs outside the lock, so readers keep the old instance until the new one is complete;
	 * when load throws, the old instance stays.
	 */
	public static void reload(Context context) {
		AppConfig c = null;
		try {
			c = load(context);
		} catch (Throwable e) {
			Log.e("Cfg", "Exception reload cfg", e);
			c = null;
		}
		if (c != null) {
			synchronized (lock) {
				instance = c;
			}
			Log.i("Cfg", "Cfg reloaded success!");
		}
	}

	/**
	 * Steps run in a fixed order: assets, SDK level, OMS probe, IMSI, network type, service
	 * entries, then provider values, after which useCmwap is corrected and apn derived. An
	 * exception in the asset block leaves the remaining asset fields at their defaults.
	 */
	private static AppConfig load(Context context) {
		AppConfig config = new AppConfig();
		try {
			Properties props = new Properties();
			props.load(context.getAssets().open(CONF_PROP));

			String entry = props.getProperty(PROP_SE);
			config.serviceHost = StringUtil.extractHost(entry);
			Log.d("Cfg", "service entry: " + entry + ", host: " + config.serviceHost);

			String au = props.getProperty(PROP_AU);
			config.autoUpgrade = StringUtil.parseBooleanOr(au, true);
			Log.d("Cfg", "property auto_upgrade=" + au + "->" + config.autoUpgrade);

			String voice = props.getProperty(PROP_VOICE);
			config.hasVoice = StringUtil.parseBooleanOr(voice, false);
			Log.d("Cfg", "property has_voice=" + voice + "->" + config.hasVoice);

			config.defaultMarket = props.getProperty(PROP_MARKET);
			Log.d("Cfg", "property market: " + config.defaultMarket);

		} catch (Exception e) {
			Log.e("Cfg", "Exception load conf.properties", e);
		}

		// Falls back to 3 when the SDK string does not parse.
		config.sdkVersion = StringUtil.parseIntOr(Build.VERSION.SDK, 3);

		try {
			// isOms depends on whether a marker class can be loaded; which class is probed depends
			// on the SDK level, and a missing class lands in the catch.
			if (config.sdkVersion <= 3) {
				Class.forName("oms.mms.IDMService");
			} else {
				Class.forName("oms.frmwork.gesture.GestureEvent");
			}

			config.isOms = true;
		} catch (Exception ex) {
			Log.d("Cfg", "The os is not OMS");
			config.isOms = false;
		}
		Log.d("Cfg", "OMS=" + config.isOms);
		Log.d("Cfg", "sdkVersion=" + config.sdkVersion);

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If the lookup throws, imsi keeps its empty default.
			config.imsi = tm.getSubscriberId();
		} catch (Exception e) {
			Log.e("Cfg", "Exception ", e);
		}
		Log.d("Cfg", "IMSI=" + config.imsi);

		config.isCmwap = AppUtils.isCmwapOrCmnet(context);
		Log.d("Cfg", "CMWapOrCMNet: " + config.isCmwap);

		config.loadServiceEntries(context);

		final ContentResolver cr = context.getContentResolver();
		// Must follow the asset step because it uses defaultMarket, and must precede the two
		// checks below because it sets useCmwap; a save it triggers writes apn while apn still
		// holds its initial "internet".
		config.loadFromProvider(cr);

		// Stops the stored preference from taking effect on devices where the OMS probe failed.
		if (!config.isOms) {
			config.useCmwap = false;
		}

		if (config.useCmwap) {
			config.apn = "wap";
		} else {
			config.apn = "internet";
		}

		return config;
	}

	/**
	 * Fills serviceEntries from se.properties, then resolves the music host and proxy, using
	 * built-in defaults for missing or empty keys.
	 */
	private void loadServiceEntries(Context context) {
		serviceEntries.clear();

		try {
			Properties props = new Properties();
			props.load(context.getAssets().open(SE_PROP));

			Set s = props.entrySet();
			Iterator it = s.iterator();
			while (it.hasNext()) {

				Map.Entry entry = (Map.Entry) it.next();
				Log.d("Cfg", "se: " + entry.getKey() + "=" + entry.getValue());
				serviceEntries.put(entry.getKey().toString(), entry.getValue().toString());
			}
		}

		catch (Exception ex) {
			Log.e("Cfg", "Exception load " + SE_PROP, ex);
		}

		this.musicHost = this.getServiceEntry(SE_MUSIC_HOST, DEFAULT_MUSIC_HOST);
		Log.i("Cfg", "MusicHost: " + this.musicHost);
		String musicProxy = this.getServiceEntry(SE_MUSIC_PROXY, DEFAULT_MUSIC_PROXY);
		// Splits at the last colon, so a value like proxyhost:8080 gives host proxyhost and port
		// 8080; the value must contain a colon.
		this.musicProxyHost = musicProxy.substring(0, musicProxy.lastIndexOf(':'));
		this.musicProxyPort = musicProxy.substring(musicProxy.lastIndexOf(':') + 1);
	}

	/**
	 * Returns defaultEntry both for a missing key and for an empty value.
	 */
	public final String getServiceEntry(String key, String defaultEntry) {
		String entry = (String) serviceEntries.get(key);
		if (entry == null || entry.length() <= 0) {
			entry = defaultEntry;
		}
		return entry;
	}

	/**
	 * Booleans are stored as "1" or "0" and numbers as decimal text; the method always returns
	 * true.
	 */
	public final boolean saveToProvider(ContentResolver cr) {
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "ap_name", this.apn);
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "last_network_connect_ts", Long.toString(this.lastNetworkConnectTs));
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "searchbar_func", Integer.toString(this.searchbarFunc));
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "text_size", Integer.toString(this.textSize));
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "auto_rotate", this.autoRotate ? "1" : "0");
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "foce_use_cmwap", this.useCmwap ? "1" : "0");

		// A null or empty market is stored as the placeholder so that a later load can tell
		// "empty" from "never saved".
		PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "market", this.market != null && this.market.length() > 0 ?this.market : NO_MARKET_HOLDER_20111129);

		return true;
	}

    private static final String NO_MARKET_HOLDER_20111129 = "no_market_holder_20111129";

    private static final String CONF_PROP = "config.properties";
    private static final String SE_PROP = "se.properties";

    private static final String PROP_SE = "serviceentry";
    private static final String PROP_AU = "auto_upgrade";
    private static final String PROP_MARKET = "market";
    private static final String PROP_VOICE = "has_voice";

    public static final String SE_MUSIC_HOST = "music_host";

    private static final String DEFAULT_MUSIC_HOST = "203.0.113.29";

    public static final String SE_MUSIC_PROXY = "music_wap_proxy";

    private static final String DEFAULT_MUSIC_PROXY = "10.0.0.172:80";

}
