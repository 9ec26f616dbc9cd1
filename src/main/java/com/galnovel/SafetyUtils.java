/*
 * Reports on the device environment: root (su files or a `which su` result), the ADB setting, VPN
 * interfaces and an HTTP proxy. isRooted runs the file check first and starts the command through
 * executeCommand only when no su file is found. Most checks catch their own errors and answer
 * false.
 */
package com.galnovel;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class SafetyUtils
{
  public static boolean checkRootPathSU(){
    // Each directory is tried in order with "su" appended, and the first existing file ends the
    // search with true.
    String[] paths = new String[]{ "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };

    try {
      for (String path : paths) {
          File file = new File(path + "su");
          if (file.exists()) {
              return true;
          }
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    return false;
  }

  public static boolean checkRootWhichSU(){

    // True when the command starts and prints a path for su.
    ArrayList<String> output = executeCommand(new String[] { "/system/xbin/which", "su" });

    if (output != null && !output.isEmpty()) {
        return true;
    }else {
        return false;
    }
  }

  /**
   * Returns null when the process cannot start; otherwise it returns the stdout lines read until
   * end of stream. A read failure keeps the lines gathered so far. Stderr is never read, and the
   * process is destroyed once stdout ends. Example: when which finds no su it prints nothing, so
   * the list is empty and checkRootWhichSU returns false.
   */
  public static ArrayList<String> executeCommand(String[] command){
    ArrayList<String> lines = new ArrayList<>();
    Process process;
    try{
       process = Runtime.getRuntime().exec(command);
    }catch (Exception e){
        return null;
    }

    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

    try{
        while (true){
          String line = reader.readLine();
          if (line == null)
            break;
          lines.add(line);
        }
    }catch (Exception e){
        e.printStackTrace();
    }
    process.destroy();

    return lines;
  }

  public static boolean isAdbEnabled(Context context)
  {
      boolean enabled;
      // A missing "adb_enabled" setting reads as 0, and any positive value counts as enabled.
      int adbEnabled = Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0);
      if (adbEnabled > 0) {
          enabled = true;
      }else{
          enabled = false;
      }
    return enabled;
  }

  public static boolean isRooted() {
      if (checkRootPathSU()) {
          return true;
      }else{
          if (checkRootWhichSU()){
              return true;
          }else{
              return false;
          }
      }
  }

  /**
   * Only interfaces that are up and have at least one address are considered, and only the names
   * "tun0" and "ppp0" count as a VPN. A null enumeration or any Throwable gives false.
   */
  public static boolean isVpnUsed(){
    try {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if (networkInterfaces == null) {
            return false;
        }
        Iterator<NetworkInterface> iterator = Collections.list(networkInterfaces).iterator();
        while (iterator.hasNext()){
          NetworkInterface networkInterface = iterator.next();
          if (!networkInterface.isUp()){
              continue;
          }
          if (networkInterface.getInterfaceAddresses().size() == 0){
              continue;
          }
          if (("tun0".equals(networkInterface.getName())) || ("ppp0".equals(networkInterface.getName()))){
              return true;
          }
        }
    }catch (Throwable t){
        t.printStackTrace();
    }
      return false;
  }

  public static boolean isWifiProxy(Context context){
      String host;
      int port;
      // From ICE_CREAM_SANDWICH on, the JVM proxy properties are used. A missing port becomes -1,
      // while a non-numeric port makes parseInt throw out of this method.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          host = System.getProperty("http.proxyHost");
          String portString = System.getProperty("http.proxyPort");

          if (TextUtils.isEmpty(portString)) {
              portString = "-1";
          }
          port = Integer.parseInt(portString);
      }else {
          host = Proxy.getHost(context);
          port = Proxy.getPort(context);
      }
    // Both parts are needed: for example, a host set without a port gives port -1 and so false,
    // and a port without a host is also false.
    return (!TextUtils.isEmpty(host)) && (port != -1);
  }
}
