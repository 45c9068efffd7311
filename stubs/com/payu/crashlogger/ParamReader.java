package com.payu.crashlogger;

import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the crash logger's parameter reader: finds, among the fields of the session and
 * then of the owner, an object with a getPayuPostData() and reads the named parameter (any case)
 * from that form-encoded post data. Null when none is found.
 */
public final class ParamReader {
    private ParamReader() {}

    public static String readParam(Object owner, Object session, String name) {
        for (Object holder : new Object[]{session, owner}) {
            for (Class<?> c = holder == null ? null : holder.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    try {
                        field.setAccessible(true);
                        Object value = field.get(holder);
                        if (value == null) continue;
                        Method getter = value.getClass().getMethod("getPayuPostData");
                        String found = fromPostData((String) getter.invoke(value), name);
                        if (found != null) return found;
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // not a holder of post data
                    }
                }
            }
        }
        return null;
    }

    private static String fromPostData(String postData, String name) {
        if (postData == null) return null;
        for (String pair : postData.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }
}
