package com.taldatec.bridge.changdupay.encrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Turns "Key1:Value1,Key2:Value2" (pairs split by separator, key and value by the first ':')
     * into a JSON object of strings.
     */
    public static JSONObject string2JSON(String str, String separator) throws JSONException {
        JSONObject json = new JSONObject();
        if (str == null) {
            return json;
        }
        String[] pairs = str.split(java.util.regex.Pattern.quote(separator));
        for (String pair : pairs) {
            int index = pair.indexOf(':');
            if (index > 0) {
                json.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return json;
    }
}
