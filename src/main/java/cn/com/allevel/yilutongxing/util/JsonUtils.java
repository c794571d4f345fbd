/*
 * Wraps Gson with the date format "yyyy-MM-dd HH:mm:ss", building a new Gson instance on every
 * call.
 */
package cn.com.allevel.yilutongxing.util;

import java.lang.reflect.Type;

public class JsonUtils {


    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type classOfT) {
        // Any parse error is printed and turns into a null result rather than a thrown exception,
        // so callers must check for null.
        T t = null;
        try {
            t = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    .fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static String toJson(Object src) {
        return new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(src);
    }
}
