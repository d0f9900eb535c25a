/*
 * Stand-in for members that only the OMS (OPhone) platform has: NetworkInfo.getApType(),
 * NetworkInfo.getInterfaceName() and the static Socket.setInterface(String), used by the APN
 * classes (Apn*, PrimaryNetworkHandler, RestrictedNetworkHandler). Where the platform has the
 * member it is called; elsewhere the getters give null and setInterface does nothing.
 */
package unnamed;

import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.Socket;

public final class OmsNetwork {

    private OmsNetwork() {
    }

    public static String getApType(NetworkInfo info) {
        return (String) call(info, NetworkInfo.class, "getApType");
    }

    public static String getInterfaceName(NetworkInfo info) {
        return (String) call(info, NetworkInfo.class, "getInterfaceName");
    }

    public static void setInterface(String name) {
        try {
            Method m = Socket.class.getMethod("setInterface", String.class);
            m.invoke(null, name);
        } catch (NoSuchMethodException e) {
            // not an OMS platform
        } catch (Exception e) {
            Log.e("OmsNetwork", "setInterface", e);
        }
    }

    private static Object call(Object target, Class cls, String name) {
        if (target == null) {
            return null;
        }
        try {
            return cls.getMethod(name).invoke(target);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            Log.e("OmsNetwork", name, e);
            return null;
        }
    }
}
