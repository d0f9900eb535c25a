/*
 * Each test starts an HttpServer on a free local port. Its one handler records, per path, the raw
 * query, the Accept-Encoding header and a hit count. It then answers according to the path: a gzip
 * body, a 302 to /target, an X-Updating header, 401, 503, or a WAP content type. A request sent in
 * absolute form, meaning it arrived as a proxy request, gets an empty body. screen() hosts the
 * services and opens WidgetActivity to obtain a BkServiceHelper, and download()/send() submit
 * tasks and wait for their result bundles. The tests compare what the server recorded with what
 * the service reported. After each test the server stops and the service's onDestroy runs.
 */
package com.welrerio.panguso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.widget.Provider;
import com.welrerio.panguso.widget.WidgetActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIns;
import unnamed.AbstractTask;
import unnamed.Base64Codec;
import unnamed.BkServiceHelper;
import unnamed.PanguPrefs;
import unnamed.FetchCallback;
import unnamed.TaskScheduler;

/**
 * The rules the service's requests rest on: signing, reply codes (401, X-Updating, errors), gzip,
 * redirects, token renewal after a 401, and the task scheduler's order and cancel. The replies come
 * from a small server of this test, on a free port, that answers each path in one way.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    private HttpServer server;
    /**
     * Set only after start() has picked the port; the /moved branch reads it per request, so it is
     * always set before any redirect is built.
     */
    private String base;
    /**
     * The handler writes on server threads while the test reads on its own thread, hence the
     * concurrent maps; proxy requests get an extra key beginning with "proxied ".
     */
    private final Map<String, String> queries = new ConcurrentHashMap<>();
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    /**
     * merge adds one per request, so retries show up: /wap ends at 3.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    @Before
    public void serve() throws Exception {
        StandIns.start(); // get_token
        // Port 0 lets the system choose a free port; 16 is the connection backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf stores "null" for a request with no query string.
            queries.put(path, String.valueOf(exchange.getRequestURI().getRawQuery()));
            headers.put(path, String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")));
            hits.merge(path, 1, Integer::sum);
            byte[] body = ("reply of " + path).getBytes(StandardCharsets.UTF_8);
            int code = 200;
            if (exchange.getRequestURI().isAbsolute()) {
                // asked as the network's proxy: the reply is empty
                queries.put("proxied " + exchange.getRequestURI().getHost() + ":"
                        + exchange.getRequestURI().getPort() + path, String.valueOf(exchange.getRequestURI().getRawQuery()));
                body = new byte[0];
            } else if (path.equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                // The try block closes the gzip stream before toByteArray, so the gzip trailer is
                // included in the body.
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            } else if (path.equals("/moved")) {
                code = 302;
                // The Location keeps a query, so the test can see that the followed request
                // carries from=moved ahead of the service's own parameters.
                exchange.getResponseHeaders().set("Location", base + "/target?from=moved");
            } else if (path.equals("/maint")) {
                exchange.getResponseHeaders().set("X-Updating", "true");
            } else if (path.equals("/auth")) {
                code = 401;
            } else if (path.equals("/broken")) {
                code = 503;
            } else if (path.equals("/wap")) {
                exchange.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml");
            }
            // With the JDK server, -1 means a reply with no body, whereas 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // The service is null when screen() was never called, as in the scheduler test.
        if (service != null) {
            service.onDestroy(); // the app ends with the test: its timer stops ticking
        }
    }

    private BkService service;

    private BkServiceHelper screen() throws Exception {
        Host.hostServices();
        // Kept in a field so stop() can destroy the service after the test.
        service = Host.service(BkService.class);
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(widgets).createWidget(Provider.class, R.layout.widget);
        WidgetActivity screen = Robolectric.buildActivity(WidgetActivity.class,
                new Intent().putExtra("widgetid", widgetId)).setup().get();
        Host.idle(200);
        return screen.getServiceHelper();
    }

    /**
     * No "uri" is given, so the body comes back as content_bytes, which text() reads.
     */
    private static Bundle download(BkServiceHelper helper, String url) {
        Bundle request = request("network", "cached_download");
        request.putString("method", "GET");
        request.putString("url", url);
        return send(helper, request);
    }

    private static Bundle request(String obj, String action) {
        Bundle request = new Bundle();
        request.putString("__obj", obj);
        request.putString("__action", action);
        return request;
    }

    private static Bundle send(BkServiceHelper helper, Bundle request) {
        Result result = new Result();
        assertTrue(helper.sendTask(request, result) > 0);
        assertTrue(Host.idleUntil(() -> result.bundle != null, 15000));
        return result.bundle;
    }

    private static String text(Bundle b) {
        byte[] bytes = b.getByteArray("content_bytes");
        // Returns null when the result carries no body bytes.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, d) reads the digest as positive, and %032x keeps leading zeros, giving 32
        // lowercase hex digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Digest = md5 of the sorted query "k=v;" pairs (digest left out) plus "token=" and the token. */
    @Test
    public void requestsAreSignedWithTheStoredToken() throws Exception {
        BkServiceHelper helper = screen();
        // The token is kept Base64-encoded in the TranscodeServer preferences under the key
        // "2.1.10085"; it is stored after the screen opens and before the request.
        RuntimeEnvironment.getApplication().getSharedPreferences("TranscodeServer", Context.MODE_PRIVATE)
                .edit().putString("2.1.10085", Base64Codec.encode("s3cret")).commit();

        assertEquals(200, download(helper, base + "/sign?b=2&a=1").getInt("code"));

        Map<String, String> params = new TreeMap<>();
        // Each pair is split at its first "=" only, so a value that contains "=" stays whole.
        for (String pair : queries.get("/sign").split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        // Digest is taken out of the parameters before the signed string is rebuilt from the rest.
        String digest = params.remove("Digest");
        assertTrue(params.containsKey("timestamp") && params.containsKey("Called"));
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder signed = new StringBuilder();
        for (String name : names) {
            // Names sort in String order, capitals first, so the string is
            // "Called=…;a=1;b=2;timestamp=…;" before "token=s3cret" is appended.
            signed.append(name).append('=').append(params.get(name)).append(';');
        }
        // The received digest is lowercased so its hex case cannot affect the comparison with
        // md5().
        assertEquals(md5(signed + "token=s3cret"), digest.toLowerCase());
        assertEquals("gzip", headers.get("/sign"));
    }

    /**
     * 401 → -2, X-Updating: true → -4, other errors → -5, a wap page (an operator's welcome page)
     * is asked for again twice and then gives -6; gzip bodies are unpacked, redirects followed.
     */
    @Test
    public void repliesMapToResultsAndErrorCodes() throws Exception {
        BkServiceHelper helper = screen();

        Bundle auth = download(helper, base + "/auth");
        assertEquals(-2, auth.getInt("errcode"));
        assertEquals(401, auth.getInt("code"));
        assertEquals(-4, download(helper, base + "/maint").getInt("errcode"));
        assertEquals(-5, download(helper, base + "/broken").getInt("errcode"));
        assertEquals(-6, download(helper, base + "/wap").getInt("errcode"));
        // Three hits on /wap are the first request plus the two retries made before -6 is
        // reported.
        assertEquals(3, (int) hits.get("/wap"));

        assertEquals("reply of /gzip", text(download(helper, base + "/gzip")));

        Bundle moved = download(helper, base + "/moved");
        assertEquals(200, moved.getInt("code"));
        assertEquals("reply of /target", text(moved));
        // The followed request keeps the Location's query first, with the service's own parameters
        // appended after "&".
        assertTrue(queries.get("/target").startsWith("from=moved&"));
    }

    /** A screen's request to a failing address is answered each time, past the 20 connections a host may hold. */
    @Test
    public void failedRepliesFreeTheirConnections() throws Exception {
        BkServiceHelper helper = screen();
        // The fetches run one after another: 25 is more than the 20 connections a host may hold,
        // so every fetch past the 20th is answered only if failed replies gave their connections
        // back.
        for (int i = 0; i < 25; i++) {
            // A one-element array lets the anonymous callback write a value the test can poll.
            int[] code = {0};
            helper.notifier.fetch(base + "/broken", new FetchCallback() {
                @Override
                public void onResult(int status, String url, String path, byte[] data, Object tag) {
                    code[0] = status;
                }
            }, null, null, true);
            assertTrue(Host.idleUntil(() -> code[0] != 0, 15000));
            assertEquals(503, code[0]);
        }
    }

    /** A 401 on a screen's request asks get_token for a new token; the caller still hears the 401. */
    @Test
    public void unauthorizedReplyRenewsTheToken() throws Exception {
        BkServiceHelper helper = screen();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TranscodeServer", 0);
        // A raw, non-Base64 value serves as the old token, so any change made by the renewal can
        // be detected.
        prefs.edit().putString("2.1.10085", "expired").commit();
        int[] code = {0};
        helper.notifier.fetch(base + "/auth", new FetchCallback() {
            @Override
            public void onResult(int status, String url, String path, byte[] data, Object tag) {
                code[0] = status;
            }
        }, null, null, true);

        assertTrue(Host.idleUntil(() -> code[0] != 0, 15000));
        assertEquals(401, code[0]);
        // The renewal finishes after the caller has heard the 401, so a second wait watches for
        // the preference to change.
        assertTrue(Host.idleUntil(() -> !"expired".equals(prefs.getString("2.1.10085", "expired")), 15000));
        assertTrue(prefs.getString("2.1.10085", "").length() > 0);
    }

    /**
     * On a mobile network with a proxy (as a cmwap connection has) the opened data connection sends
     * the service's requests through it. Empty replies are errors: no version offered, the channel
     * report not marked as posted, the voice count kept, no subscription status, and no weather,
     * day info or widget news.
     */
    @Test
    public void emptyRepliesThroughTheNetworkProxyAreErrors() throws Exception {
        // The JVM proxy properties point at this server, so the service's requests reach it in
        // absolute form and receive empty replies; the finally block clears them so later tests
        // connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            BkServiceHelper helper = screen();
            android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            // A voice count of 2 is stored first, so the test can check that a failed stat post
            // leaves it unchanged.
            PanguPrefs.putPrefString(cr, "pangu_stat", "voice_recognized_cnt", "2");

            assertEquals(-6, send(helper, request("network", "send_market_info")).getInt("errcode"));
            // The posted flag stays empty because the channel report failed.
            assertEquals("", PanguPrefs.getPrefString(cr, "pangu_stat", "posted_market_info_to_server", ""));
            // The channel report went through the proxy to the StandIns port and still carried its
            // query, beginning with channel=standin.
            assertTrue(queries.get("proxied 127.0.0.1:" + StandIns.SERVICE_PORT
                    + "/panguso/client/OptChannel.action").startsWith("channel=standin&"));

            assertEquals(-6, send(helper, request("network", "send_ip_stat_info")).getInt("errcode"));
            assertEquals("2", PanguPrefs.getPrefString(cr, "pangu_stat", "voice_recognized_cnt", ""));

            Bundle version = send(helper, request("sys", "checkversion"));
            assertEquals(-6, version.getInt("errcode"));
            assertEquals(null, version.getString("version_code"));

            Bundle subscribe = request("network", "subscribe");
            subscribe.putString("keyword", "kw");
            assertEquals(-6, send(helper, subscribe).getInt("errcode"));

            assertEquals(-6, send(helper, request("network", "refresh_weather")).getInt("errcode"));
            assertEquals(-6, send(helper, request("network", "refresh_dynamic_info")).getInt("errcode"));
            assertEquals(-6, send(helper, request("network", "refresh_widget_news")).getInt("errcode"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Queued tasks run lower priority value first; a cancelled task neither runs nor reports. */
    @Test
    public void schedulerRunsByPriorityAndDropsCancelledTasks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] ids = {0};
        // The supplier hands out task ids 1, 2, 3 and so on.
        TaskScheduler scheduler = new TaskScheduler(() -> ++ids[0]);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        List<String> told = Collections.synchronizedList(new ArrayList<>());
        // One latch per blocking step; busy reaches zero once all three of them are running.
        CountDownLatch[] hold = {new CountDownLatch(1), new CountDownLatch(1), new CountDownLatch(1)};
        CountDownLatch busy = new CountDownLatch(3);

        class Step extends AbstractTask {
            final String name;

            Step(String name) {
                // The completion callback records the name of each task that reports.
                super(context, task -> told.add(((Step) task).name));
                this.name = name;
            }

            @Override
            public void work() {
                if (name.startsWith("hold")) {
                    busy.countDown();
                    try {
                        // The fifth character of "hold0".."hold2" selects that step's latch.
                        hold[name.charAt(4) - '0'].await();
                    } catch (InterruptedException e) {
                        // An interrupted wait returns before the name is added to ran.
                        return;
                    }
                }
                ran.add(name);
            }
        }

        for (int i = 0; i < 3; i++) {
            scheduler.schedule(new Step("hold" + i), 0); // keeps the three workers busy
        }
        // All three workers must be blocked, so the tasks that follow wait in the queue instead of
        // starting at once.
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        Step late = new Step("p5");
        int lateId = scheduler.schedule(late, 5);
        // schedule returns the task id and also stores it in the task's state field.
        assertEquals(lateId, late.state);
        scheduler.schedule(new Step("p3"), 3);
        int dropped = scheduler.schedule(new Step("p1-cancelled"), 1);
        scheduler.schedule(new Step("p1"), 1);
        // Cancelled while still queued, so this task never reaches a worker.
        scheduler.cancel(dropped);
        // Only hold0's worker is freed, so the queued tasks run one at a time on that worker, in
        // priority order.
        hold[0].countDown(); // one worker free: it takes the queue in order

        // Four reports: hold0 followed by the three queued tasks that were not cancelled.
        assertTrue(Host.idleUntil(() -> told.size() == 4, 5000));
        assertEquals(List.of("hold0", "p1", "p3", "p5"), ran);
        hold[1].countDown();
        hold[2].countDown();
        // Releasing the other two blocking steps brings the count to six, and the cancelled task
        // is still absent.
        assertTrue(Host.idleUntil(() -> told.size() == 6, 5000));
        assertTrue(!told.contains("p1-cancelled"));
        scheduler.shutdown();
        // After shutdown the scheduler refuses new work with -1.
        assertEquals(-1, scheduler.schedule(new Step("after"), 1));
    }
}
