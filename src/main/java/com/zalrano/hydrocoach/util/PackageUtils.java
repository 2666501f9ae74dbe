/*
 * Reports whether any of the given package names is installed. It scans the device's full
 * installed-package list and compares names case-insensitively. The single-name check wraps its
 * argument in a one-item list.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static boolean arePackagesInstalled(Context context, List<String> packages)
    {
        // no packages to check? ok we are done.
        if (packages == null || packages.isEmpty())
        {
            return false;
        }
        
        try
        {
            // The first installed package that matches any given name returns true at once.
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
         
            for(PackageInfo packInfo : packs)
            {
                for (String packageName : packages)
                {
                    if (packInfo.packageName.equalsIgnoreCase(packageName))
                    {
                        return true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while querying the package manager is reported as not installed.
            return false;
        }
        
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        List<String> list = new ArrayList<String>();
        // A null name never matches, since equalsIgnoreCase(null) is false.
        list.add(packageName);
        return arePackagesInstalled(context, list);
    }

}
