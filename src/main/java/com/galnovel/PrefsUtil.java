/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed put or
 * get from the runtime class of the value or default. Writes go through EditorApplier, which calls
 * apply by reflection when the method is found and otherwise calls it directly. All failures are
 * logged rather than thrown, so reads fall back to the default.
 */
package com.galnovel;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {
    private static final String SHARED_ANALYSIS_DATA = "shared_analysis_data";

    public static void putPreference(Context context, String key, Object value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(SHARED_ANALYSIS_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Any other type, Double included, is stored as its toString text; a null value
                // throws here, is logged, and nothing is written.
                editor.putString(key, value.toString());
            }
            EditorApplier.applyEditor(editor);
        } catch (Exception e) {
            Logger.logException(e.fillInStackTrace());
        }
    }

    public static Object getPreference(Context context, String key, Object defaultObject) {
        try {
            SharedPreferences pref = context.getSharedPreferences(SHARED_ANALYSIS_DATA, Context.MODE_PRIVATE);

            // The default's class chooses the getter, so a null default or an unsupported type
            // returns the default without reading. A stored value of a different type makes the
            // getter throw, which is logged and also yields the default.
            if (defaultObject instanceof String) {
                return pref.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return pref.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return pref.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return pref.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return pref.getLong(key, (Long) defaultObject);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return defaultObject;
    }

    public static class EditorApplier {
        public static final Method applyMethod;

        static {
            Method method = null;
            try {
                // Looked up once when the class loads; if the method is missing, applyMethod stays
                // null.
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                Logger.logException(e.fillInStackTrace());

            }
            applyMethod = method;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                Logger.logException(e.fillInStackTrace());
            } catch (IllegalAccessException e) {
                Logger.logException(e.fillInStackTrace());
            } catch (InvocationTargetException e) {
                Logger.logException(e.fillInStackTrace());
            }
            // Reached when applyMethod is null or its invoke failed, so the write is still
            // applied.
            editor.apply();
        }
    }
}
