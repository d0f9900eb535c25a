/*
 * Holds a user's profile, converts it to and from XML and persists it in the user preference
 * group. parseUser and parsePhoneStatus read XML responses, toXml writes a usermeta element with
 * the same tag names, and loadUser/saveUser map each field to a preference key, notifying the user
 * URI after a save. Further helpers keep login flags (save password, auto login) and an
 * auto-detected phone with its IMSI in the same group. Some preference keys differ from the XML
 * tag spellings ("nickname" vs "nikeName", "avatar_url" vs "avatar", "regtime" vs "regTime"), so
 * each mapping must change together with its counterpart.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;

public final class UserInfo {
    public String userId = "";
    public String email = "";
    public String password = "";
    public String nickname = "";
    public String phone = "";
    public String msisdn = "";
    /**
     * age, regTime, vocation, company and school are private, so only parseUser, loadUser,
     * saveUser, toXml and toString touch them.
     */
    private int age = 0;
    public int sex = 0;
    public String avatarUrl = "";
    public String birthplace = "";
    public String birthday = "";
    private String regTime = "";
    private String vocation = "";
    private String company = "";
    private String school = "";

    /**
     * Always returns a UserInfo, never null: on a parse error or null input, fields read so far
     * are kept and the rest stay at their defaults. A caller therefore can't tell a failure from
     * an empty profile by the result alone. Only the usermeta child of the root is mapped; status
     * and msg are logged and other children skipped.
     */
    public static UserInfo parseUser(byte[] xml) {
        UserInfo userInfo = new UserInfo();
        
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(xml), null);
            parser.nextTag();
            // 2 is the start-tag event; each loop walks the children of the current element
            while (parser.nextTag() == 2) {
                if ("status".equals(parser.getName())) {
                    Log.d("PanguUserInfo", "status=" + parser.nextText());
                } else if ("msg".equals(parser.getName())) {
                    Log.d("PanguUserInfo", "msg=" + parser.nextText());
                } else if ("usermeta".equals(parser.getName())) {
                    // Each usermeta child is read as a leaf with nextText; if a tag repeats, the
                    // later value overwrites the earlier one.
                    while (parser.nextTag() == 2) {
                        String name = parser.getName();
                        String value = parser.nextText();
                        // The password value is masked before logging, while every other value is
                        // logged in full.
                        Log.d("PanguUserInfo", name + "=" + ("password".equals(name) ? "***" : value));
                        
                        if (name != null && name.length() > 0) {
                            if ("userId".equals(name)) {
                                userInfo.userId = value;
                            } else if ("email".equals(name)) {
                                userInfo.email = value;
                            } else if ("password".equals(name)) {
                                userInfo.password = value;
                            } else if ("nikeName".equals(name)) {
                                userInfo.nickname = value;
                            } else if ("phone".equals(name)) {
                                userInfo.phone = value;
                            } else if ("msisdn".equals(name)) {
                                userInfo.msisdn = value;
                            } else if ("age".equals(name)) {
                                // age and sex pass 0 as the parseIntOr fallback, so a value that
                                // doesn't parse yields 0 instead of an exception.
                                userInfo.age = StringUtil.parseIntOr(value, 0);
                            } else if ("sex".equals(name)) {
                                userInfo.sex = StringUtil.parseIntOr(value, 0);
                            } else if ("avatar".equals(name)) {
                                userInfo.avatarUrl = value;
                            } else if ("birthplace".equals(name)) {
                                userInfo.birthplace = value;
                            } else if ("birthday".equals(name)) {
                                // Only birthday is trimmed; other strings are stored exactly as
                                // the parser returns them.
                                userInfo.birthday = value.trim();
                            } else if ("regTime".equals(name)) {
                                userInfo.regTime = value;
                            } else if ("vocation".equals(name)) {
                                userInfo.vocation = value;
                            } else if ("company".equals(name)) {
                                userInfo.company = value;
                            } else if ("school".equals(name)) {
                                userInfo.school = value;
                            } else {
                                Log.e("PanguUserInfo", " Unsupported value: " + name + "=" + value);
                            }
                        }
                    }
                } else {
                    parser.skip();
                }
            }
        } catch (Exception ex) {
            Log.e("PanguUserInfo", "[parseXml]", ex);
        }
        return userInfo;
    }

    /**
     * Returns the text of the root's phone child, or "" when there is none or parsing fails.
     * status is logged and all else skipped; with two phone elements the later one wins.
     */
    public static String parsePhoneStatus(byte[] xml) {
        final String RET_FAILED = "";
        String phoneNumber = RET_FAILED;

        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(xml), null);

            parser.nextTag();
            // 2 is the start-tag event
            while (parser.nextTag() == 2) {
                if ("status".equals(parser.getName())) {
                    Log.d("PanguUserInfo", "status=" + parser.nextText());
                } else if ("phone".equals(parser.getName())) {
                    phoneNumber = parser.nextText();
                    Log.d("PanguUserInfo", "phone=" + phoneNumber);
                } else {
                    parser.skip();
                }
            }
        } catch (Exception ex) {
            Log.e("PanguUserInfo", "[parseXml]", ex);
        }
        return phoneNumber;
    }

    public static String getUserId(final ContentResolver resolver) {
        return PanguPrefs.getPrefString(resolver, "pangu_user", "userId", "");
    }

    // the account name the dialogs start with: the stored msisdn, else the email (as login uses)
    public static String getUserName(final ContentResolver resolver) {
        String account = PanguPrefs.getPrefString(resolver, "pangu_user", "msisdn", "");
        // An empty or missing msisdn falls through to email; if both are empty the result is "".
        if (account == null || account.length() <= 0) {
            account = PanguPrefs.getPrefString(resolver, "pangu_user", "email", "");
        }
        return account;
    }

    /**
     * Returns null only for a null resolver; otherwise each field is read from its key, giving ""
     * for a missing string and 0 for a missing or unparsable age or sex.
     */
    public static UserInfo loadUser(final ContentResolver resolver) {
        UserInfo user = null;
        if (resolver != null) {
            user = new UserInfo();
            user.userId = PanguPrefs.getPrefString(resolver, "pangu_user",
                "userId", "");
            user.email = PanguPrefs.getPrefString(resolver, "pangu_user",
                "email", "");
            user.password = PanguPrefs.getPrefString(resolver, "pangu_user",
                "password", "");
            user.nickname = PanguPrefs.getPrefString(resolver, "pangu_user",
                "nickname", "");
            user.phone = PanguPrefs.getPrefString(resolver, "pangu_user",
                "phone", "");
            user.msisdn = PanguPrefs.getPrefString(resolver, "pangu_user",
                "msisdn", "");
            user.age = StringUtil.parseIntOr(
                PanguPrefs.getPrefString(resolver, "pangu_user", "age", ""), 0);
            user.sex = StringUtil.parseIntOr(
                PanguPrefs.getPrefString(resolver, "pangu_user", "sex", ""), 0);
            user.avatarUrl = PanguPrefs.getPrefString(resolver, "pangu_user",
                "avatar_url", "");
            user.birthplace = PanguPrefs.getPrefString(resolver, "pangu_user",
                "birthplace", "");
            user.birthday = PanguPrefs.getPrefString(resolver, "pangu_user",
                "birthday", "");
            user.regTime = PanguPrefs.getPrefString(resolver, "pangu_user",
                "regtime", "");
            user.vocation = PanguPrefs.getPrefString(resolver, "pangu_user",
                "vocation", "");
            user.company = PanguPrefs.getPrefString(resolver, "pangu_user",
                "company", "");
            user.school = PanguPrefs.getPrefString(resolver, "pangu_user",
                "school", "");
        }
        return user;
    }

    /**
     * Writes each field under the same keys loadUser reads, with age and sex as decimal text, e.g.
     * age 25 becomes "25". Nothing is written if either argument is null.
     */
    public static void saveUser(final ContentResolver resolver, final UserInfo user) {
        if (user != null && resolver != null) {
            PanguPrefs.putPrefString(resolver, "pangu_user", "userId", user.userId);
            PanguPrefs.putPrefString(resolver, "pangu_user", "email", user.email);
            PanguPrefs.putPrefString(resolver, "pangu_user", "password", user.password);
            PanguPrefs.putPrefString(resolver, "pangu_user", "nickname", user.nickname);
            PanguPrefs.putPrefString(resolver, "pangu_user", "phone", user.phone);
            PanguPrefs.putPrefString(resolver, "pangu_user", "msisdn", user.msisdn);
            PanguPrefs.putPrefString(resolver, "pangu_user", "age", user.age + "");
            PanguPrefs.putPrefString(resolver, "pangu_user", "sex", user.sex + "");
            PanguPrefs.putPrefString(resolver, "pangu_user", "avatar_url",
                user.avatarUrl);
            PanguPrefs.putPrefString(resolver, "pangu_user", "birthplace",
                user.birthplace);
            PanguPrefs.putPrefString(resolver, "pangu_user", "birthday", user.birthday);
            PanguPrefs.putPrefString(resolver, "pangu_user", "regtime", user.regTime);
            PanguPrefs.putPrefString(resolver, "pangu_user", "vocation", user.vocation);
            PanguPrefs.putPrefString(resolver, "pangu_user", "company", user.company);
            PanguPrefs.putPrefString(resolver, "pangu_user", "school", user.school);
            // The change is announced only after every key is written, so an observer reloading
            // through loadUser sees the whole new profile, not part of it.
            resolver.notifyChange(UserInfoContract.userInfoUri, null);
            
            // The toString used here masks a non-empty password.
            Log.d("PanguUserInfo", "userSaved: " + user);
        }
    }

    /**
     * The phone and the IMSI it was detected under are stored side by side; getAutoDetectedPhone
     * returns only the phone.
     */
    public static void saveAutoDetectedPhone(final ContentResolver resolver, final String phone, final String imsi) {
        if (resolver != null) {
            PanguPrefs.putPrefString(resolver, "pangu_user", "auto_detected_phone", phone);
            PanguPrefs.putPrefString(resolver, "pangu_user", "imsi_of_auto_detected_phone", imsi);
        }
    }

    /**
     * Flags are stored as "1" or "0" text and read back through StringUtil.parseBooleanOr, so
     * writer and readers must keep the same encoding.
     */
    public static void setSavePassword(final ContentResolver resolver, boolean toSave) {
        PanguPrefs.putPrefString(resolver, "pangu_user", "save_password", toSave ? "1" : "0");
    }

    public static void setAutoLogin(final ContentResolver resolver, boolean autoLogin) {
        PanguPrefs.putPrefString(resolver, "pangu_user", "auto_login", autoLogin ? "1" : "0");
    }

    /**
     * A missing key reads as "0", and false is the fallback for a value parseBooleanOr doesn't
     * accept.
     */
    public static boolean isSavePassword(final ContentResolver resolver) {
        boolean toSave = false;
        toSave = StringUtil.parseBooleanOr(PanguPrefs.getPrefString(resolver, "pangu_user",
            "save_password", "0"), false);
        return toSave;
    }

    public static boolean isAutoLogin(final ContentResolver resolver) {
        boolean autoLogin = false;
        autoLogin = StringUtil.parseBooleanOr(PanguPrefs.getPrefString(resolver, "pangu_user",
            "auto_login", "0"), false);
        return autoLogin;
    }

    public static String getAutoDetectedPhone(final ContentResolver resolver) {
        return PanguPrefs.getPrefString(resolver, "pangu_user", "auto_detected_phone", "");
    }

    /**
     * Uses the same tag names parseUser recognises, including "nikeName" and "avatar". Free-text
     * fields are wrapped in CDATA; userId, phone, msisdn, sex, birthday and regTime are written as
     * plain text.
     */
    public final String toXml() {
        StringBuilder builder = new StringBuilder(256);
        builder.append("<usermeta>");
        builder.append("<userId>" + userId + "</userId>");
        builder.append("<email><![CDATA[" + email + "]]></email>");
        builder.append("<password><![CDATA[" + password + "]]></password>");
        builder.append("<nikeName><![CDATA[" + nickname + "]]></nikeName>");
        builder.append("<phone>" + phone  + "</phone>");
        builder.append("<msisdn>" + msisdn  + "</msisdn>");
        // An age of 0 or less is written as an empty element, "<age></age>", so an unset age isn't
        // sent as 0.
        builder.append("<age>" + (age > 0 ? age : "") + "</age>");
        builder.append("<sex>" + sex  + "</sex>");
        builder.append("<avatar><![CDATA[" + avatarUrl  + "]]></avatar>");
        builder.append("<birthplace><![CDATA[" + birthplace + "]]></birthplace>");
        builder.append("<birthday>" + birthday  + "</birthday>");
        builder.append("<regTime>" + regTime + "</regTime>");
        builder.append("<vocation><![CDATA[" + vocation + "]]></vocation>");
        builder.append("<company><![CDATA[" + company + "]]></company>");
        builder.append("<school><![CDATA[" + school + "]]></school>");
        builder.append("</usermeta>");
        return builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(256);
        buf.append("[User.id:").append(userId);
        buf.append(",Mail:").append(email);
        // A non-empty password shows as "***"; an empty or null one is appended as it is.
        buf.append(",Pass:").append(password != null && password.length() > 0 ? "***" : password);
        buf.append(",Nick:").append(nickname);
        buf.append(",Phone:").append(phone);
        buf.append(",ISDN:").append(msisdn);
        buf.append(",Age:").append(age);
        buf.append(",Sex:").append(sex);
        buf.append(",Ava:").append(avatarUrl);
        buf.append(",BirthD:").append(birthday);
        buf.append(",BirthP:").append(birthplace);
        buf.append(",RegT:").append(regTime);
        buf.append(",Voc:").append(vocation);
        buf.append(",Comp:").append(company);
        buf.append(",Sch:").append(school);
        buf.append("]");

        return buf.toString();
    }
}
