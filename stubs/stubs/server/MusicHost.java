/*
 * Stand-in for the app's music host (http://<music_host>/rdp/v5.1/*.aspx and the files it links
 * to), which can't be had. Catalogue, song lists, search, song details, lyrics, help texts and
 * batch lists are computed from the request. Billing and order endpoints (monthly plan, ring-back
 * tone, gifts, membership) answer unpaid; the licence/rights endpoints (operaterecord,
 * drm/operaterecord, drm/drmpush) always refuse, so a DRM song never gets play rights.
 * Songs, ringtones, DCF files, the skin zip and the client package are generated and served
 * with byte ranges. It is also the app's WAP proxy (se.properties music_wap_proxy): a request
 * line in proxy form (absolute URI) is answered as the plain one, and its path is recorded in
 * the system property stubs.server.music.proxied.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MusicHost implements StandIns.Route {
    private static final String BASE = "/rdp/v5.1/";
    private static final String[][] GROUPS = {
            {"recommendation", "新歌推荐"}, {"musicshow", "音乐秀场"}, {"servicesong", "精选彩铃"},
            {"online", "在线试听"}, {"drmmusic", "正版下载"}};
    private static final String[] SONGS = {"月光", "晴天", "故乡", "夜曲", "海风", "远方", "春雨", "北京", "相遇", "时光"};
    private static final String[] SINGERS = {"歌手甲", "歌手乙", "乐队丙", "组合丁"};
    private static final int SONGS_PER_LIST = 25;
    private static final String CLIENT_VERSION = "2.1";
    /** Paths of the requests that came in proxy form, JVM-wide (tests run in several class loaders). */
    static final String PROXIED = "stubs.server.music.proxied";

    @Override
    public void handle(Call c) throws IOException {
        if (c.exchange.getRequestURI().isAbsolute()) {
            synchronized (MusicHost.class) {
                System.setProperty(PROXIED, System.getProperty(PROXIED, "") + c.path + " ");
            }
        }
        if (c.path.startsWith("/media/") || c.path.startsWith("/skins/") || c.path.startsWith("/client/")) {
            file(c);
            return;
        }
        String path = c.path.startsWith(BASE) ? c.path.substring(BASE.length()) : c.path.replaceFirst("^/", "");
        switch (path) {
            case "serviceinfo.aspx": serviceInfo(c); break;
            case "group.aspx": group(c); break;
            case "content.aspx": content(c); break;
            case "searchcontent.aspx": search(c); break;
            case "getcontentinfo.aspx": contentInfo(c); break;
            case "lrcinfo.aspx": lyrics(c); break;
            case "info.aspx": info(c); break;
            case "send.aspx": send(c, true); break;
            case "drm/recommend.aspx": send(c, true); break;
            case "drm/present.aspx": send(c, false); break;
            case "drm/songinfo.aspx":
            case "drm/policy.aspx": policies(c); break;
            case "drm/operaterecord.aspx":
            case "drm/drmpush.aspx":
            case "operaterecord.aspx":
                // licence/rights server stand-in: always refuses
                c.xml(new Xml().open("r").el("retcode", "1").el("memo", "no licence").close("r").toString());
                break;
            case "sub/querymonth.aspx":
                // billing: no monthly plan ordered
                c.xml(new Xml().open("r").el("result", "0").close("r").toString());
                break;
            case "tone/toneinfo.aspx":
                c.xml(new Xml().open("r").el("prompt", "设置“" + title(c.p("contentid")) + "”为彩铃，信息费2元/首（需开通彩铃功能）")
                        .close("r").toString());
                break;
            case "tone/toneset.aspx":
                // billing: not a ring-back tone user, nothing set
                c.xml(new Xml().open("r").el("messagecode", "100001").el("isuser", "0")
                        .el("messageinfo", "您尚未开通彩铃功能").close("r").toString());
                break;
            case "tone/subscribe.aspx":
                c.xml(new Xml().open("r").el("messagecode", "100001").el("messageinfo", "not paid").close("r").toString());
                break;
            case "sub/subscription.aspx":
            case "drm/subscription.aspx":
                c.xml(new Xml().open("r").el("validerrorcode", "1").el("validerrorinfo", "not paid").close("r").toString());
                break;
            case "sub/cancelsub.aspx":
            case "drm/cancelsub.aspx":
                c.xml(new Xml().open("r").el("validerrorcode", "2").el("validerrorinfo", "未订购，无需退订").close("r").toString());
                break;
            case "playlist.aspx": batch(c, false); break;
            case "downloadlist.aspx": batch(c, true); break;
            default:
                c.text(404, "stand-in: no such music entry " + c.path);
        }
    }

    private static String base(Call c) {
        return "http://" + c.host() + BASE;
    }

    private void serviceInfo(Call c) throws IOException {
        boolean older = c.p("version").compareTo(CLIENT_VERSION) < 0;
        String mdn = c.header("mdn").length() > 0 ? c.header("mdn") : "13800138000";
        c.xml(new Xml().open("r").el("searchinfo", "月光|晴天|夜曲|北京").el("mdn", mdn)
                .el("order", "0") // billing: no monthly plan ordered
                .el("qqorder", "2") // billing: batch download not ordered
                .el("port", "10658000").el("orderinfo", "包月试听 5元/月（未订购）")
                // a client older than CLIENT_VERSION is offered the update ("0")
                .el("needupdate", older ? "0" : "1")
                .el("updateinfo", older ? "新版本 " + CLIENT_VERSION + " 可以下载" : "当前已是最新版本 " + c.p("version"))
                .el("updateurl", "http://" + c.host() + "/client/MobileMusic.apk")
                .el("url", "http://" + c.host() + "/skins/skin.zip").el("name", "1.0")
                .el("itemcount", "10")
                .el("member", "0") // billing: not a club member
                .close("r").toString());
    }

    private void group(Call c) throws IOException {
        String code = c.p("groupcode");
        String sub = c.p("sub");
        String name = null;
        for (String[] g : GROUPS) {
            if (g[0].equals(code)) {
                name = g[1];
            }
        }
        if (name == null && sub.length() > 0) {
            name = sub;
        }
        Xml x = new Xml().open("r");
        if (name != null) {
            String[] parts = {"热门", "最新", "经典"};
            for (int i = 0; i < parts.length; i++) {
                String list = name + parts[i];
                x.raw("<item title=\"" + Xml.escape(list) + "\" url=\"" + Xml.escape(base(c) + "content.aspx?list="
                        + Call.encode(list)) + "\" catalogtype=\"0\"/>");
            }
            if (sub.length() == 0) {
                // one nested catalogue per top group
                String nested = name + "分类";
                x.raw("<item title=\"" + Xml.escape(nested) + "\" url=\"" + Xml.escape(base(c) + "group.aspx?sub="
                        + Call.encode(nested)) + "\" catalogtype=\"1\"/>");
            }
        }
        c.xml(x.close("r").toString());
    }

    private static String songId(String list, int i) {
        return String.valueOf(600000 + Math.abs((list + "#" + i).hashCode()) % 400000);
    }

    static String title(String cid) {
        int n = Math.abs(cid.hashCode());
        return SONGS[n % SONGS.length] + "(" + SINGERS[(n / 7) % SINGERS.length] + ")";
    }

    private void content(Call c) throws IOException {
        String list = c.p("list", c.p("groupcode"));
        if (list.length() == 0) {
            c.xml(new Xml().open("r").el("validerrorcode", "1").el("validerrorinfo", "groupcode required").close("r").toString());
            return;
        }
        int per = Math.max(1, c.intP("itemcount", 10));
        int page = Math.max(1, c.intP("pageno", 1));
        int pages = (SONGS_PER_LIST + per - 1) / per;
        Xml x = new Xml().open("r").el("pagecount", pages);
        for (int i = (page - 1) * per; i < Math.min(SONGS_PER_LIST, page * per); i++) {
            songItem(c, x, songId(list, i), i % 2 == 0 ? "5" : "1", c.p("groupcode", "online"));
        }
        c.xml(x.close("r").toString());
    }

    private void songItem(Call c, Xml x, String cid, String attach, String group) {
        x.open("item").el("topic", title(cid)).el("link", base(c) + "getcontentinfo.aspx?contentid=" + cid)
                .el("attachtypeid", attach).el("groupcode", group).close("item");
    }

    private void search(Call c) throws IOException {
        String q = c.p("searchcontent").trim();
        int per = Math.max(1, c.intP("itemcount", 10));
        Xml x = new Xml().open("r").el("pagecount", q.length() == 0 ? 0 : 1);
        if (q.length() > 0) {
            for (int i = 0; i < per; i++) {
                String cid = songId("search:" + q, i);
                x.open("item").el("topic", q + " " + title(cid)).el("link", base(c) + "getcontentinfo.aspx?contentid=" + cid)
                        .el("attachtypeid", "1").el("groupcode", "search").close("item");
            }
        }
        c.xml(x.close("r").toString());
    }

    private void contentInfo(Call c) throws IOException {
        String cid = c.p("contentid");
        if (cid.length() == 0) {
            c.xml(new Xml().open("r").el("validerrorcode", "1").el("validerrorinfo", "contentid required").close("r").toString());
            return;
        }
        String media = "http://" + c.host() + "/media/" + cid;
        c.xml(new Xml().open("r").el("des", title(cid) + "：歌曲简介，收录于同名专辑。").el("topic", title(cid))
                .el("control", "1111").el("contentid", cid).el("groupcode", c.p("groupcode"))
                .el("attachid", "A" + cid).el("purl", media + ".mp3")
                .el("d1url", media + "_ring.mp3").el("d1size", ringtone(cid).length).el("d1prompt", "铃声下载 信息费1元")
                .el("d2url", media + ".dcf").el("d2size", dcf(cid, c.host()).length).el("d2prompt", "歌曲下载 信息费2元")
                .close("r").toString());
    }

    private void lyrics(Call c) throws IOException {
        String cid = c.p("contentid");
        if (cid.length() == 0) {
            c.xml(new Xml().open("r").close("r").toString());
            return;
        }
        c.xml(new Xml().open("r").el("lrc", lrc(cid)).close("r").toString());
    }

    static String lrc(String cid) {
        String t = title(cid);
        return "[ti:" + t + "]\n[00:00.00]" + t + "\n[00:05.00]第一句歌词\n[00:10.00]第二句歌词\n[00:15.00]第三句歌词\n";
    }

    private void info(Call c) throws IOException {
        String type = c.p("type");
        String des;
        switch (type) {
            case "Constitution": des = "俱乐部章程：会员可享受下载优惠。"; break;
            case "Help": des = "使用帮助：在线试听、下载歌曲、设置彩铃。"; break;
            case "Price": des = "资费说明：歌曲下载2元/首，铃声1元/首，包月试听5元/月。"; break;
            case "Right": des = "版权说明：歌曲受数字版权保护。"; break;
            default:
                c.xml(new Xml().open("r").el("validerrorcode", "1").el("validerrorinfo", "unknown type").close("r").toString());
                return;
        }
        c.xml(new Xml().open("r").el("des", des).close("r").toString());
    }

    /** send.aspx and drm/recommend.aspx send a text to a friend; drm/present.aspx is a paid gift. */
    private void send(Call c, boolean free) throws IOException {
        String to = c.p("send").trim();
        String result;
        if (!to.matches("1\\d{10}")) {
            result = "fail: invalid number";
        } else if (!free) {
            result = "fail: not paid";
        } else {
            String name = "";
            try {
                name = new String(Base64.getDecoder().decode(c.p("name")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // the name is only echoed
            }
            result = "success" + (name.length() > 0 ? " from " + name : "");
        }
        c.xml(new Xml().open("r").el("result", result).close("r").toString());
    }

    private void policies(Call c) throws IOException {
        String cid = c.p("contentid");
        if (cid.length() == 0) {
            c.xml(new Xml().open("r").el("validerrorcode", "1").el("validerrorinfo", "contentid required").close("r").toString());
            return;
        }
        String[][] p = {{"1", "单曲购买 2元", "0"}, {"2", "包月下载 5元/月", "1"}, {"5", "推荐给好友", "0"},
                {"6", "赠送给好友", "0"}, {"7", "免费体验", "0"}};
        Xml x = new Xml().open("r");
        for (String[] row : p) {
            x.open("policy").el("pid", row[0]).el("pdes", row[1]).el("ptype", row[2]).close("policy");
        }
        c.xml(x.close("r").toString());
    }

    private void batch(Call c, boolean download) throws IOException {
        String body = c.bodyText().trim();
        Xml x = new Xml().open("r");
        int n = 0;
        for (String cid : body.split("\\|")) {
            cid = cid.trim();
            if (cid.length() == 0) {
                continue;
            }
            n++;
            String media = "http://" + c.host() + "/media/" + cid;
            x.open("item").el("contentid", cid).el("topic", title(cid)).el("link", media + (download ? ".dcf" : ".mp3"))
                    .el("size", download ? dcf(cid, c.host()).length : song(cid).length);
            if (download) {
                x.el("pid", "1");
            }
            x.close("item");
        }
        x.el("info", n == 0 ? "没有选择歌曲" : (download ? "批量下载 " : "批量试听 ") + n + " 首");
        c.xml(x.close("r").toString());
    }

    // ---- files, served with byte ranges ----

    private void file(Call c) throws IOException {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        byte[] data;
        String type;
        if (c.path.startsWith("/skins/")) {
            data = skinZip();
            type = "application/zip";
        } else if (c.path.startsWith("/client/")) {
            data = "stand-in client package".getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.oms.package-archive";
        } else if (name.endsWith("_ring.mp3")) {
            data = ringtone(name.substring(0, name.length() - 9));
            type = "audio/mpeg";
        } else if (name.endsWith(".mp3")) {
            data = song(name.substring(0, name.length() - 4));
            type = "audio/mpeg";
        } else if (name.endsWith(".dcf")) {
            data = dcf(name.substring(0, name.length() - 4), c.host());
            type = "application/vnd.oma.drm.content";
        } else {
            c.text(404, "no such file");
            return;
        }
        ranged(c, data, type);
    }

    static void ranged(Call c, byte[] data, String type) throws IOException {
        String range = c.header("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (!m.find()) {
            c.send(200, type, data);
            return;
        }
        // A suffix range such as bytes=-500 is read here as bytes 0 to 500. In HTTP it names the
        // last 500 bytes. Only the first range in a comma list is served, as a single 206 part
        // rather than the multipart reply HTTP defines for several ranges.
        long from = m.group(1).length() > 0 ? Long.parseLong(m.group(1)) : 0;
        long to = m.group(2).length() > 0 ? Long.parseLong(m.group(2)) : data.length - 1;
        if (from >= data.length) {
            c.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            c.send(416, type, new byte[0]);
            return;
        }
        to = Math.min(to, data.length - 1);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        c.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        c.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        c.send(206, type, part);
    }

    /** ID3v2.3 tag (title, artist, USLT lyrics) followed by silent MPEG-1 Layer III frames. */
    static byte[] song(String cid) {
        return mp3(cid, 240);
    }

    static byte[] ringtone(String cid) {
        return mp3(cid, 40);
    }

    private static byte[] mp3(String cid, int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        String t = title(cid);
        int paren = t.lastIndexOf('(');
        frame(tags, "TIT2", text(paren > 0 ? t.substring(0, paren) : t));
        frame(tags, "TPE1", text(paren > 0 ? t.substring(paren + 1, t.length() - 1) : ""));
        ByteArrayOutputStream uslt = new ByteArrayOutputStream();
        uslt.write(1); // UTF-16 with BOM
        uslt.write('c');
        uslt.write('h');
        uslt.write('i');
        byte[] empty = "".getBytes(StandardCharsets.UTF_16);
        uslt.write(empty, 0, empty.length);
        uslt.write(0);
        uslt.write(0);
        byte[] words = lrc(cid).getBytes(StandardCharsets.UTF_16);
        uslt.write(words, 0, words.length);
        frame(tags, "USLT", uslt.toByteArray());
        byte[] tagBytes = tags.toByteArray();
        int size = tagBytes.length;
        out.write('I');
        out.write('D');
        out.write('3');
        out.write(3);
        out.write(0);
        out.write(0);
        out.write((size >> 21) & 0x7f); // syncsafe size
        out.write((size >> 14) & 0x7f);
        out.write((size >> 7) & 0x7f);
        out.write(size & 0x7f);
        out.write(tagBytes, 0, tagBytes.length);
        byte[] mpeg = new byte[417]; // 128 kbit/s, 44.1 kHz, no padding
        mpeg[0] = (byte) 0xff;
        mpeg[1] = (byte) 0xfb;
        mpeg[2] = (byte) 0x90;
        mpeg[3] = (byte) 0x64;
        for (int i = 0; i < frames; i++) {
            out.write(mpeg, 0, mpeg.length);
        }
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_16);
        byte[] out = new byte[b.length + 1];
        out[0] = 1; // UTF-16 with BOM
        System.arraycopy(b, 0, out, 1, b.length);
        return out;
    }

    private static void frame(ByteArrayOutputStream out, String id, byte[] data) {
        byte[] name = id.getBytes(StandardCharsets.US_ASCII);
        out.write(name, 0, 4);
        out.write((data.length >>> 24) & 0xff);
        out.write((data.length >>> 16) & 0xff);
        out.write((data.length >>> 8) & 0xff);
        out.write(data.length & 0xff);
        out.write(0);
        out.write(0);
        out.write(data, 0, data.length);
    }

    /**
     * OMA DRM v1 DCF: version, content type and URI lengths, content type, content URI (the id
     * the app sends to the rights endpoints), uintvar header and data lengths, headers, data.
     * The data is the song scrambled, as it would be without a key.
     */
    static byte[] dcf(String cid, String host) {
        byte[] type = "audio/mpeg".getBytes(StandardCharsets.US_ASCII);
        byte[] uri = ("cid:" + cid + "@music.stand-in").getBytes(StandardCharsets.US_ASCII);
        byte[] headers = ("Encryption-Method: AES128CBC\r\nRights-Issuer: http://" + host + BASE
                + "drm/operaterecord.aspx\r\nContent-Name: " + title(cid) + "\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] plain = song(cid);
        byte[] data = new byte[plain.length];
        int k = cid.hashCode();
        // The song bytes are XORed with a keystream seeded from cid's hash; they are not encrypted
        // with AES-128-CBC, despite what the Encryption-Method header says. An OMA DRM v1 DCF of
        // that method starts its data with a 16-byte IV and pads it to whole 16-byte blocks, so a
        // reader would expect that layout. Here the data has no IV, keeps the song's exact length,
        // and no key decrypts it to the song.
        for (int i = 0; i < plain.length; i++) {
            k = k * 1103515245 + 12345;
            data[i] = (byte) (plain[i] ^ (k >>> 16));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(type.length);
        out.write(uri.length);
        out.write(type, 0, type.length);
        out.write(uri, 0, uri.length);
        uintvar(out, headers.length);
        uintvar(out, data.length);
        out.write(headers, 0, headers.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private static void uintvar(ByteArrayOutputStream out, int v) {
        int shift = 28;
        while (shift > 0 && (v >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(0x80 | ((v >>> shift) & 0x7f));
        }
        out.write(v & 0x7f);
    }

    private static byte[] skinZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (String n : new String[] {"background.png", "button.png", "list_bg.png"}) {
            zip.putNextEntry(new ZipEntry(n));
            zip.write(n.startsWith("background") ? Png.make(320, 480, n, true) : Png.make(64, 64, n));
            zip.closeEntry();
        }
        // skin.xml: one <item> per style, naming the zip entries of its pictures
        zip.putNextEntry(new ZipEntry("skin.xml"));
        Xml styles = new Xml().open("skins");
        for (String style : new String[] {"Blue", "Green"}) {
            styles.open("item").el("name", style).el("playscreenbg", "background.png").el("playlistbtn", "list_bg.png");
            for (String button : new String[] {"repeatallbtn", "repeatnonebtn", "repeatonebtn", "shuffleclosebtn", "shuffleopenbtn"}) {
                styles.el(button, "button.png");
            }
            styles.close("item");
        }
        zip.write(styles.close("skins").toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
