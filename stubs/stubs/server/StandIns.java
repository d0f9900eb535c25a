/*
 * Stand-in for the app's servers, which can't be had: the service host (/panguso/..., /portal/...,
 * /appserver/...), the weather host (weather.action and weather icons) and the music host
 * (*.aspx). All three listen on 127.0.0.1; assets/config.properties and assets/se.properties point
 * the app at them. Replies are computed from each request, and what users create (accounts,
 * favourites, history, subscriptions, weibo bindings, book shelf) lives in memory for one run.
 *
 * Start from the command line:  java stubs.server.StandIns [servicePort [weatherPort [musicPort]]]
 * or from a test:                StandIns.start();
 * Ports default to 18080, 18081 and 18082, or come from the system properties
 * stubs.server.service.port, stubs.server.weather.port and stubs.server.music.port.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandIns {
    public static final int SERVICE_PORT = port("stubs.server.service.port", 18080);
    public static final int WEATHER_PORT = port("stubs.server.weather.port", 18081);
    public static final int MUSIC_PORT = port("stubs.server.music.port", 18082);

    /** JVM-wide marker, so test classes loaded by different class loaders start the servers once. */
    private static final String RUNNING = "stubs.server.running";

    private StandIns() {
    }

    /** Starts the three stand-ins on the configured ports unless they already run in this JVM. */
    public static synchronized void start() {
        start(SERVICE_PORT, WEATHER_PORT, MUSIC_PORT);
    }

    public static synchronized void start(int servicePort, int weatherPort, int musicPort) {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        serve("service", servicePort, new ServiceHost());
        serve("weather", weatherPort, new WeatherHost());
        serve("music", musicPort, new MusicHost());
        System.setProperty(RUNNING, servicePort + "," + weatherPort + "," + musicPort);
    }

    public static void main(String[] args) {
        int s = args.length > 0 ? Integer.parseInt(args[0]) : SERVICE_PORT;
        int w = args.length > 1 ? Integer.parseInt(args[1]) : WEATHER_PORT;
        int m = args.length > 2 ? Integer.parseInt(args[2]) : MUSIC_PORT;
        start(s, w, m);
        System.out.println("stand-ins: service http://127.0.0.1:" + s + "/ weather http://127.0.0.1:" + w
                + "/ music http://127.0.0.1:" + m + "/");
    }

    private static void serve(String name, int port, final Route route) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    Call call = null;
                    try {
                        call = new Call(exchange);
                        route.handle(call);
                    } catch (Throwable t) {
                        System.err.println("stand-in " + exchange.getRequestURI() + ": " + t);
                        try {
                            exchange.sendResponseHeaders(500, -1);
                        } catch (IOException ignored) {
                            // reply already started
                        }
                    } finally {
                        exchange.close();
                    }
                }
            });
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            server.setExecutor(pool);
            server.start();
        } catch (BindException e) {
            // Another process holds the port: the app would talk to it, with other accounts and settings.
            throw new IllegalStateException("stand-in " + name + ": 127.0.0.1:" + port
                    + " is taken by another process; stop it (an earlier start or test run) and run again", e);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in " + name + " on port " + port, e);
        }
    }

    private static int port(String property, int def) {
        try {
            return Integer.parseInt(System.getProperty(property, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One stand-in server: answers every request it gets. */
    interface Route {
        void handle(Call call) throws IOException;
    }
}
