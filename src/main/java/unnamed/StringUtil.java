package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Static string and URL helpers. Most of them log and return the input, a default or an empty
 * result instead of throwing on null, empty or unparsable input.
 */
public final class StringUtil
{
    static
    {
        byte[] startBytes = {60, 33, 91, 67, 68, 65, 84, 65, 91};
        byte[] endBytes = {93, 93, 62};
    }

    /**
     * Parse the double value, return 0 if the string is empty or can not be parsed
     * 
     * @param str
     *            The String you want to parse
     * @param defaultVal
     *            Not used
     * @return The parse result
     */
    public static double parseDoubleOr(String str, double defaultVal)
    {
        double value = 0;
        // Null and empty input skip parsing, so nothing is logged for them and the result stays 0.
        if (str != null && str.length() > 0)
        {
            try
            {
                value = Double.parseDouble(str);
            }
            catch (Exception e)
            {
                android.util.Log.w("StrUtil", "Exception "
                        + e.getClass().getName() + "," + e.getMessage());
                value = 0;
            }
        }
        return value;
    }

    /**
     * Parse the int value , if throw a exception ,return the default value
     * 
     * @param str
     *            The String you want to parse
     * @param defaultVal
     *            The default value
     * @return The parse result
     */
    public static int parseIntOr(String str, int defaultVal)
    {
        // defaultVal is reused as the result and is overwritten only when parsing succeeds.
        // Surrounding spaces or values outside the int range (e.g. "2147483648") make parseInt
        // throw, so the caller's default comes back.
        if (str != null && str.length() > 0)
        {
            try
            {
                defaultVal = Integer.parseInt(str);
            }
            catch (Exception e)
            {
                android.util.Log.w("StrUtil", "Exception "
                        + e.getClass().getName() + "," + e.getMessage());
            }
        }
        return defaultVal;
    }

    /**
     * Parse the long value , if throw a exception ,return the default value
     * 
     * @param str
     *            The String you want to parse
     * @param defaultVal
     *            The default value
     * @return The parse result
     */
    public static long parseLongOr(String str, long defaultVal)
    {
        // Same rule as parseIntOr: the default survives any failed parse, including whitespace and
        // values outside the long range.
        if (str != null && str.length() > 0)
        {

            try
            {
                defaultVal = Long.parseLong(str);
            }
            catch (Exception e)
            {
                android.util.Log.w("StrUtil", "Exception "
                        + e.getClass().getName() + "," + e.getMessage());
            }
        }
        return defaultVal;
    }

    /**
     * Format error code string
     */
    public static String formatErrorCode(int errCode, String errDesc,
            Throwable tr)
    {
        // Produces "desc(code)", e.g. "Timeout" and 5 give "Timeout(5)". A null errDesc gives just
        // "(5)".
        StringBuffer buf = new StringBuffer(50);
        if (errDesc != null)
        {
            buf.append(errDesc);
        }
        buf.append("(").append(errCode).append(")");
        return buf.toString();
    }

    /**
     * Put http://host in front of urlPath
     * 
     * @param urlPath
     *            The urlPath
     * @param host
     *            The host ,such as 10.0.0.172:80
     * @return The merged absolute url
     */
    public static String buildHttpUrl(String urlPath, String host)
    {
        String urlStr = urlPath;
        if (urlPath != null && urlPath.length() > 0 && host != null
                && host.length() > 0)
        {
            if (urlPath.startsWith("/")) // it is a relative url path
            {
                // Use the host information to get the url
                urlStr = "http://" + host + urlPath;
            }
        }
        return urlStr;
    }

    /**
     * Set a param ,such as :name=value to url
     * 
     * @param url
     *            The url
     * @param paramName
     *            name
     * @param paramValue
     *            value
     * @return new url
     */
    public static String setUrlParam(String url, String paramName,
            String paramValue)
    {
        String newUrl = url;
        if (url != null && url.length() > 0 && paramName != null
                && paramName.length() > 0 && paramValue != null)
        {
            // This is only a starting capacity. The value is tripled because URL encoding can turn
            // a character into a %XX triplet, and 20 covers the separators. The buffer grows if
            // this is too small.
            final int len = url.length() + paramName.length()
                    + (paramValue.length()) * 3 + 20;
            StringBuffer buf = new StringBuffer(len);

            final String paramNameEq = paramName + "=";
            int pos = -1;
            // The first "name=" at index 0 or right after '?' or '&' counts as this parameter,
            // so "xname=" is not treated as a match.
            pos = url.indexOf(paramNameEq);
            while (pos > 0 && url.charAt(pos - 1) != '?' && url.charAt(pos - 1) != '&')
            {
                pos = url.indexOf(paramNameEq, pos + 1);
            }
            boolean needAppendUrl = true;
            if (pos >= 0)
            {
                boolean findFirstParamName = false;
                if (pos > 0)
                {
                    char c = url.charAt(pos - 1);
                    if ('?' == c || '&' == c)
                    {
                        findFirstParamName = true;
                    }
                }
                else
                {
                    findFirstParamName = true;
                }

                if (findFirstParamName)
                {
                    needAppendUrl = false;
                    // The old pair is dropped by keeping the text before it and the text after its
                    // following '&'. The new pair is then appended at the end, e.g.
                    // "h?a=1&b=2&c=3" with b=9 gives "h?a=1&c=3&b=9".
                    buf.append(url.substring(0, pos));
                    int nextPos = url.indexOf("&", pos + paramName.length());
                    if (nextPos >= 0)
                    {
                        buf.append(url.substring(nextPos + 1));
                    }
                }
            }
            if (needAppendUrl)
            {
                buf.append(url);
            }

            // The placeholder covers an empty buffer, which happens when the URL was just
            // "name=v". A separator is then still added, giving "?name=...".
            char lastC = 'x';
            if (buf.length() > 0)
            {
                lastC = buf.charAt(buf.length() - 1);
            }
            if ('?' != lastC && '&' != lastC)
            {
                if (buf.indexOf("?") >= 0)
                {
                    buf.append('&');
                }
                else
                {
                    buf.append('?');
                }
            }
            // Only the value is encoded. The name is inserted exactly as given.
            buf.append(paramNameEq).append(urlEncode(paramValue));

            newUrl = buf.toString();
        }
        else
        {
            android.util.Log.e("StrUtil", "Invalid param. url: " + url
                    + ", paramName: " + paramName + ", paramValue: " + paramValue);
        }

        return newUrl;
    }

    /**
     * Build a cookie string
     * 
     * @param oldStr
     *            old string
     * @param pairs
     *            name-value pair
     * @return new str
     */
    public static String toCookieString(String oldStr, Map pairs)
    {
        StringBuilder buf = new StringBuilder();
        if (oldStr != null)
        {
            buf.append(oldStr);
        }
        if (pairs != null && pairs.size() > 0)
        {
            // Keys and values must be Strings, otherwise the cast throws ClassCastException. Pairs
            // follow the map's iteration order, and pairs with an empty key or value are skipped,
            // e.g. "a=1" plus {b=2} gives "a=1; b=2".
            for (String key : (Set<String>) pairs.keySet())
            {
                String valueStr = (String) pairs.get(key);
                if (valueStr != null && key != null && valueStr.length() > 0
                        && key.length() > 0)
                {
                    if (buf.length() > 0)
                    {
                        buf.append("; ");
                    }
                    buf.append(key).append("=").append(valueStr);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Function to trim the charList character in str
     * 
     * @param str
     *            the source string to trim
     * @param charList
     *            the character to trim
     * @return String
     */
    public static String trimChars(String str, char[] charList)
    {
        if (str == null || charList == null)
        {
            return str;
        }
        str.length();

        int start = 0;
        int end = 0;
        final int len = str.length();
        for (start = 0; start < len; start++)
        {
            char curChar = str.charAt(start);
            int i = 0;
            for (i = 0; i < charList.length; i++)
            {
                if (charList[i] == curChar)
                {
                    break;
                }
            }
            if (i >= charList.length)
            {
                break;
            }
        }

        // The end scan stops at start, so the range never inverts. "--ab--" with '-' gives "ab",
        // and a string made only of trim characters gives "".
        for (end = str.length() - 1; end > start; end--)
        {
            char curChar = str.charAt(end);

            int i = 0;
            for (i = 0; i < charList.length; i++)
            {
                if (charList[i] == curChar)
                {
                    break;
                }
            }
            if (i >= charList.length)
            {
                break;
            }
        }

        return str.substring(start, end + 1);
    }

    /**
     * Join the URL-encoded strings with commas
     */
    public static String joinEncoded(ArrayList strs)
    {
        String str = "";
        if (strs != null && strs.size() > 0)
        {
            for (String source : (ArrayList<String>) strs)
            {
                // The separator depends on the accumulated length, so leading empty elements add
                // nothing. Commas inside elements are encoded as %2C, so splitDecoded can split
                // the result again.
                if(str.length() > 0)
                {
                    str += ",";
                }
                str += urlEncode(source);
            }
        }
        return str;
    }
    
    /**
     * Split a comma separated string and URL-decode the non-empty parts
     */
    public static ArrayList splitDecoded(String str)
    {
        ArrayList result = new ArrayList(10);
        if(str != null)
        {
            String[] parts = str.split(",");
            if(parts != null && parts.length > 0)
            {
                for(String part : parts)
                {
                    if(part != null)
                    {
                        // Parts are trimmed and empty ones dropped before decoding. Empty elements
                        // therefore never survive a round trip through joinEncoded.
                        String trimStr = part.trim();
                        if(trimStr.length() > 0)
                        {
                            result.add(urlDecode(trimStr));
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Parse boolean value
     * 
     * @param value
     * @param defaultVal default value when exception occurs
     * @return true or false
     */
    public static boolean parseBooleanOr(String value, boolean defaultVal)
    {
        if (value != null && value.length() > 0)
        {
            try
            {
                // Only "true", "false", "1" and "0" (any case) are recognised. Anything else, e.g.
                // "yes", returns defaultVal.
                if ("true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value))
                {
                    defaultVal = true;
                }
                else if ("false".equalsIgnoreCase(value) || "0".equalsIgnoreCase(value))
                {
                    defaultVal = false;
                }

            }
            catch (Exception e)
            {
                android.util.Log.w("StrUtil", "Exception " + e.getClass().getName()
                        + "," + e.getMessage());
            }
        }
        return defaultVal;
    }

    /**
     * Replace the first matched specified string by source string to String str
     * @param  strFrom the source string
     * @param strTo the replace string
     * @param str the orign string which contains strFrom
     * @return result string after replace
     */
    public static String replaceFirst(String str, String strFrom, String strTo)
    {
        String rtnStr = str;
        // Matching is literal, not a regex as in String.replaceFirst. An empty strTo is rejected,
        // so this method cannot delete text: the input comes back unchanged and an error is
        // logged.
        if (str != null && str.length() > 0 && strFrom != null
                && strFrom.length() > 0 && strTo != null && strTo.length() > 0)
        {
            final int len = str.length() + strTo.length() + 20;
            StringBuffer buf = new StringBuffer(len);

            int pos = -1;
            pos = str.indexOf(strFrom);
            if (pos < 0)
            {
                rtnStr = str;
            }
            else
            {
                buf.append(str.substring(0, pos));
                buf.append(strTo);
                buf.append(str.substring(pos + strFrom.length()));
                rtnStr = buf.toString();
            }
        }
        else
        {
            android.util.Log.e("StrUtil", "Invalid param. str: " + str
                    + ", strFrom: " + strFrom + ", strTo: " + strTo);
        }
        return rtnStr;
    }

    /**
     * put cookie string to a map 
     * @param str cookie string
     * @return the name-value map, empty if no any
     */
    public static Map parseCookieMap(String str)
    {
        Map cookies = new HashMap(5);
        if (str != null && str.length() > 0)
        {
            final int len = str.length();

            int index = 0;
            while (index < len)
            {
                String kvStr = null;
                // Pairs are split on ';' and then at the first '=', so values may contain '='.
                // Pairs without '=' or with '=' first are skipped, and a repeated name keeps the
                // last value. Example: "a=1; b=x=y" gives {a=1, b=x=y}.
                int semiPos = str.indexOf(";", index);
                if (semiPos >= 0)
                {
                    kvStr = str.substring(index, semiPos);
                    index = semiPos + 1;
                }
                else
                {
                    kvStr = str.substring(index);
                    index = str.length();
                }
                if (kvStr != null && kvStr.length() > 0)
                {
                    int pos = kvStr.indexOf("=");
                    if (pos > 0)
                    {
                        cookies.put(kvStr.substring(0, pos).trim(), kvStr
                                .substring(pos + 1).trim());
                    }
                }
            }
        }
        else
        {
            android.util.Log.e("StrUtil", "str is empty");
        }
        return cookies;
    }

    /**
     * Convert string to byte array
     * @param str the string
     * @param encoding the encoding type, UTF-8 will
     * be used if null or empty is provided
     * @return the bytes, empty if the string is empty or can not be encoded
     */
    public static byte[] toBytes(String str, String encoding)
    {
        byte[] b = new byte[0];
        if (str != null && str.length() > 0)
        {
            try
            {
                // A null or empty encoding falls back to UTF-8. An unsupported encoding name
                // leaves the empty array and logs nothing.
                if (encoding == null || encoding.length() <= 0)
                {
                    b = str.getBytes("UTF-8");
                } else {
                    b = str.getBytes(encoding);
                }
            }
            catch (Throwable t)
            {
            }
        }
        return b;
    }

    /**
     * Extract host info out of url
     * Note: the result should be the "host:port"
     * @param url
     * @return null if no any or the url has no "://"
     */
    public static String extractHost(String url)
    {
        String host = null;
        if (url != null && url.length() > 0)
        {
            int startPos = url.indexOf("://");
            if (startPos < 0)
            {
                return host;
            }
            startPos += 3;
            int endPos = -1;

            endPos = url.indexOf("/", startPos);
            if (endPos < 0)
            {
                endPos = url.indexOf("?", startPos);
                if (endPos < 0)
                {
                    host = url.substring(startPos);
                }
                else if (startPos < endPos)
                {
                    host = url.substring(startPos, endPos);
                }
            }
            else
            {
                host = url.substring(startPos, endPos);
            }
        }
        return host;
    }

    /**
     * Encode the string with URLEncoder.encode
     * @param dataStr
     * @return
     */
    public static String urlEncode(String dataStr)
    {
        String output = dataStr;
        if (dataStr != null && dataStr.length() > 0)
        {
            try
            {
                // Form encoding turns a space into '+', not %20. If encoding fails, the input
                // comes back unchanged.
                output = URLEncoder.encode(dataStr, "UTF-8");
            }
            catch (Exception e)
            {
                android.util.Log.e("StrUtil", "Exception ", e);
                output = dataStr;
            }
        }
        return output;
    }

    /**
     * Decode the string with URLDecoder.decode
     * @param dataStr
     * @return
     */
    public static String urlDecode(String dataStr)
    {
        String output = dataStr;
        if (dataStr != null && dataStr.length() > 0)
        {
            try
            {
                output = URLDecoder.decode(dataStr, "UTF-8");
            }
            catch (Exception e)
            {
                android.util.Log.e("StrUtil", "Exception ", e);
                output = dataStr;
            }
        }
        return output;
    }

    
    
    public static boolean isPhoneNumber(String phoneNumber)
	{
		boolean result = false;
		if (phoneNumber != null && phoneNumber.length() > 0)
		{
			// Accepts exactly 11 digits starting with '1'. A leading '+', spaces and dashes all
			// fail the match.
			String regex = "^(1[0-9])\\d{9}$";
			if (phoneNumber.matches(regex))
			{
				result = true;
			}
			
		}
		
		return result;

	}
    
    
	public static Map parseQueryParams(String url) {

		// Returns null for a null or empty URL or one without '?'. Values are not URL-decoded. A
		// key without '=' maps to "", and a pair with two '=' is dropped, e.g. "h?a=1&b&c=x=y"
		// gives {a=1, b=}.
		Map<String, String> result = new HashMap<String, String>(0);

		if (url == null || url.equals("")) {
			return null;
		}

		int start = url.indexOf("?");
		if (start >= 0) {
			String paramList = url.substring(start + 1);
			String[] params = paramList.split("&");
			for (int i = 0; i < params.length; ++i) {
				String[] keyval = params[i].split("=");
				if (keyval.length == 2) {
					result.put(keyval[0], keyval[1]);
				} else if (keyval.length == 1) {
					result.put(keyval[0], "");
				}
			}
			return result;
		} else {

			return null;
		}
	}
	    
}
