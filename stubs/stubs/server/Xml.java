/*
 * Stand-in for the app's servers (service host, weather host, music host), which can't be had.
 * Xml builds the compact replies (no whitespace between tags: several of the app's parsers stop
 * at the first text event between elements) and reads fields out of the XML bodies the app posts.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {
    private final StringBuilder sb = new StringBuilder(512);

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    /** One element with escaped text; a null value gives an empty element. */
    Xml el(String tag, Object value) {
        sb.append('<').append(tag).append('>');
        if (value != null) {
            sb.append(escape(String.valueOf(value)));
        }
        sb.append("</").append(tag).append('>');
        return this;
    }

    Xml raw(String text) {
        sb.append(text);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                b.append("&amp;");
            } else if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c == '"') {
                b.append("&quot;");
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Text of the first &lt;tag&gt; in xml (CDATA unwrapped), or "" when absent. */
    static String field(String xml, String tag) {
        List<String> all = fields(xml, tag);
        return all.isEmpty() ? "" : all.get(0);
    }

    /** Texts of every &lt;tag&gt; in xml, in order. */
    static List<String> fields(String xml, String tag) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?(/>|>(.*?)</"
                + Pattern.quote(tag) + "\\s*>)", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            out.add(text(m.group(3)));
        }
        return out;
    }

    /** Raw inner XML of every &lt;tag&gt; element, for nested records. */
    static List<String> blocks(String xml, String tag) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</"
                + Pattern.quote(tag) + "\\s*>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            out.add(m.group(2));
        }
        return out;
    }

    private static String text(String inner) {
        if (inner == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        Matcher m = Pattern.compile("<!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL).matcher(inner);
        int last = 0;
        while (m.find()) {
            b.append(unescape(inner.substring(last, m.start())));
            b.append(m.group(1));
            last = m.end();
        }
        b.append(unescape(inner.substring(last)));
        return b.toString().trim();
    }
}
