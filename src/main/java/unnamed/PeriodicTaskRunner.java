/*
 * Driven by timer ticks, decides which background requests are due and dispatches them on the
 * service. Each task keeps its own last-run value, compared against tickTime. The first tick while
 * service.ready is false sets it true and resets per-task state. Version checks, market info and
 * IP stats go through BkService.dispatchRequest. The dynamic-info refresh calls the network
 * handler directly with a DynamicInfoCallback, trying up to 10 times until it reports success.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.service.BkService;

/**
 * Utility class used to execute periodic tasks
 */
public final class PeriodicTaskRunner implements TimeListener {
    
    private BkService service;
    
    public PeriodicTaskRunner(BkService service) {
        this.service = service;
        
        // Last check version time
        lastVersionCheck = 0;
        lastIpStatTime = 0;
        marketInfoPosted = false;
        lastMarketInfoTime = 0;
        lastRefreshTime = 0;
        refreshAttempts = 0;
        refreshDone = false;
    }

    private long lastVersionCheck;
    private long lastIpStatTime;
    private boolean marketInfoPosted;
    private long lastMarketInfoTime;
    long lastRefreshTime;
    boolean refreshDone;
    private int refreshAttempts;
    
    @Override
    public final void onTick(long tickTime) {
        Context context = service.getApplicationContext();
        // The reset clears every field except lastVersionCheck, so the version-check interval
        // survives a service restart of readiness.
        if (!service.ready) {
            service.ready = true;
            lastIpStatTime = 0;
            marketInfoPosted = false;
            lastMarketInfoTime = 0;
            lastRefreshTime = 0;
            refreshDone = false;
            refreshAttempts = 0;
        }
        
        // 28800000 is eight hours when tickTime counts milliseconds. Since lastVersionCheck starts
        // at 0, the first tick with tickTime above that value fires at once.
        if (tickTime - lastVersionCheck > 28800000L) {
            lastVersionCheck = tickTime;
            Bundle reqInfo = new Bundle(2);
            reqInfo.putString("__obj", "sys");
            reqInfo.putString("__action", "checkversion");
            BkService.dispatchRequest(service, reqInfo, null, 0);
        }
        // The stored flag is reread at most once per 3600000 gap, which is one hour in
        // milliseconds. Once it reads true, marketInfoPosted blocks further checks until the reset
        // above.
        if (!marketInfoPosted && tickTime - lastMarketInfoTime > 3600000) {
            lastMarketInfoTime = tickTime;
            marketInfoPosted = StringUtil.parseBooleanOr(PanguPrefs.getPrefString(
                    context.getContentResolver(), "pangu_stat",
                    "posted_market_info_to_server", "0"), false);
            if (!marketInfoPosted) {
                Bundle reqInfo = new Bundle(2);
                reqInfo.putString("__obj", "network");
                reqInfo.putString("__action", "send_market_info");
                BkService.dispatchRequest(service, reqInfo, null, 0);
            }
        }
        // lastIpStatTime is updated even when no stat is sent, so a zero voice count still waits a
        // full gap before the next check.
        if (tickTime - lastIpStatTime > 28800000L) {
            lastIpStatTime = tickTime;
            if (VoiceRecognitionStat.voiceRecognizedCount(context.getContentResolver()) > 0) {
                Bundle reqInfo = new Bundle(2);
                reqInfo.putString("__obj", "network");
                reqInfo.putString("__action", "send_ip_stat_info");
                BkService.dispatchRequest(service, reqInfo, null, 0);
            }
        }
        
        // lastRefreshTime is not advanced here. The attempt counter grows on every try, including
        // ones that throw, so at most 10 tries happen between resets, e.g. attempts 0 through 9
        // run and the eleventh tick is skipped.
        if (tickTime > lastRefreshTime && !refreshDone && refreshAttempts < 10) {
            refreshAttempts++;
            Bundle reqInfo = new Bundle(2);
            reqInfo.putString("__obj", "network");
            reqInfo.putString("__action", "refresh_dynamic_info");
            try {
                // The network handler is called directly rather than through dispatchRequest, so a
                // DynamicInfoCallback bound to this runner can be passed. A return value above 0
                // marks the refresh done.
                ActionHandler obj = (ActionHandler) service.actionHandlers.get("network");
                if (obj == null) {
                    Log.e("BkService", "No action obj map for: network");
                } else {
                    if (obj.execute(reqInfo, new DynamicInfoCallback(this)) > 0) {
                        refreshDone = true;
                    }
                }
            } catch (Throwable ex) {
                // Catching Throwable keeps a failing handler from propagating out of the tick,
                // which would skip the remaining listeners' work.
                Log.e("BkService", "Exception,", ex);
            }
        }
    }
}
