/*
 * Collects installed packages with their label, icon, version and APK size, then filters them in a
 * second pass. getAppNames instead returns every package name, unfiltered.
 */
package com.solrotro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.solrotro.bean.AppInfo;
import com.solrotro.yuliang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 1、获取设备上所有包的信息，然后将这些信息添加到AppInfo类上。<br>
 * 2、通过PackageManager来获取程序的图标、名称、版本和安装包大小。<br>
 * 3、返回的列表中不包含系统软件及本应用自身。
 */
public class AppInfoProvider {

	/**
	 * 遍历所有的应用程序
	 */
	public static List<AppInfo> getAppInfoList(Context ctx) {

		// Holds every package before filtering.
		List<AppInfo> list = new ArrayList<AppInfo>();
		String myPackageName = ctx.getApplicationContext().getPackageName();
		PackageManager pm = ctx.getPackageManager();
		// Flags 0 request basic PackageInfo only.
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : installedPackages) {
			// 程序的包名
			String packageName = packageInfo.packageName;
			// Version and size stay empty if the lookup below fails.
			String version = "";
			String size = "";
			String name;
			Drawable icon;
			// 应用接口 为了拿到程序图标和程序的名称
			ApplicationInfo applicationInfo = null;
			AppInfo info = new AppInfo();
			boolean isSystemApp = false;
			try {
				applicationInfo = pm.getApplicationInfo(packageName, 0);
				// FLAG_SYSTEM 系统应用
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					// 判断是系统文件
					isSystemApp = true;
				}
				name = (String) applicationInfo.loadLabel(pm);
				icon = applicationInfo.loadIcon(pm);

				version = packageInfo.versionName;
				String appDir = applicationInfo.sourceDir; // xxx/xxx.apk
				File file = new File(appDir);

				// Size in bytes of the APK file at sourceDir, formatted for display below.
				long length = file.length();

				size = Formatter.formatFileSize(ctx, length);
			} catch (Exception e) {
				e.printStackTrace();
				name = packageName;
				icon = ctx.getResources().getDrawable(R.drawable.ic_launcher);
			}

			info.setIcon(icon);
			info.setName(name);
			info.setPackageName(packageName);
			info.setVersion(version);
			info.setSize(size);
			info.setSystemApp(isSystemApp);
			// 将AppInfo类添加到list里面，List<AppInfo>
			list.add(info);
		}

		// The own package name taken above is used to drop this app here.
		return getUserAppInfoList(list, myPackageName);

	}

	/**
	 * 获得用户安装的软件，排除系统软件和本应用自身
	 * 
	 * @param appList
	 * @param myPackageName
	 * @return
	 */
	public static List<AppInfo> getUserAppInfoList(List<AppInfo> appList, String myPackageName) {
		List<AppInfo> UserAppList = new ArrayList<AppInfo>();

		for (AppInfo appinfo : appList) {
			// Keeps entries that are neither system apps nor this app, in their original order.
			if (!appinfo.isSystemApp() & (!appinfo.getPackageName().equals(myPackageName)))
				UserAppList.add(appinfo);
		}

		return UserAppList;
	}

	
	  /**
	   * 获取包名集合
	   * @param ctx 上下文
	   * @return 包名集合
	   */
	  public  static ArrayList<String> getAppNames(Context ctx){
	    // Unlike getAppInfoList, this includes system packages and this app.
	    ArrayList<String> mAppNames = new ArrayList<>();
	
	    PackageManager packageManager = ctx.getPackageManager();
	    List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
	
	    for(PackageInfo packageInfo:packageInfos){
	    	String packname = packageInfo.packageName;
	      mAppNames.add(packname);
	
	    }
	    return mAppNames;
	  }

}
