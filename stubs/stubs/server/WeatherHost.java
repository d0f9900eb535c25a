/*
 * Stand-in for the app's weather host (weather.action and the weather icons), which can't be had.
 * GET /mservices/weather/weather.action?citycode=<mobeecode> answers the condition code (0-47,
 * the usual weather condition numbering) and the forecast low/high for that city and day; any
 * other path (the icon directory from se.properties mobee_weathericon) answers a generated icon.
 */
package stubs.server;

import java.io.IOException;
import java.time.LocalDate;

final class WeatherHost implements StandIns.Route {
    /** condition code and its text */
    private static final String[][] CONDITIONS = {
            {"32", "晴"}, {"30", "多云"}, {"26", "阴"}, {"11", "小雨"}, {"12", "中雨"},
            {"4", "雷阵雨"}, {"14", "小雪"}, {"20", "雾"}};

    @Override
    public void handle(Call c) throws IOException {
        if (c.path.endsWith("/weather.action")) {
            weather(c);
        } else {
            String name = c.path.substring(c.path.lastIndexOf('/') + 1);
            c.png(Png.make(48, 48, name));
        }
    }

    private void weather(Call c) throws IOException {
        Cities.City city = Cities.byMobee(c.p("citycode"));
        if (city == null) {
            c.xml(ServiceHost.status("1", "unknown citycode " + c.p("citycode")));
            return;
        }
        LocalDate today = LocalDate.now();
        Xml x = new Xml().open("root").el("city", city.name)
                .open("condition").el("code", code(city.mobee, 0)).el("text", text(city.mobee, 0))
                .el("temp", (low(city.mobee, 0) + high(city.mobee, 0)) / 2).el("date", today.toString()).close("condition");
        for (int d = 0; d < 3; d++) {
            x.open("forecast").el("date", today.plusDays(d).toString()).el("code", code(city.mobee, d))
                    .el("text", text(city.mobee, d)).el("low", low(city.mobee, d)).el("high", high(city.mobee, d))
                    .close("forecast");
        }
        c.xml(x.close("root").toString());
    }

    private static int index(String mobee, int day) {
        return Math.abs((mobee + LocalDate.now().plusDays(day)).hashCode()) % CONDITIONS.length;
    }

    static String code(String mobee, int day) {
        return CONDITIONS[index(mobee, day)][0];
    }

    static String text(String mobee, int day) {
        return CONDITIONS[index(mobee, day)][1];
    }

    /** Seasonal low: colder in winter and in the northern cities (lower numbers in the table). */
    static int low(String mobee, int day) {
        int month = LocalDate.now().plusDays(day).getMonthValue();
        int season = 12 - Math.abs(7 - month) * 3; // 12 in July, -6 in January
        int south = 0;
        Cities.City city = Cities.byMobee(mobee);
        if (city != null && (city.name.equals("广州") || city.name.equals("深圳"))) {
            south = 10;
        }
        return season + south + Math.abs((mobee + day).hashCode()) % 4;
    }

    static int high(String mobee, int day) {
        return low(mobee, day) + 6 + Math.abs((mobee + "h" + day).hashCode()) % 5;
    }

    /** Short text for a city and day, e.g. "晴 3~10℃" (news tab weather category). */
    static String describe(String mobee, int day) {
        return text(mobee, day) + " " + low(mobee, day) + "~" + high(mobee, day) + "℃";
    }
}
