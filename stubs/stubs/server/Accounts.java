/*
 * Stand-in for the app's service host, account side (which can't be had): login, register with an
 * SMS verify code, password reset and change, profile update, phone detection, favourites, search
 * history, topic subscriptions, weibo accounts and posts, SMS sharing and the book shelf. All of it
 * is kept in memory for one server run. One account exists from the start: 13800138000 / 123456.
 * Verify codes can't be texted, so the reply's msg carries the code and GET /stub/vcode?phone=...
 * returns the last code sent to a phone.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Accounts {
    /** Topics a user can subscribe to: id, name. Topic 109 has ended, so its subscription shows expired. */
    static final String[][] TOPICS = {
            {"101", "两会聚焦"}, {"102", "世界杯"}, {"103", "春运进行时"}, {"104", "楼市观察"},
            {"105", "油价调整"}, {"106", "高考季"}, {"107", "新手机发布"}, {"108", "股市行情"},
            {"109", "奥运回顾"}};

    private static final String[][] WEIBO_SITES = {
            {"1", "新浪微博"}, {"2", "腾讯微博"}, {"3", "搜狐微博"}, {"4", "网易微博"}};

    /** Free SMS shares per user and day. */
    private static final int SMS_PER_DAY = 10;

    static final class User {
        String userId;
        String account;
        String password;
        String email = "";
        String nikeName = "";
        String phone = "";
        String msisdn = "";
        String age = "";
        String sex = "0";
        String birthplace = "";
        String birthday = "";
        String regTime;
        String vocation = "";
        String company = "";
        String school = "";
    }

    static final class Fav {
        String id, title, url, tags, keyword, memo, type, date;
    }

    static final class Visit {
        String rowId, searchId, title, url, keyword, time, day;
    }

    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code
    private final Map<String, List<Fav>> favs = new HashMap<String, List<Fav>>();
    private final Map<String, List<Visit>> history = new HashMap<String, List<Visit>>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> weibo = new HashMap<String, Set<String>>();
    private final Map<String, List<String>> posts = new HashMap<String, List<String>>();
    private final Map<String, Integer> smsUsed = new HashMap<String, Integer>(); // user|day -> count
    private final Map<String, Set<String>> shelf = new HashMap<String, Set<String>>();
    private final Map<String, List<String>> keywordSubscriptions = new HashMap<String, List<String>>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private int nextId = 1;

    Accounts() {
        User demo = new User();
        demo.account = "13800138000";
        demo.password = "123456";
        demo.msisdn = "13800138000";
        demo.phone = "13800138000";
        demo.nikeName = "演示用户";
        demo.email = "demo@example.com";
        demo.sex = "1";
        demo.birthday = "1990-01-01";
        demo.birthplace = "北京";
        demo.regTime = "2011-11-29 10:00:00";
        add(demo);
    }

    /** Answers the account-side entries; false when name is not one of them. */
    synchronized boolean handle(Call c, String name) throws IOException {
        switch (name) {
            case "login.action": login(c); break;
            case "register.action": register(c); break;
            case "getVeryCode.action": verifyCode(c); break;
            case "resetPwd.action": resetPassword(c); break;
            case "changePwd.action": changePassword(c); break;
            case "updateuser.action": updateUser(c); break;
            case "getphone.action": detectPhone(c); break;
            case "getUserFavList.action": favList(c); break;
            case "addUserFav.action": favAdd(c); break;
            case "delUserFav.action": favDelete(c); break;
            case "visitProx.action": historyAdd(c); break;
            case "listSearchHostroy.action": historyList(c); break;
            case "delSearchHostroy.action": historyDelete(c); break;
            case "delOneDaySearchHostroy.action": historyClearDay(c); break;
            case "getDingyue.action": subscriptionList(c); break;
            case "getDingyueNews.action": topicNews(c); break;
            case "addDingyue.action": subscribe(c, true); break;
            case "DelDingyue.action": subscribe(c, false); break;
            case "userweibolist.action": weiboList(c); break;
            case "bangding.action": weiboBind(c); break;
            case "unbindweibo.action": weiboUnbind(c); break;
            case "weibo.action": weiboPost(c, c.params); break;
            case "picweibo.action": weiboPostWithImage(c); break;
            case "getShareTimes.action": smsCount(c); break;
            case "SmsShare.action": smsShare(c); break;
            case "trackBook.action": trackBook(c); break;
            case "myTrackBook.action": shelfList(c); break;
            case "delTrackBook.action": shelfDelete(c); break;
            default:
                return false;
        }
        return true;
    }

    /** /stub/vcode?phone=...: the last verify code sent to that phone (what the SMS would carry). */
    synchronized void control(Call c, String name) throws IOException {
        if ("vcode".equals(name)) {
            String code = codes.get(c.p("phone"));
            c.text(code == null ? 404 : 200, code == null ? "" : code);
        } else {
            c.text(404, "stand-in: no such control " + name);
        }
    }

    synchronized boolean isSubscribed(String userId, String topicId) {
        Set<String> s = subscriptions.get(userId);
        return s != null && s.contains(topicId);
    }

    synchronized void recordKeywordSubscription(String who, String keyword) {
        list(keywordSubscriptions, who).add(keyword);
    }

    // ---- users ----

    private void add(User u) {
        u.userId = String.valueOf(nextUserId++);
        if (u.regTime == null) {
            u.regTime = now();
        }
        usersById.put(u.userId, u);
    }

    private User find(String account) {
        if (account == null || account.length() == 0) {
            return null;
        }
        for (User u : usersById.values()) {
            if (account.equalsIgnoreCase(u.account) || account.equals(u.msisdn) || account.equals(u.phone)
                    || account.equalsIgnoreCase(u.email) || account.equals(u.userId)) {
                return u;
            }
        }
        return null;
    }

    private static String userXml(User u, String host) {
        return new Xml().open("usermeta").el("userId", u.userId).el("email", u.email).el("password", u.password)
                .el("nikeName", u.nikeName).el("phone", u.phone).el("msisdn", u.msisdn).el("age", u.age)
                .el("sex", u.sex).el("avatar", "http://" + host + "/img/avatar" + u.userId + "_64x64.png")
                .el("birthplace", u.birthplace).el("birthday", u.birthday).el("regTime", u.regTime)
                .el("vocation", u.vocation).el("company", u.company).el("school", u.school)
                .close("usermeta").toString();
    }

    /** usermeta first, status/msg after it: the app's user parser reads no text under status. */
    private static void userReply(Call c, User u, String msg) throws IOException {
        c.xml(new Xml().open("root").raw(userXml(u, c.host())).el("status", "0").el("msg", msg).close("root").toString());
    }

    private void login(Call c) throws IOException {
        String account = c.p("account").trim();
        String password = c.p("password");
        if (account.length() == 0 || password.length() == 0) {
            c.xml(ServiceHost.status("1", "请输入用户名和密码"));
            return;
        }
        User u = find(account);
        if (u == null) {
            c.xml(ServiceHost.status("2", "用户不存在"));
        } else if (!u.password.equals(password)) {
            c.xml(ServiceHost.status("3", "密码错误"));
        } else {
            userReply(c, u, "登录成功");
        }
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private void verifyCode(Call c) throws IOException {
        String phone = c.p("phone").trim();
        String type = c.p("type", "0");
        if (!isPhone(phone)) {
            c.xml(ServiceHost.status("1", "手机号码无效"));
        } else if ("0".equals(type) && find(phone) != null) {
            c.xml(ServiceHost.status("2", "该号码已注册"));
        } else if ("1".equals(type) && find(phone) == null) {
            c.xml(ServiceHost.status("3", "用户不存在"));
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            c.xml(ServiceHost.status("0", "验证码已发送到" + phone + "：" + code));
        }
    }

    private boolean codeMatches(String code, String... accounts) {
        for (String a : accounts) {
            if (a != null && a.length() > 0 && code.equals(codes.get(a))) {
                return true;
            }
        }
        return false;
    }

    private void register(Call c) throws IOException {
        String body = c.bodyText();
        if (!body.contains("<usermeta")) {
            c.xml(ServiceHost.status("1", "缺少用户信息"));
            return;
        }
        User u = new User();
        u.email = Xml.field(body, "email");
        u.password = Xml.field(body, "password");
        u.nikeName = Xml.field(body, "nikeName");
        u.phone = Xml.field(body, "phone");
        u.msisdn = Xml.field(body, "msisdn");
        String userName = Xml.field(body, "userName");
        String account = first(userName, u.msisdn, u.phone, u.email, u.nikeName);
        String code = Xml.field(body, "verifyCode");
        if (account.length() == 0 || u.password.length() == 0) {
            c.xml(ServiceHost.status("1", "用户名和密码不能为空"));
        } else if (find(account) != null) {
            c.xml(ServiceHost.status("2", "用户已存在"));
        } else if (!codeMatches(code, userName, u.msisdn, u.phone, u.email, u.nikeName)) {
            c.xml(ServiceHost.status("4", "验证码错误"));
        } else {
            u.account = account;
            if (isPhone(account)) {
                u.msisdn = account;
            } else if (account.contains("@") && u.email.length() == 0) {
                u.email = account;
            }
            if (u.nikeName.length() == 0) {
                u.nikeName = account;
            }
            u.sex = Xml.field(body, "sex").length() > 0 ? Xml.field(body, "sex") : "0";
            add(u);
            codes.remove(account);
            userReply(c, u, "注册成功");
        }
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && v.trim().length() > 0) {
                return v.trim();
            }
        }
        return "";
    }

    private void resetPassword(Call c) throws IOException {
        String account = c.p("account").trim();
        User u = find(account);
        if (u == null) {
            c.xml(ServiceHost.status("2", "用户不存在"));
        } else if (!codeMatches(c.p("verycode"), account, u.msisdn, u.phone)) {
            c.xml(ServiceHost.status("4", "验证码错误"));
        } else {
            u.password = String.format("%06d", random.nextInt(1000000));
            codes.remove(account);
            c.xml(ServiceHost.status("0", "密码已重置，新密码：" + u.password));
        }
    }

    private void changePassword(Call c) throws IOException {
        User u = usersById.get(c.p("userid"));
        String newPwd = c.p("newpwd");
        if (u == null) {
            c.xml(ServiceHost.status("2", "用户不存在"));
        } else if (!u.password.equals(c.p("pwd"))) {
            c.xml(ServiceHost.status("3", "原密码错误"));
        } else if (newPwd.length() < 6) {
            c.xml(ServiceHost.status("5", "新密码至少6位"));
        } else {
            u.password = newPwd;
            c.xml(ServiceHost.status("0", "密码修改成功"));
        }
    }

    private void updateUser(Call c) throws IOException {
        String body = c.bodyText();
        User u = usersById.get(Xml.field(body, "userId"));
        if (u == null) {
            c.xml(ServiceHost.status("2", "用户不存在"));
            return;
        }
        String email = Xml.field(body, "email");
        String nick = Xml.field(body, "nikeName");
        if (email.length() > 0 && !email.contains("@")) {
            c.xml(ServiceHost.status("6", "邮箱格式错误"));
            return;
        }
        if (nick.length() > 12) {
            c.xml(ServiceHost.status("7", "昵称过长"));
            return;
        }
        u.email = email.length() > 0 ? email : u.email;
        u.nikeName = nick.length() > 0 ? nick : u.nikeName;
        String phone = Xml.field(body, "phone");
        u.phone = phone.length() > 0 ? phone : u.phone;
        String sex = Xml.field(body, "sex");
        u.sex = sex.length() > 0 ? sex : u.sex;
        u.birthday = Xml.field(body, "birthday");
        u.birthplace = Xml.field(body, "birthplace");
        u.age = Xml.field(body, "age");
        u.vocation = Xml.field(body, "vocation");
        u.company = Xml.field(body, "company");
        u.school = Xml.field(body, "school");
        userReply(c, u, "资料已更新");
    }

    private void detectPhone(Call c) throws IOException {
        String phone = c.header("phoneNum");
        if (!isPhone(phone)) {
            String device = c.header("deviceId");
            if (device.length() == 0) {
                c.xml(ServiceHost.status("1", "无法识别号码"));
                return;
            }
            phone = "139" + String.format("%08d", Math.abs(device.hashCode()) % 100000000);
        }
        // phone only: the app's parser reads no text under status (a missing status reads as "0")
        c.xml(new Xml().open("root").el("phone", phone).close("root").toString());
    }

    // ---- favourites ----

    private void favList(Call c) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        List<Fav> list = list(favs, user);
        // no total/status: the app's list parser reads no text under them
        Xml x = new Xml().open("root").open("favlist");
        for (int i = list.size() - 1; i >= 0; i--) {
            Fav f = list.get(i);
            x.open("Favo").el("title", f.title).el("url", f.url).el("id", f.id).el("tags", f.tags)
                    .el("keyword", f.keyword).el("memo", f.memo).el("type", f.type).el("date", f.date).close("Favo");
        }
        c.xml(x.close("favlist").close("root").toString());
    }

    private void favAdd(Call c) throws IOException {
        String body = c.bodyText();
        String user = Xml.field(body, "userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        Fav f = new Fav();
        f.title = Xml.field(body, "title");
        f.url = Xml.field(body, "url");
        if (f.title.length() == 0 && f.url.length() == 0) {
            c.xml(ServiceHost.status("1", "收藏内容为空"));
            return;
        }
        if (f.title.length() == 0) {
            f.title = f.url;
        }
        for (Fav old : list(favs, user)) {
            if (old.url.equals(f.url) && f.url.length() > 0) {
                c.xml(ServiceHost.status("3", "已收藏过"));
                return;
            }
        }
        f.id = String.valueOf(nextId++);
        f.tags = Xml.field(body, "tags");
        f.keyword = Xml.field(body, "keyword");
        f.memo = Xml.field(body, "memo");
        f.type = Xml.field(body, "type").length() > 0 ? Xml.field(body, "type") : "0";
        f.date = Xml.field(body, "date").length() > 0 ? Xml.field(body, "date") : now();
        list(favs, user).add(f);
        c.xml(ServiceHost.status("0", "收藏成功"));
    }

    private void favDelete(Call c) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        String ids = c.p("favid");
        List<Fav> list = list(favs, user);
        if ("-1".equals(ids.trim())) {
            list.clear();
            c.xml(ServiceHost.status("0", "已清空收藏"));
            return;
        }
        Set<String> gone = split(ids);
        int before = list.size();
        for (Iterator<Fav> it = list.iterator(); it.hasNext();) {
            if (gone.contains(it.next().id)) {
                it.remove();
            }
        }
        int removed = before - list.size();
        c.xml(removed > 0 ? ServiceHost.status("0", "已删除 " + removed + " 条收藏") : ServiceHost.status("4", "没有可删除的收藏"));
    }

    // ---- search history ----

    private void historyAdd(Call c) throws IOException {
        String user = c.p("userid");
        String url = c.p("url");
        if (!usersById.containsKey(user) || url.length() == 0) {
            c.xml(ServiceHost.status("1", "userid and url required"));
            return;
        }
        Visit v = new Visit();
        v.rowId = String.valueOf(nextId++);
        v.searchId = c.p("searchId", "H" + v.rowId);
        v.url = url;
        v.title = c.p("title", url);
        v.keyword = c.p("keyword");
        v.time = now();
        v.day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        list(history, user).add(v);
        c.xml(ServiceHost.status("0", "ok"));
    }

    private void historyList(Call c) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        String day = c.p("time", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        List<Visit> found = new ArrayList<Visit>();
        for (Visit v : list(history, user)) {
            if (v.day.equals(day)) {
                found.add(0, v);
            }
        }
        Xml x = new Xml().open("root").open("historyList");
        for (Visit v : found) {
            x.open("history").el("title", v.title).el("url", v.url).el("searchId", v.searchId).el("rowid", v.rowId)
                    .el("keyWord", v.keyword).el("time", v.time).close("history");
        }
        c.xml(x.close("historyList").close("root").toString());
    }

    private void historyDelete(Call c) throws IOException {
        String body = c.bodyText();
        Set<String> rows = new LinkedHashSet<String>(Xml.fields(body, "rowid"));
        String user = first(Xml.field(body, "userid"), c.p("userid"));
        int removed = 0;
        for (Map.Entry<String, List<Visit>> e : history.entrySet()) {
            if (user.length() > 0 && !user.equals(e.getKey())) {
                continue;
            }
            for (Iterator<Visit> it = e.getValue().iterator(); it.hasNext();) {
                if (rows.contains(it.next().rowId)) {
                    it.remove();
                    removed++;
                }
            }
        }
        c.xml(removed > 0 ? ServiceHost.status("0", "已删除 " + removed + " 条记录") : ServiceHost.status("4", "没有可删除的记录"));
    }

    private void historyClearDay(Call c) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        List<Visit> list = list(history, user);
        String day = null;
        for (Visit v : list) {
            if (v.rowId.equals(c.p("rowid"))) {
                day = v.day;
            }
        }
        if (day == null) {
            c.xml(ServiceHost.status("4", "没有可清除的记录"));
            return;
        }
        for (Iterator<Visit> it = list.iterator(); it.hasNext();) {
            if (day.equals(it.next().day)) {
                it.remove();
            }
        }
        c.xml(ServiceHost.status("0", "已清除当天记录"));
    }

    // ---- topic subscriptions ----

    private static String topicName(String id) {
        for (String[] t : TOPICS) {
            if (t[0].equals(id)) {
                return t[1];
            }
        }
        return null;
    }

    private void subscribe(Call c, boolean add) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        Set<String> ids = split(c.p("subId"));
        Set<String> mine = subscriptions.get(user);
        if (mine == null) {
            mine = new LinkedHashSet<String>();
            subscriptions.put(user, mine);
        }
        int changed = 0;
        for (String id : ids) {
            if (topicName(id) == null) {
                continue;
            }
            if (add ? mine.add(id) : mine.remove(id)) {
                changed++;
            }
        }
        if (changed == 0) {
            c.xml(ServiceHost.status("4", add ? "无效的专题或已订阅" : "没有可取消的订阅"));
        } else {
            c.xml(ServiceHost.status("0", add ? "订阅成功" : "已取消 " + changed + " 个订阅"));
        }
    }

    private void subscriptionList(Call c) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        Xml x = new Xml().open("root").el("status", "0").el("msg", "").open("dingyuelist");
        Set<String> mine = subscriptions.get(user);
        if (mine != null) {
            for (String id : mine) {
                x.open("dingyue").el("id", id).el("name", topicName(id))
                        .el("status", "109".equals(id) ? "0" : "1").close("dingyue");
            }
        }
        c.xml(x.close("dingyuelist").close("root").toString());
    }

    private void topicNews(Call c) throws IOException {
        String id = c.p("id");
        String name = topicName(id);
        if (name == null) {
            c.xml(ServiceHost.status("1", "专题不存在"));
            return;
        }
        String host = c.host();
        Xml x = new Xml().open("root").open("news");
        LocalDateTime t = LocalDateTime.now();
        for (int i = 1; i <= 10; i++) {
            x.open("dingyueContent").el("title", name + "：最新报道 " + i)
                    .el("url", "http://" + host + "/portal/page.action?c=topic&i=" + i + "&q=" + Call.encode(name))
                    .el("imageurl", i % 3 == 1 ? "http://" + host + "/img/topic" + id + "_" + i + "_80x60.png" : "")
                    .el("summery", name + "相关报道摘要，第 " + i + " 篇。")
                    .el("time", t.minusHours(i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                    .el("sourceSite", i % 2 == 0 ? "新华网" : "人民网").close("dingyueContent");
        }
        c.xml(x.close("news").close("root").toString());
    }

    // ---- weibo ----

    private void weiboList(Call c) throws IOException {
        String user = c.p("userid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        Set<String> bound = weibo.get(user);
        Xml x = new Xml().open("root").el("status", "0").el("msg", "").open("weiboinfolist");
        for (String[] site : WEIBO_SITES) {
            boolean b = bound != null && bound.contains(site[0]);
            x.open("Webinfobean").el("userid", b ? user : "").el("siteid", site[0]).el("weiboname", site[1])
                    .el("nickname", b ? usersById.get(user).nikeName : "")
                    .el("accessKey", b ? "k" + user + site[0] : "").el("accessSec", b ? "s" + user + site[0] : "")
                    .el("iconurl", "http://" + c.host() + "/img/weibo" + site[0] + "_32x32.png").close("Webinfobean");
        }
        c.xml(x.close("weiboinfolist").close("root").toString());
    }

    /** The binding page shown in the app's web view; opening it binds the site (uid=userId@siteId). */
    private void weiboBind(Call c) throws IOException {
        String uid = c.p("uid");
        int at = uid.lastIndexOf('@');
        String user = at < 0 ? "" : uid.substring(0, at);
        String site = at < 0 ? "" : uid.substring(at + 1);
        String siteName = null;
        for (String[] s : WEIBO_SITES) {
            if (s[0].equals(site)) {
                siteName = s[1];
            }
        }
        if (!usersById.containsKey(user) || siteName == null) {
            c.html(ServiceHost.page("绑定失败", "<p>绑定失败：用户或微博站点无效。</p>"));
            return;
        }
        Set<String> s = weibo.get(user);
        if (s == null) {
            s = new LinkedHashSet<String>();
            weibo.put(user, s);
        }
        s.add(site);
        c.html(ServiceHost.page("绑定" + siteName, "<p>已绑定" + Xml.escape(siteName) + "，请返回。</p>"));
    }

    private void weiboUnbind(Call c) throws IOException {
        Set<String> s = weibo.get(c.p("userid"));
        if (s != null && s.remove(c.p("siteid"))) {
            c.xml(ServiceHost.status("0", "已解除绑定"));
        } else {
            c.xml(ServiceHost.status("4", "未绑定该微博"));
        }
    }

    private void weiboPost(Call c, Map<String, String> f) throws IOException {
        String user = f.getOrDefault("userid", "");
        String text = f.getOrDefault("revcommon", "");
        Set<String> bound = weibo.get(user);
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        if (bound == null || bound.isEmpty()) {
            c.xml(ServiceHost.status("3", "未绑定微博"));
            return;
        }
        if (text.trim().length() == 0 && !f.containsKey("iconfile")) {
            c.xml(ServiceHost.status("1", "微博内容不能为空"));
            return;
        }
        Set<String> to = f.getOrDefault("siteid", "").length() > 0 ? split(f.get("siteid")) : bound;
        int sent = 0;
        for (String site : to) {
            if (bound.contains(site)) {
                list(posts, user + "@" + site).add(text);
                sent++;
            }
        }
        c.xml(sent > 0 ? ServiceHost.status("0", "已发送到 " + sent + " 个微博") : ServiceHost.status("3", "所选微博未绑定"));
    }

    /** multipart/form-data: opt, userid, siteid, revcommon and the picture part iconfile. */
    private void weiboPostWithImage(Call c) throws IOException {
        Map<String, String> fields = new HashMap<String, String>(c.params);
        String type = c.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
            String all = new String(c.body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!m.find()) {
                    continue;
                }
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                fields.put(m.group(1), headers.contains("filename=") ? String.valueOf(value.length())
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!fields.containsKey("iconfile") || "0".equals(fields.get("iconfile"))) {
            c.xml(ServiceHost.status("1", "缺少图片"));
            return;
        }
        weiboPost(c, fields);
    }

    // ---- SMS sharing ----

    private String smsKey(String user) {
        return (user.length() > 0 ? user : "anonymous") + "|" + LocalDate.now();
    }

    private void smsCount(Call c) throws IOException {
        int used = smsUsed.getOrDefault(smsKey(c.p("userid")), 0);
        // the free count travels in <status>
        c.xml(ServiceHost.status(String.valueOf(Math.max(0, SMS_PER_DAY - used)), ""));
    }

    private void smsShare(Call c) throws IOException {
        String body = c.bodyText();
        List<String> phones = Xml.fields(body, "phone");
        String content = Xml.field(body, "content");
        String key = smsKey(Xml.field(body, "userid"));
        int used = smsUsed.getOrDefault(key, 0);
        List<String> bad = new ArrayList<String>();
        for (String p : phones) {
            if (!p.replaceAll("[\\s+-]", "").matches("\\d{5,15}")) {
                bad.add(p);
            }
        }
        if (phones.isEmpty()) {
            c.xml(ServiceHost.status("1", "请填写接收人"));
        } else if (!bad.isEmpty()) {
            c.xml(ServiceHost.status("2", "号码无效：" + String.join(";", bad)));
        } else if (content.trim().length() == 0) {
            c.xml(ServiceHost.status("3", "短信内容不能为空"));
        } else if (used + phones.size() > SMS_PER_DAY) {
            c.xml(ServiceHost.status("5", "今日免费短信不足，剩余 " + (SMS_PER_DAY - used) + " 条"));
        } else {
            smsUsed.put(key, used + phones.size());
            c.xml(ServiceHost.status("0", "已发送给 " + phones.size() + " 人"));
        }
    }

    // ---- book shelf ----

    private void trackBook(Call c) throws IOException {
        String user = c.p("pguid");
        String id = c.p("contentId");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
        } else if (id.length() == 0) {
            c.xml(ServiceHost.status("1", "contentId required"));
        } else {
            Set<String> s = shelf.get(user);
            if (s == null) {
                s = new LinkedHashSet<String>();
                shelf.put(user, s);
            }
            c.xml(s.add(id) ? ServiceHost.status("0", "已加入书架") : ServiceHost.status("0", "已在书架中"));
        }
    }

    private void shelfList(Call c) throws IOException {
        String user = c.p("pguid");
        if (!usersById.containsKey(user)) {
            c.xml(ServiceHost.status("2", "请先登录"));
            return;
        }
        Set<String> s = shelf.get(user);
        Xml x = new Xml().open("root").open("list");
        if (s != null) {
            for (String id : s) {
                boolean e = ServiceHost.isEbook(id);
                int n = Math.abs(id.hashCode());
                x.open("book").el("contentId", id).el("bookMedia", e ? "2" : "1").el("cname", ServiceHost.bookTitle(id))
                        .el("curState", e ? "更新至第" + (10 + n % 90) + "章" : (n % 9 == 0 ? "0" : (15 + n % 40) + ".00"))
                        .el("discount", e ? "" : String.valueOf(5 + n % 5)).el("bookType", e ? "561" : "560").close("book");
            }
        }
        c.xml(x.close("list").close("root").toString());
    }

    private void shelfDelete(Call c) throws IOException {
        Set<String> s = shelf.get(c.p("pguid"));
        int removed = 0;
        if (s != null) {
            for (String id : split(c.p("contentIds"))) {
                if (s.remove(id)) {
                    removed++;
                }
            }
        }
        c.xml(removed > 0 ? ServiceHost.status("0", "已删除 " + removed + " 本") : ServiceHost.status("4", "没有可删除的书"));
    }

    // ---- helpers ----

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> l = map.get(key);
        if (l == null) {
            l = new ArrayList<T>();
            map.put(key, l);
        }
        return l;
    }

    private static Set<String> split(String ids) {
        Set<String> s = new LinkedHashSet<String>();
        for (String id : ids.split("[,|;]")) {
            if (id.trim().length() > 0) {
                s.add(id.trim());
            }
        }
        return s;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
