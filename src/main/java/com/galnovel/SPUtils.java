/*
 * Reads and writes single preference values, choosing the typed SharedPreferences accessor from
 * the runtime class of the value or default passed in. Every write goes through
 * SharedPreferencesCompat.apply, which commits asynchronously. Failures inside get, put and remove
 * are caught, so callers see null or no change instead of an exception.
 */
package com.galnovel;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Overloads without fileName use "pref_tp_lib_data", opened with MODE_PRIVATE.
 */
public class SPUtils
{
  public static final String FILE_NAME = "pref_tp_lib_data";

  /**
   * Clears only the default file; files named through the fileName overloads are untouched.
   */
  public static void clear(Context context)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
    editor.clear();
    SharedPreferencesCompat.apply(editor);
  }

  public static boolean contains(Context context, String key)
  {
    return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
  }

  public static Object get(Context context, String key, Object defaultValue)
  {
    return get(context, key, defaultValue, FILE_NAME);
  }

  /**
   * The default's class picks the getter: get(ctx, "k", 0) calls getInt and returns an Integer,
   * while a default of any other class, or null, returns null without reading. A stored value of a
   * different type makes the typed getter throw, which also ends as null.
   */
  public static Object get(Context context, String key, Object defaultValue, String fileName)
  {
    Object result;
    try
    {
      SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
      if ((defaultValue instanceof String)){
        result = sharedPreferences.getString(key, (String)defaultValue);
      }else if ((defaultValue instanceof Integer)){
        result = sharedPreferences.getInt(key, (Integer)defaultValue);
      }else if ((defaultValue instanceof Boolean)){
        result = sharedPreferences.getBoolean(key, (Boolean)defaultValue);
      }else if ((defaultValue instanceof Float)){
        result = sharedPreferences.getFloat(key, (Float)defaultValue);
      }else if ((defaultValue instanceof Long)){
        result = sharedPreferences.getLong(key, (Long)defaultValue);
      }else {
        result = null;
      }
    }catch (Exception e){
        // fillInStackTrace only records the trace; nothing is logged or rethrown.
        e.fillInStackTrace();
        result = null;
    }

    return result;
  }

  /**
   * Returns entries from the default file only.
   */
  public static Map<String, ?> getAll(Context context){
    return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll();
  }

  public static void put(Context context, String key, Object value){
    put(context, key, value, FILE_NAME);
  }

  /**
   * Types outside String, Integer, Boolean, Float and Long are stored as their toString() text, so
   * reading them back needs a String default. A null value throws at value.toString(); the catch
   * absorbs it and nothing is written.
   */
  public static void put(Context context, String key, Object value, String fileName){
    SharedPreferences.Editor editor;
    try{
      editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
      if ((value instanceof String)){
        editor.putString(key, (String)value);
      }else if ((value instanceof Integer)){
        editor.putInt(key, (Integer)value);
      }else if ((value instanceof Boolean)){
        editor.putBoolean(key, (Boolean)value);
      }else if ((value instanceof Float)){
        editor.putFloat(key, (Float)value);
      }else if ((value instanceof Long)) {
        editor.putLong(key, (Long)value);
      }else{
        editor.putString(key, value.toString());
      }
      SharedPreferencesCompat.apply(editor);
    }catch (Exception e){
        e.fillInStackTrace();
    }
  }

  public static void remove(Context context, String key){
    remove(context, key, FILE_NAME);
  }

  /**
   * Removing a key that is absent is not an error; the apply still runs.
   */
  public static void remove(Context context, String key, String fileName){
    SharedPreferences.Editor editor;
    try
    {
      editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
      editor.remove(key);
      SharedPreferencesCompat.apply(editor);
    }catch (Exception e){
      e.fillInStackTrace();
    }
  }

  /**
   * Applies editor changes through a reflectively resolved Editor.apply, falling back to a direct
   * editor.apply() call.
   */
  public static class SharedPreferencesCompat
  {
    /**
     * Resolved once during class initialization; null if the lookup fails, which sends every apply
     * straight to the fallback.
     */
    public static final Method sApplyMethod = findApplyMethod();


    public static void apply(SharedPreferences.Editor editor)
    {
      try
      {
        if (sApplyMethod != null){
          sApplyMethod.invoke(editor);
          return;
        }
      }
      catch (IllegalArgumentException e)
      {
        e.fillInStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.fillInStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.fillInStackTrace();
      }
      // Reached when sApplyMethod is null or invoking it threw one of the three caught exceptions;
      // a successful invoke returns before this line.
      editor.apply();
    }

    public static Method findApplyMethod(){
      try
      {
        return SharedPreferences.Editor.class.getMethod("apply");
      }catch (NoSuchMethodException e){
          e.fillInStackTrace();
      }
      return null;
    }
  }
}
