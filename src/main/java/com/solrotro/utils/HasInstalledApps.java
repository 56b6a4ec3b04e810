/*
 * Static, process-wide holder for a list of installed package names.
 */
package com.solrotro.utils;

import java.util.ArrayList;

public class HasInstalledApps {
   
	public static ArrayList<String> hasInstalledapps = new ArrayList<String>();

	public static void setHasInstalledapps(ArrayList<String> hasInstalledappss) {
		hasInstalledapps.clear();
		// Empties the old list, then keeps the caller's list itself.
		hasInstalledapps = hasInstalledappss;
	}

	public static ArrayList<String> getHasInstalledapps() {
		return hasInstalledapps;
	}

}
