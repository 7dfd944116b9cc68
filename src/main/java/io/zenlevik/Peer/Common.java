/*
 * Static helpers shared across the package, keeping no state between calls. They build random
 * tokens and timestamp query strings, look up enum constants by ordinal, and join path segments
 * with a single separator. They also read org.json objects in a way that tolerates nulls and
 * errors: each read returns a caller default or null instead of throwing.
 */
package io.zenlevik.Peer;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common
{
    public static final String TAG = "Common";

    public static final Integer DEFAULT_TOKEN_LENGTH = 16;

    /**
     * Each character is drawn uniformly by SecureRandom from the 62 letters and digits. A length
     * of 0 or less gives an empty string. A null length throws when it is unboxed.
     */
    public static String randomToken(final Integer tokenLength)
    {
        final char[] tokenSource = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

        StringBuilder result = new StringBuilder();
        SecureRandom r = new SecureRandom();

        for (int i = tokenLength; i > 0; i--) {
            result.append(tokenSource[r.nextInt(tokenSource.length)]);
        }

        return result.toString();
    }

    /**
     * The epoch Calendar is built in UTC, so oldTime is 0 and tsValue is the current epoch seconds
     * whatever the default zone is. A random fraction with 16 decimals is then appended straight
     * after it. For example, 100 seconds and 0.25 give "ts=1000.2500000000000000". %.16f uses the
     * default locale, so the decimal mark may be a comma.
     */
    public static String getTSValue()
    {
        Calendar cu = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cu.clear();
        cu.set(1970,Calendar.JANUARY,1);
        long oldTime = cu.getTimeInMillis() / 1000;

        Calendar ca = Calendar.getInstance(TimeZone.getDefault());
        long nowTime = ca.getTimeInMillis() / 1000;

        long tsValue = nowTime - oldTime;
        String tsStr = "ts=" + String.format("%d", tsValue) + String.format("%.16f", Math.random());

        return tsStr;
    }

    /**
     * Indexes the declared constants directly, so an n outside 0 to count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static <E extends Enum<E>> E fromOrdinal(Class<E> enumClass, int n)
    {
        return enumClass.getEnumConstants()[n];
    }

    /**
     * Numeric strings are parsed ("42" gives 42). Integers pass through, and other Numbers are
     * truncated by intValue (4.9 gives 4). A missing key, an unparsable string or any other value
     * type leaves the default.
     */
    public static Integer getIntegerValue(JSONObject jsonObj, String key, Integer value)
    {
         Integer retVal = value;

        if (jsonObj != null && key != null) {
            try {
                Object valueObj = jsonObj.get(key);

                if (valueObj instanceof String) {
                    retVal = Integer.parseInt((String) valueObj);
                } else if (valueObj instanceof Integer) {
                    retVal = (Integer) valueObj;
                } else if (valueObj instanceof Number) {
                    retVal = ((Number) valueObj).intValue();
                }
            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    /**
     * Any exception from getString, such as one for a missing key, leaves the default.
     */
    public static String getStringValue(JSONObject jsonObj, String key, String value)
    {
        String retVal = value;

        if (jsonObj != null && key != null) {
            try {
                retVal = jsonObj.getString(key);

            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    /**
     * Booleans pass through. Strings go through Boolean.parseBoolean, so "TRUE" gives true but any
     * other string, such as "yes", gives false rather than the default.
     */
    public static Boolean getBooleanValue(JSONObject jsonObj, String key, Boolean value)
    {
        Boolean retVal = value;

        if (jsonObj != null && key != null) {
            try {
                Object valueObj = jsonObj.get(key);

                if (valueObj instanceof Boolean) {
                    retVal = (Boolean) valueObj;
                } else if (valueObj instanceof String) {
                    retVal = Boolean.parseBoolean((String) valueObj);
                }
            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    /**
     * Returns null instead of throwing when the key is absent or the value is not an object.
     */
    public static JSONObject getJSONObject(JSONObject jsonObj, String key)
    {
        JSONObject retVal = null;

        if (jsonObj != null && key != null) {
            try {
                retVal = jsonObj.getJSONObject(key);
            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    /**
     * Returns null instead of throwing when the key is absent or the value is not an array.
     */
    public static JSONArray getJSONArray(JSONObject jsonObj, String key)
    {
        JSONArray retVal = null;

        if (jsonObj != null && key != null) {
            try {
                retVal = jsonObj.getJSONArray(key);
            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    /**
     * Leaves exactly one separator at the join. With "/" as separator: "a" plus "b" gives "a/b",
     * and "a/" plus "/b" also gives "a/b". An empty builder reads lastChar as 0, so "b" becomes
     * "/b". A null or empty path changes nothing.
     */
    public static void appendPath(StringBuilder builder, String path) {
        if (builder == null || path == null || path.length() <= 0) {
            return;
        }
        char lastChar = (builder.length() > 0) ? builder.charAt(builder.length() - 1) : 0;
        char firstChar = path.charAt(0);
        if (File.separatorChar != lastChar) {
            if (File.separatorChar != firstChar) {
                builder.append(File.separator);
            }
        } else {
            if (File.separatorChar == firstChar) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        builder.append(path);
    }
}
