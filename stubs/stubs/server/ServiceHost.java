/*
 * Stand-in for the app's service host (/panguso/..., /portal/..., /appserver/...), which can't be
 * had. It answers every entry the app reads from se.properties, in the formats its parsers read:
 * token, transcoder list, search, suggestions, web/news/picture/book home and search, version
 * check, channel and usage reports, day info, city list, widget news, keyword subscription,
 * picture conversion (a generated PNG) and the pages the app shows in its web views. Account,
 * favourite, history, subscription, weibo, SMS and book-shelf calls go to Accounts.
 * Replies are compact XML: several of the app's parsers stop at text between tags, and several
 * read no text under status/msg, so list replies put their data first and leave status out on
 * success (the app's StatusInfo reads a missing status as "0").
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Base64Codec;

final class ServiceHost implements StandIns.Route {
    /**
     * Version code ver.xml offers, read at each request; the app's own is 20, so by default there
     * is no new version.
     */
    static String versionCode() {
        return System.getProperty("stubs.server.versioncode", "20").trim();
    }

    private final Accounts accounts = new Accounts();
    private final AtomicInteger searchIds = new AtomicInteger(1000);

    @Override
    public void handle(Call c) throws IOException {
        String path = c.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/")) {
            // names end in the size and the type, <name>_<w>x<h>.png; all sizes of a picture share its colour
            String picture = "/img/show".equals(path) ? picture(path + "?" + c.rawQuery) : path;
            if (picture == null) {
                c.text(404, "no such picture");
                return;
            }
            Matcher size = Pattern.compile("_(\\d+)x(\\d+)\\.png$").matcher(picture);
            boolean sized = size.find();
            c.png(Png.make(sized ? Integer.parseInt(size.group(1)) : 96, sized ? Integer.parseInt(size.group(2)) : 96,
                    sized ? picture.substring(0, size.start()) : picture));
            return;
        }
        if (path.startsWith("/stub/")) {
            accounts.control(c, name);
            return;
        }
        if (path.equals("/news") || path.equals("/web/ct")) {
            transcode(c);
            return;
        }
        if (path.equals("/portal/search.action")) {
            searchPage(c);
            return;
        }
        if (accounts.handle(c, name)) {
            return;
        }
        switch (name) {
            case "getToken.action": token(c); break;
            case "wap_convert.xml": transcodeList(c); break;
            case "ver.xml": version(c); break;
            // The body is a short text and not an installable package, unlike the real host, whose
            // download gives the app's package.
            case "panguso.apk": c.send(200, "application/vnd.android.package-archive",
                    "stand-in package".getBytes(StandardCharsets.UTF_8)); break;
            case "OptChannel.action": marketInfo(c); break;
            case "Opt.action": statInfo(c); break;
            case "DynamicInfo.action": dynamicInfo(c); break;
            case "getcityinfolist.action": c.xml(Cities.listXml()); break;
            case "getWidgetContent.action": widgetNews(c); break;
            case "dingyue.action": subscribeKeyword(c); break;
            case "getkeyword.action": keywordSuggest(c); break;
            case "suggestion.action": bookSuggest(c); break;
            case "search.action": search(c); break;
            case "callTrack.action": c.text(200, "ok"); break;
            case "getFirstCategoryList.action": webCategories(c); break;
            case "getSecondCategoryList.action": webSubCategories(c); break;
            case "getWebSiteList.action": webSites(c); break;
            case "getCategoryList.action": newsCategories(c); break;
            case "getCategroyContent.action": newsContent(c); break;
            case "getNewsCategoryPic.action": newsPictures(c); break;
            case "getPicCategory.action": picCategories(c); break;
            case "getHotGroup.action": picHotGroups(c); break;
            case "getHotPic.action": picGroupPictures(c); break;
            case "getPicCategoryContent.action": picCategoryContent(c); break;
            case "searchPicCategoryContent.action": picSearch(c); break;
            case "convertPic.action": convertPicture(c); break;
            case "hotBook.action": hotBooks(c); break;
            case "bookRecommend.action": recommendBooks(c); break;
            case "searchBook.action": searchBooks(c); break;
            case "bookDetail.action": bookDetail(c, false); break;
            case "ebookDetail.action": bookDetail(c, true); break;
            case "page.action": c.html(articlePage(c.host(), c.p("q"), c.p("c", "0"), c.intP("i", 1))); break;
            case "shiping.action": c.html(tabPage(c.host(), "视频", "6")); break;
            case "music.action": c.html(tabPage(c.host(), "音乐", "4")); break;
            case "web.action": c.html(tabPage(c.host(), "网页", "0")); break;
            case "news.action": c.html(tabPage(c.host(), "新闻", "1")); break;
            default:
                c.text(404, "stand-in: no such entry " + path);
        }
    }

    // ---- framework: token, transcoder, version, reports, day info, widget news, subscribe ----

    private void token(Call c) throws IOException {
        String key = c.p("initKey");
        if (key.length() == 0) {
            c.text(403, "initKey missing");
            return;
        }
        // the app keeps the token as Base64Codec's encoding of the key it signs requests with
        String token = Base64Codec.encode(Integer.toHexString((key + System.nanoTime()).hashCode())
                + Integer.toHexString(searchIds.incrementAndGet()));
        c.json("{\"token\":\"" + token + "\"}");
    }

    private void transcodeList(Call c) throws IOException {
        String host = c.host();
        c.xml(new Xml().open("root")
                .open("item").el("title", "new_convert_url")
                .el("value", host + "/news?fr=client&ptn=partner&url=").close("item")
                .open("item").el("title", "other_convert_url")
                .el("value", "http://" + host + "/web/ct?fr=client&ptn=partner&url=").close("item")
                .close("root").toString());
    }

    private void version(Call c) throws IOException {
        String apk = "http://" + c.host() + "/panguso/client/panguso.apk";
        String code = versionCode();
        String name = "2." + Math.max(0, Integer.parseInt(code) - 20);
        Xml x = new Xml().open("root");
        for (String os : new String[] {"ophone", "android"}) {
            x.open("item").el("version", name).el("versioncode", code).el("url", apk + "?os=" + os)
                    .el("os", os).el("time", LocalDate.now().toString()).close("item");
        }
        c.xml(x.close("root").toString());
    }

    private void marketInfo(Call c) throws IOException {
        if (c.p("channel").length() == 0 && c.p("imei").length() == 0 && c.p("imsi").length() == 0) {
            c.xml(status("1", "channel, imsi or imei required"));
        } else {
            c.xml(status("0", "channel " + c.p("channel") + " recorded"));
        }
    }

    private void statInfo(Call c) throws IOException {
        String count = Xml.field(c.bodyText(), "count");
        if (!c.header("Content-Type").contains("xml")) {
            c.xml(status("1", "body must be sent as text/xml"));
        } else if (count.length() == 0) {
            c.xml(status("1", "no count"));
        } else {
            c.xml(status("0", "voice searches recorded: " + count));
        }
    }

    private void dynamicInfo(Call c) throws IOException {
        Cities.City city = Cities.byCode(c.p("city"));
        LocalDate day = LocalDate.now();
        String[] week = {"一", "二", "三", "四", "五", "六", "日"};
        String calendar = day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日 星期"
                + week[day.getDayOfWeek().getValue() - 1];
        String local = city == null ? "" : city.name + "：今日本地资讯 " + (3 + Math.abs(city.code.hashCode()) % 7) + " 条";
        // status/msg are left out: the app's parser reads no text under them.
        c.xml(new Xml().open("root").open("dynamicInfo").el("calendar", calendar)
                .el("fiesta", fiesta(day)).el("localInfo", local).close("dynamicInfo").close("root").toString());
    }

    static String fiesta(LocalDate day) {
        String[][] days = {{"01-01", "元旦"}, {"02-14", "情人节"}, {"03-08", "妇女节"}, {"05-01", "劳动节"},
                {"06-01", "儿童节"}, {"10-01", "国庆节"}, {"12-25", "圣诞节"}};
        for (int ahead = 0; ahead < 366; ahead++) {
            LocalDate d = day.plusDays(ahead);
            String md = d.format(DateTimeFormatter.ofPattern("MM-dd"));
            for (String[] f : days) {
                if (f[0].equals(md)) {
                    return ahead == 0 ? "今天是" + f[1] : "距" + f[1] + "还有" + ahead + "天";
                }
            }
        }
        return "";
    }

    /** Headlines (type 0, opened by URL) and hot keywords (type 1, searched by title) for the big widget. */
    private void widgetNews(Call c) throws IOException {
        String host = c.host();
        int hour = LocalDateTime.now().getHour();
        boolean wap = "1".equals(c.p("o"));
        Xml x = new Xml().open("root").el("status", "0").el("msg", "").open("contentlist");
        String[] topics = {"天气", "股市", "国足", "油价", "高考", "春运", "房价", "手机"};
        for (int i = 0; i < 9; i++) {
            String topic = topics[(hour + i) % topics.length];
            x.open("content").el("type", "0").el("title", topic + "最新消息 " + (i + 1))
                    .el("url", "http://" + host + "/portal/page.action?c=1&i=" + (i + 1) + "&q=" + Call.encode(topic)
                            + (wap ? "&wap=1" : ""))
                    .close("content");
        }
        for (int i = 0; i < 5; i++) {
            x.open("content").el("type", "1").el("title", topics[(hour + i) % topics.length]).el("url", "").close("content");
        }
        c.xml(x.close("contentlist").close("root").toString());
    }

    private void subscribeKeyword(Call c) throws IOException {
        String q = c.p("q");
        if (q.length() == 0) {
            c.xml(status("1", "订阅关键词不能为空"));
        } else if (c.p("email").length() > 0 && !c.p("email").contains("@")) {
            c.xml(status("2", "邮箱格式错误"));
        } else {
            String to = c.p("phone").length() > 0 ? c.p("phone") : c.p("email").length() > 0 ? c.p("email") : c.p("imsi");
            accounts.recordKeywordSubscription(to, q);
            c.xml(status("0", "已订阅“" + q + "”" + (to.length() > 0 ? "，更新将发送到 " + to : "")));
        }
    }

    // ---- suggestions and search ----

    private void keywordSuggest(Call c) throws IOException {
        String q = c.p("q");
        StringBuilder s = new StringBuilder();
        if (q.length() > 0) {
            String[] tails = {"", " 下载", " 是什么", " 图片", " 新闻", " 视频", " 百科"};
            for (int i = 0; i < tails.length; i++) {
                s.append(i == 0 ? "" : ",").append('"').append(json(q + tails[i])).append('"');
            }
        }
        c.json("{\"q\":\"" + json(q) + "\",\"c\":\"" + json(c.p("c", "0")) + "\",\"s\":[" + s + "]}");
    }

    private void bookSuggest(Call c) throws IOException {
        String kw = c.p("keyword", c.p("q"));
        Xml x = new Xml().open("root").el("status", kw.length() > 0 ? "0" : "1").el("msg", "")
                .el("total", kw.length() > 0 ? "5" : "0").open("list");
        if (kw.length() > 0) {
            String[] tails = {"", "全集", "（珍藏版）", "传", "的故事"};
            for (String t : tails) {
                x.el("suggestion", kw + t);
            }
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void search(Call c) throws IOException {
        String q = c.p("q").trim();
        String type = c.p("c", "0");
        if (q.length() == 0) {
            c.xml(status("1", "请输入搜索关键词"));
            return;
        }
        int page = Math.max(1, c.intP("p", 1));
        int n = Math.max(1, Math.min(50, c.intP("n", 20)));
        // The result count, titles and links are made up from the query's hash and never come from
        // a web index, unlike the real search, which returns pages it found for the query.
        int total = 25 + Math.abs((q + type).hashCode()) % 180;
        String host = c.host();
        String kind = "1".equals(type) ? "新闻" : "网页";
        Xml x = new Xml().open("root").el("total", total).el("searchId", "S" + searchIds.incrementAndGet()).open("list");
        for (int i = (page - 1) * n; i < Math.min(total, page * n); i++) {
            String link = "http://" + host + "/portal/page.action?c=" + type + "&i=" + (i + 1) + "&q=" + Call.encode(q);
            x.open("news").el("title", q + " - " + kind + "结果 " + (i + 1))
                    .el("description", "关于“" + q + "”的第 " + (i + 1) + " 条" + kind + "内容摘要。")
                    .el("link", link).close("news");
        }
        x.close("list");
        if (page == 1) {
            String tel = "400" + String.format(Locale.ROOT, "%07d", Math.abs(q.hashCode()) % 10000000);
            x.open("adlist")
                    .open("ad").el("company", q + "商城").el("title", q + " 特惠推广").el("text", "点击了解" + q + "优惠详情")
                    .el("dest_url", "http://" + host + "/portal/page.action?c=ad&i=1&q=" + Call.encode(q))
                    .el("phone", tel).el("ad_pos", "2")
                    .el("call_track", "http://" + host + "/panguso/client/callTrack.action?ad=1&q=" + Call.encode(q))
                    .el("type", "0").el("pic", "http://" + host + "/img/ad1_48x48.png")
                    .el("bigpic", "http://" + host + "/img/ad1big_300x80.png").close("ad")
                    .open("ad").el("company", q + "服务中心").el("title", q + " 官方服务").el("text", "全国服务热线")
                    .el("dest_url", "http://" + host + "/portal/page.action?c=ad&i=2&q=" + Call.encode(q))
                    .el("phone", tel).el("ad_pos", "0")
                    .el("call_track", "http://" + host + "/panguso/client/callTrack.action?ad=2&q=" + Call.encode(q))
                    .el("type", "1").el("pic", "http://" + host + "/img/ad2_300x60.png")
                    .el("bigpic", "http://" + host + "/img/ad2big_300x120.png").close("ad")
                    .close("adlist");
        }
        c.xml(x.close("root").toString());
    }

    // ---- web tab home ----

    private static final String[][] WEB_CATS = {
            {"1", "常用", "2"}, {"2", "新闻", "0"}, {"3", "生活", "0"}, {"4", "本地", "0"}};

    private void webCategories(Call c) throws IOException {
        Xml x = new Xml().open("root").el("status", "0").el("msg", "").open("categorylist");
        for (String[] cat : WEB_CATS) {
            x.open("category").el("name", cat[1]).el("id", cat[0]).el("type", cat[2])
                    .el("iconurl", "http://" + c.host() + "/img/webcat" + cat[0] + "_48x48.png").close("category");
        }
        c.xml(x.close("categorylist").close("root").toString());
    }

    private void webSubCategories(Call c) throws IOException {
        String id = c.p("categoryid");
        String parent = c.p("name", nameOf(WEB_CATS, id));
        if (id.length() == 0) {
            c.xml(status("1", "categoryid required"));
            return;
        }
        String city = c.p("cityname");
        Xml x = new Xml().open("root").el("status", "0").el("msg", "").open("categorylist");
        String[] subs = {"热门", "推荐", "综合", "专业"};
        for (int i = 0; i < subs.length; i++) {
            String sub = ("4".equals(id) && city.length() > 0 ? city : parent) + subs[i];
            x.open("category").el("name", sub).el("id", id + "0" + (i + 1)).el("type", "0")
                    .el("iconurl", "http://" + c.host() + "/img/websub" + id + i + "_32x32.png").close("category");
        }
        c.xml(x.close("categorylist").close("root").toString());
    }

    private void webSites(Call c) throws IOException {
        String id = c.p("categoryid");
        if (id.length() == 0) {
            c.xml(status("1", "categoryid required"));
            return;
        }
        String name = c.p("name", "站点");
        int count = "2".equals(c.p("type")) ? 8 : 6;
        Xml x = new Xml().open("root").el("status", "0").el("msg", "").open("websitelist");
        for (int i = count; i >= 1; i--) { // sent in reverse: the app sorts by position
            String page = "http://" + c.host() + "/portal/page.action?c=site&i=" + i + "&q=" + Call.encode(name);
            x.open("WebSiteVO").el("weburl", page).el("webname", name + "站点" + i)
                    .el("district", "").el("wapurl", page + "&wap=1")
                    .el("telphone", i % 3 == 0 ? "010-6" + id + "00" + i : "")
                    .el("position", i).el("number400", i % 3 == 0 ? "400800" + id + "00" + i : "")
                    .el("address", i % 3 == 0 ? name + "路" + i + "号" : "")
                    .el("iconurl", "http://" + c.host() + "/img/site" + id + "_" + i + "_32x32.png")
                    .close("WebSiteVO");
        }
        c.xml(x.close("websitelist").close("root").toString());
    }

    // ---- news tab home and topics ----

    static final String[][] NEWS_CATS = {
            {"1", "要闻", "0"}, {"2", "体育", "0"}, {"3", "娱乐", "0"}, {"4", "财经", "0"},
            {"10", "专题", "1"}, {"20", "天气", "2"}};

    private void newsCategories(Call c) throws IOException {
        Xml x = new Xml().open("root").open("categorylist");
        for (String[] cat : NEWS_CATS) {
            x.open("category").el("name", cat[1]).el("id", cat[0]).el("type", cat[2]).close("category");
        }
        c.xml(x.close("categorylist").close("root").toString());
    }

    private void newsContent(Call c) throws IOException {
        String id = c.p("categoryid");
        String type = c.p("type", "0");
        String name = nameOf(NEWS_CATS, id);
        if (id.length() == 0) {
            c.xml(status("1", "categoryid required"));
            return;
        }
        String host = c.host();
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        Xml x = new Xml().open("root").open("contentlist");
        if ("1".equals(type)) {
            String user = c.p("userid");
            for (String[] topic : Accounts.TOPICS) {
                x.open("categoryContent").el("title", topic[1])
                        .el("url", "http://" + host + "/portal/page.action?c=topic&i=" + topic[0] + "&q=" + Call.encode(topic[1]))
                        .el("source", "专题").el("timestamp", time)
                        .el("iconurl", "http://" + host + "/img/topic" + topic[0] + "_60x60.png")
                        .el("subid", topic[0]).el("isdingyue", accounts.isSubscribed(user, topic[0]) ? "1" : "0")
                        .close("categoryContent");
            }
        } else if ("2".equals(type)) {
            String city = c.p("cityname", "北京");
            Cities.City known = Cities.byName(city);
            String[] days = {"今天", "明天", "后天"};
            for (int i = 0; i < days.length; i++) {
                String w = known == null ? "暂无数据" : WeatherHost.describe(known.mobee, i);
                x.open("categoryContent").el("title", city + days[i] + "：" + w)
                        .el("url", "http://" + host + "/portal/page.action?c=weather&i=" + (i + 1) + "&q=" + Call.encode(city))
                        .el("source", "天气").el("timestamp", time).el("iconurl", "")
                        .el("subid", "").el("isdingyue", "0").close("categoryContent");
            }
        } else {
            for (int i = 1; i <= 15; i++) {
                x.open("categoryContent").el("title", name + "新闻 " + i + "：" + name + "频道今日第" + i + "条")
                        .el("url", "http://" + host + "/portal/page.action?c=1&i=" + i + "&q=" + Call.encode(name))
                        .el("source", name + "网").el("timestamp", time)
                        .el("iconurl", i <= 3 ? "http://" + host + "/img/news" + id + "_" + i + "_60x45.png" : "")
                        .el("subid", "").el("isdingyue", "0").close("categoryContent");
            }
        }
        c.xml(x.close("contentlist").close("root").toString());
    }

    private void newsPictures(Call c) throws IOException {
        String id = c.p("id", "1");
        String name = nameOf(NEWS_CATS, id);
        Xml x = new Xml().open("root").open("list");
        for (int i = 1; i <= 4; i++) {
            x.open("pic").el("title", name + "图片新闻 " + i)
                    .el("picurl", "http://" + c.host() + "/img/newspic" + id + "_" + i + "_320x160.png")
                    .el("url", "http://" + c.host() + "/portal/page.action?c=1&i=" + i + "&q=" + Call.encode(name))
                    .close("pic");
        }
        c.xml(x.close("list").close("root").toString());
    }

    // ---- pictures ----

    private static final String[][] PIC_CATS = {
            {"hot", "热图", "1"}, {"fengjing", "风景", "0"}, {"dongman", "动漫", "0"},
            {"mingxing", "明星", "0"}, {"qiche", "汽车", "0"}};

    private void picCategories(Call c) throws IOException {
        Xml x = new Xml().open("root").open("list");
        for (String[] cat : PIC_CATS) {
            x.open("picCategory").el("name", cat[1]).el("type", cat[0]).el("mode", cat[2]).close("picCategory");
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void picHotGroups(Call c) throws IOException {
        int page = Math.max(1, c.intP("p", 1)) - 1; // the picture home counts pages from 1
        int total = 60;
        int per = 20; // the app counts 20 pictures a page (scroller taps, the viewer's paging)
        Xml x = new Xml().open("root").el("totalRecord", total).open("list");
        for (int i = page * per; i < Math.min(total, (page + 1) * per); i++) {
            int w = 200 + (i % 3) * 20;
            int h = 150 + (i % 4) * 20;
            String img = "http://" + c.host() + "/img/group" + i + "_" + w + "x" + h + ".png";
            x.open("group").el("title", "热门图集 " + (i + 1)).el("height", h).el("width", w)
                    .el("para", "g" + i).el("imageUrl", img).el("imageCount", 3 + i % 6)
                    .el("size", 20000 + i * 37).el("bUrl", img.replace(w + "x" + h, "640x480"))
                    .close("group");
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void picGroupPictures(Call c) throws IOException {
        String group = c.p("para");
        if (group.length() == 0) {
            c.xml(status("1", "para required"));
            return;
        }
        int n = 3 + Math.abs(group.hashCode()) % 6;
        if (group.startsWith("g")) {
            try {
                n = 3 + Integer.parseInt(group.substring(1)) % 6;
            } catch (NumberFormatException ignored) {
                // any other group name keeps the hashed count
            }
        }
        Xml x = new Xml().open("root").open("list");
        for (int i = 1; i <= n; i++) {
            // a group's pictures come through the picture proxy: the size in the query, the name last
            String img = "http://" + c.host() + "/img/show?size=480x360&src=/group/" + Call.encode(group) + "_" + i + ".png";
            String page = "http://" + c.host() + "/portal/page.action?c=pic&i=" + i + "&q=" + Call.encode(group);
            // the viewer's "source page" opens view; url is the source shown in its info line
            x.open("groupimg").el("title", "图集 " + group + " 第" + i + "张").el("view", page).el("url", page)
                    .el("imageUrl", img).el("fileSize", 30000 + i).close("groupimg");
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void picCategoryContent(Call c) throws IOException {
        String type = c.p("t");
        if (type.length() == 0) {
            c.xml(status("1", "t required"));
            return;
        }
        // the picture home counts pages from 1, the picture search from 0
        pictureList(c, nameOf(PIC_CATS, type, 0), Math.max(1, c.intP("p", 1)) - 1, 20, 100);
    }

    private void picSearch(Call c) throws IOException {
        String q = c.p("q").trim();
        if (q.length() == 0) {
            c.xml(status("1", "请输入搜索关键词"));
            return;
        }
        pictureList(c, q, Math.max(0, c.intP("p", 0)), Math.max(1, c.intP("n", 20)),
                30 + Math.abs(q.hashCode()) % 150);
    }

    /** totalRecord + list/pictrue: picture search and the pages of a picture category. */
    private void pictureList(Call c, String word, int page, int per, int total) throws IOException {
        String host = c.host();
        Xml x = new Xml().open("root").el("totalRecord", total).open("list");
        for (int i = page * per; i < Math.min(total, (page + 1) * per); i++) {
            int w = 160 + (i % 4) * 20;
            int h = 120 + (i % 3) * 30;
            String img = "http://" + host + "/img/p" + Math.abs(word.hashCode()) + "_" + i;
            String pageUrl = "http://" + host + "/portal/page.action?c=pic&i=" + (i + 1) + "&q=" + Call.encode(word);
            x.open("pictrue").el("title", word + " 图片 " + (i + 1)).el("alt", word)
                    .el("breviaryHeight", h).el("breviaryWidth", w)
                    .el("imageUrl", img + "_" + w + "x" + h + ".png").el("imageFormat", "png")
                    .el("summary", word + "相关图片").el("pubtime", LocalDate.now().toString())
                    .el("fileSize", 20000 + i).el("bUrl", img + "_640x480.png")
                    .el("url", pageUrl).close("pictrue");
        }
        c.xml(x.close("list").close("root").toString());
    }

    /**
     * The picture a URL names, as <name>_<w>x<h>.png: the name itself, or for the picture proxy
     * (/img/show?size=<w>x<h>&src=<name>.png) its src with the size; null where the proxy lacks either.
     */
    static String picture(String url) {
        int at = url.indexOf("/img/show?");
        if (at < 0) {
            return url;
        }
        Map<String, String> q = new HashMap<String, String>();
        Call.parseForm(url.substring(at + "/img/show?".length()), q);
        String size = q.get("size");
        String src = q.get("src");
        return size == null || src == null || !src.endsWith(".png") ? null : src.replace(".png", "_" + size + ".png");
    }

    private void convertPicture(Call c) throws IOException {
        String url = picture(c.p("url"));
        if (url == null || url.length() == 0) {
            c.text(url == null ? 404 : 400, url == null ? "no such picture" : "url required");
            return;
        }
        int w = Math.max(16, c.intP("width", 220));
        int h = c.intP("height", 0);
        if (h <= 0) {
            // height 0 keeps the picture's aspect: this host's own pictures (<name>_<w>x<h>.png) are
            // w x h; other pictures count as 4:3
            h = w * 3 / 4;
            Matcher m = Pattern.compile("_([1-9]\\d*)x(\\d+)\\.png$").matcher(url);
            if (m.find()) {
                h = w * Integer.parseInt(m.group(2)) / Integer.parseInt(m.group(1));
            }
        }
        // The picture at url is never fetched; the reply is a solid-colour PNG seeded by the URL's
        // text, unlike the real conversion, which scales the picture itself.
        c.png(Png.make(w, h, url));
    }

    // ---- books ----

    static String bookTitle(String id) {
        String[] names = {"平凡的世界", "围城", "活着", "红楼梦", "三体", "边城", "骆驼祥子", "呐喊", "家", "茶馆",
                "城南旧事", "朝花夕拾"};
        int n = Math.abs(id.hashCode());
        return names[n % names.length] + (n % 5 == 0 ? "" : "（第" + (1 + n % 4) + "版）");
    }

    static boolean isEbook(String id) {
        return id.startsWith("2");
    }

    private void hotBooks(Call c) throws IOException {
        Xml x = new Xml().open("root").el("total", 8).open("list");
        for (int i = 1; i <= 8; i++) {
            String id = (i % 2 == 0 ? "2" : "1") + String.format(Locale.ROOT, "%04d", i);
            x.open("hotbook").el("contentId", id)
                    .el("coverUrl", "http://" + c.host() + "/img/cover" + id + "_120x160.png")
                    .el("bookName", bookTitle(id)).el("bookType", isEbook(id) ? "561" : "560").close("hotbook");
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void recommendBooks(Call c) throws IOException {
        int page = Math.max(0, c.intP("curPage", 0)); // book pages count from 0
        int total = 35;
        int per = 10;
        String user = c.p("pguid");
        Xml x = new Xml().open("root").el("total", total).open("list");
        for (int i = page * per; i < Math.min(total, (page + 1) * per); i++) {
            String id = (i % 3 == 0 ? "2" : "1") + String.format(Locale.ROOT, "%04d", 100 + i + (user.length() > 0 ? 50 : 0));
            x.open("book").el("contentId", id).el("itemTypeId", isEbook(id) ? "2" : "1")
                    .el("transactionId", "T" + id).el("cname", bookTitle(id)).el("author", "作者" + (i % 7 + 1))
                    .el("icon", "http://" + c.host() + "/img/cover" + id + "_60x80.png").el("rank", i + 1)
                    .el("bookType", isEbook(id) ? "561" : "560").el("bookMedia", isEbook(id) ? "2" : "1").close("book");
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void searchBooks(Call c) throws IOException {
        String kw = c.p("keyword").trim();
        if (kw.length() == 0 && c.body.length > 0) {
            // search by picture: the posted photo stands for the title it shows
            kw = "识别" + Integer.toHexString(java.util.Arrays.hashCode(c.body)).substring(0, 4);
        }
        if (kw.length() == 0) {
            c.xml(status("1", "请输入书名"));
            return;
        }
        String filter = c.p("bookType", "0");
        int page = Math.max(0, c.intP("curPage", 0)); // book pages count from 0
        int all = 12 + Math.abs(kw.hashCode()) % 30;
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (int i = 0; i < all; i++) {
            String id = (i % 3 == 2 ? "2" : "1") + String.format(Locale.ROOT, "%04d", (Math.abs(kw.hashCode()) + i) % 10000);
            boolean e = isEbook(id);
            if ("0".equals(filter) || ("561".equals(filter) && e) || ("560".equals(filter) && !e)) {
                ids.add(id);
            }
        }
        int per = 10;
        Xml x = new Xml().open("root").el("total", ids.size());
        int from = page * per;
        int to = Math.min(ids.size(), (page + 1) * per);
        x.el("number", Math.max(0, to - from)).open("list");
        for (int i = from; i < to; i++) {
            String id = ids.get(i);
            x.open("searchbook").el("cname", kw + "：" + bookTitle(id)).el("ename", "")
                    .el("bookMedia", isEbook(id) ? "2" : "1").el("author", kw + "研究会")
                    .el("contentId", id).el("icon", "http://" + c.host() + "/img/cover" + id + "_60x80.png")
                    .el("bookType", isEbook(id) ? "561" : "560").close("searchbook");
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void bookDetail(Call c, boolean ebook) throws IOException {
        String id = c.p("contentId");
        if (id.length() == 0) {
            c.xml(status("1", "contentId required"));
            return;
        }
        String host = c.host();
        int n = Math.abs(id.hashCode());
        Xml x = new Xml().open("root").open("book").el("cname", bookTitle(id)).el("ename", "")
                .el("author", "作者" + (n % 7 + 1)).el("contentId", id)
                .el("icon", "http://" + host + "/img/cover" + id + "_120x160.png")
                .el("briefContent", bookTitle(id) + "：内容简介。本书讲述了一个关于成长与选择的故事，共 " + (10 + n % 40) + " 章。");
        if (ebook) {
            x.el("curChapter", "第" + (10 + n % 90) + "章").el("state", n % 2 == 0 ? "连载" : "完结");
        } else {
            x.el("bookType", "560").el("bookMedia", "1").el("publishCompany", "人民文学出版社")
                    .el("translator", "").el("language", "中文").el("lowPrice", n % 9 == 0 ? "0" : (15 + n % 40) + ".00")
                    .el("discount", 5 + n % 5);
        }
        x.close("book").open("list");
        String[] sites = {"当当", "卓越", "京东"};
        for (int i = 0; i < sites.length; i++) {
            String site = ebook ? new String[] {"起点", "纵横", "17K"}[i] : sites[i];
            x.open("websiteService").el("websiteId", String.valueOf(i + 1)).el("orignWebsite", site)
                    .el("logo", "http://" + host + "/img/logo" + i + "_60x24.png")
                    .el("orignURI", "http://" + host + "/portal/page.action?c=book&i=" + (i + 1) + "&q=" + Call.encode(id));
            if (ebook) {
                x.el("orignWWWURI", "http://" + host + "/portal/page.action?c=book&www=1&i=" + (i + 1) + "&q=" + Call.encode(id))
                        .el("curChapter", "第" + (10 + (n + i) % 90) + "章").el("state", "连载")
                        .el("recommendCount", 100 + i * 7).el("clickCount", 1000 + i * 70).el("wordCount", (200 + i * 10) + "万");
            } else {
                x.el("promotion", i == 0 ? "满100减20" : "").el("payment", "货到付款").el("alteration", "7天退换")
                        .el("carriage", i == 2 ? "免运费" : "5元").el("dispatch", "24小时发货")
                        .el("curPrice", (15 + (n + i) % 40) + ".00").el("discount", 5 + i);
            }
            x.close("websiteService");
        }
        c.xml(x.close("list").close("root").toString());
    }

    // ---- pages shown in the app's web views ----

    private void transcode(Call c) throws IOException {
        String url = c.tail("url");
        if (url.length() == 0) {
            c.text(400, "url required");
            return;
        }
        String own = "http://" + c.host() + "/portal/page.action?";
        if (url.startsWith(own)) {
            java.util.Map<String, String> p = new java.util.LinkedHashMap<String, String>();
            Call.parseForm(url.substring(own.length()), p);
            int i = 1;
            try {
                i = Integer.parseInt(p.getOrDefault("i", "1"));
            } catch (NumberFormatException ignored) {
                // keep 1
            }
            c.html(articlePage(c.host(), p.getOrDefault("q", ""), p.getOrDefault("c", "0"), i));
            return;
        }
        // A page outside this host is neither fetched nor transcoded here, and the reply only
        // links to it, unlike the real transcoder, which returns the converted page.
        c.html(page("转码页面", "<p>原网页：<a href=\"" + Xml.escape(url) + "\">" + Xml.escape(url) + "</a></p>"
                + "<p>（" + (c.path.equals("/news") ? "新闻" : "网页") + "转码服务的替身：外部网页不在此取回。）</p>"));
    }

    private void searchPage(Call c) throws IOException {
        String q = c.p("q").trim();
        String type = c.p("c", "0");
        if (q.length() == 0) {
            c.html(tabPage(c.host(), "搜索", type));
            return;
        }
        StringBuilder b = new StringBuilder("<p>“" + Xml.escape(q) + "”的搜索结果：</p><ol>");
        String kind = "4".equals(type) ? "歌曲" : "6".equals(type) ? "视频" : "结果";
        for (int i = 1; i <= 10; i++) {
            b.append("<li><a href=\"http://").append(c.host()).append("/portal/page.action?c=").append(Xml.escape(type))
                    .append("&amp;i=").append(i).append("&amp;q=").append(Xml.escape(Call.encode(q))).append("\">")
                    .append(Xml.escape(q)).append(' ').append(kind).append(' ').append(i).append("</a></li>");
        }
        c.html(page(q + " - 搜索", b.append("</ol>").toString()));
    }

    static String articlePage(String host, String q, String type, int i) {
        return page(q + " " + i, "<h3>" + Xml.escape(q) + "（第 " + i + " 篇）</h3><p>这是关于“" + Xml.escape(q)
                + "”的第 " + i + " 篇内容（类别 " + Xml.escape(type) + "）。</p><p><a href=\"http://" + host
                + "/portal/page.action?c=" + Xml.escape(type) + "&amp;i=" + (i + 1) + "&amp;q="
                + Xml.escape(Call.encode(q)) + "\">下一篇</a></p>");
    }

    static String tabPage(String host, String title, String type) {
        StringBuilder b = new StringBuilder("<form action=\"http://" + host + "/portal/search.action\">"
                + "<input name=\"q\"/><input type=\"hidden\" name=\"c\" value=\"" + Xml.escape(type) + "\"/>"
                + "<input type=\"submit\" value=\"搜索\"/></form><ul>");
        String[] hot = {"热门", "最新", "排行", "推荐"};
        for (int i = 0; i < hot.length; i++) {
            b.append("<li><a href=\"http://").append(host).append("/portal/page.action?c=").append(type)
                    .append("&amp;i=").append(i + 1).append("&amp;q=").append(Call.encode(title + hot[i])).append("\">")
                    .append(title).append(hot[i]).append("</a></li>");
        }
        return page(title, b.append("</ul>").toString());
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + Xml.escape(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    // ---- helpers ----

    static String status(String status, String msg) {
        return new Xml().open("root").el("status", status).el("msg", msg).close("root").toString();
    }

    private static String nameOf(String[][] table, String id) {
        return nameOf(table, id, 0);
    }

    private static String nameOf(String[][] table, String id, int col) {
        for (String[] row : table) {
            if (row[col].equals(id)) {
                return row[1];
            }
        }
        return id;
    }

    static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }
}
