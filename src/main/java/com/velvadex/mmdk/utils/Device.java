/*
 * Static helpers that read device, network and locale facts from Android system services and build
 * constants. The carrier name is fetched once and cached in a static field for the life of the
 * process. The US check, online check and mock-location check query their services again on every
 * call. Each Context argument is used only to reach a service and is never stored.
 */
package com.velvadex.mmdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Device {
    
    private static String mCarrier;
    
    private Device() {}
    
    @TargetApi(11)
    public static boolean allowsMockLocations(Context context) {
        PackageManager pm = context.getPackageManager();

        boolean mockLocationsSetting;

        // A value other than "0" counts as enabled; a null setting counts as disabled.
        String mockLocation = android.provider.Settings.Secure.getString(context.getContentResolver(),
                                                                         "mock_location");
        mockLocationsSetting = mockLocation != null && !mockLocation.equalsIgnoreCase("0");

        int permission = pm.checkPermission("android.permission.ACCESS_MOCK_LOCATION",
                                            context.getPackageName());
        
        // Both conditions must hold: the secure setting must be on, and this package must hold
        // ACCESS_MOCK_LOCATION.
        return (mockLocationsSetting && permission == PackageManager.PERMISSION_GRANTED);
    }
    
    public static String getCarrier(Context context) {
        
        // After the first successful lookup, later calls ignore their Context. If the operator
        // name comes back null, the lookup repeats on the next call.
        if (mCarrier == null) {
            TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            
            // With no telephony service, the cache holds "unknown" for the rest of the process.
            mCarrier = (telephonyManager == null) ? "unknown" : 
                telephonyManager.getNetworkOperatorName();
        }
        
        return mCarrier;
    }

    public static String getLocal() {
        return Locale.getDefault().toString();
    }

    public static String getLocalName() {
        return Locale.getDefault().getDisplayName();
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }
    
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static boolean shouldUseWifi() {
        // Returns true only for these two model strings, compared ignoring case.
        return (android.os.Build.MODEL.equalsIgnoreCase("Galaxy Nexus") ||
                android.os.Build.MODEL.equalsIgnoreCase("SCH-I500"));
    }

    public static boolean inTheUS(Context context, boolean def) {
        Boolean us = inTheUs(context);

        // def is used only when the telephony service is unavailable.
        return (us != null) ? us : def;
    }

    private static Boolean inTheUs(Context context) {
        Boolean us;

        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            us = null;
        } else {
            String country = tm.getNetworkCountryIso();

            // A network country code that Utility.isEmpty reports as empty counts as US, so a
            // device with no cellular network, country "", gives true.
            us = Utility.isEmpty(country) || country.equalsIgnoreCase("us");
        }

        return us;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager)context.getApplicationContext()
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Returns false when no network is active or when the active network is not connected.
        return (netInfo != null && netInfo.isConnected());
    }

}
