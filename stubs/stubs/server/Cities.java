/*
 * Stand-in for the app's servers (service host, weather host), which can't be had.
 * Cities is the one city table both stand-ins and assets/citylist.xml use: display name, the
 * weather host's city code ("mobeecode") and the service host's city code ("city").
 */
package stubs.server;

final class Cities {
    static final class City {
        final String name;
        final String mobee;
        final String code;

        City(String name, String mobee, String code) {
            this.name = name;
            this.mobee = mobee;
            this.code = code;
        }
    }

    static final City[] ALL = {
            new City("北京", "M1001", "C1001"), new City("上海", "M1002", "C1002"),
            new City("广州", "M1003", "C1003"), new City("深圳", "M1004", "C1004"),
            new City("杭州", "M1005", "C1005"), new City("南京", "M1006", "C1006"),
            new City("成都", "M1007", "C1007"), new City("武汉", "M1008", "C1008"),
            new City("西安", "M1009", "C1009"), new City("天津", "M1010", "C1010")};

    private Cities() {
    }

    static City byCode(String code) {
        for (City c : ALL) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    static City byMobee(String mobee) {
        for (City c : ALL) {
            if (c.mobee.equals(mobee)) {
                return c;
            }
        }
        return null;
    }

    static City byName(String name) {
        for (City c : ALL) {
            if (c.name.equals(name) || name.startsWith(c.name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The city list reply, also the content of assets/citylist.xml. It carries no status/msg: the
     * app's parser reads no text under them and nothing checks them.
     */
    static String listXml() {
        Xml x = new Xml().open("root").open("citylist");
        for (City c : ALL) {
            x.open("cityinfo").el("name", c.name).el("mobeecode", c.mobee).el("city", c.code).close("cityinfo");
        }
        return x.close("citylist").close("root").toString();
    }
}
