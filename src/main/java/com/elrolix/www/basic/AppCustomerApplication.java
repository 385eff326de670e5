/*
 * Sets up process-wide services at startup and keeps a registry of live activities. onCreate
 * initializes MyVolley, Api, the ActiveAndroid database, the image loader and the shared
 * hxSDKHelper, in that order. The static accessors pass credentials, the contact list and logout
 * straight to that one helper. BasicActivity calls addActivity in its onCreate and removeActivity
 * in its onDestroy, and close finishes every activity still registered; the logout flow uses this.
 */
package com.elrolix.www.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elrolix.www.api.Api;
import com.cylelio.volley.MyVolley;
import com.garvito.www.hx.User;
import com.garvito.www.hx.helper.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppCustomerApplication extends Application{
	/**
	 * One static helper shared by the whole process; every static accessor below reads or writes
	 * its state.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private List<Activity> activityList = new ArrayList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		MyVolley.init(getApplicationContext());
        Api.init(getApplicationContext());
        ActiveAndroid.initialize(getApplicationContext());
        initImageLoader(getApplicationContext());
        hxSDKHelper.onInit(this);
	}
	
	/**
	 * Decodes images to at most 480x800 for the caches and serves the most recently requested
	 * image first (LIFO). Memory use is kept to 2 MB of weakly held bitmaps. The disk cache is
	 * capped at 50 MB or 1000 files, named by the MD5 of the image URI.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(1000)
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onTerminate() {
		ActiveAndroid.dispose();
		// Closes the database before System.exit ends the process.
		System.exit(0);
	}
	
	public static Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}
	
	public static String getUserName() {
		return hxSDKHelper.getHXId();
	}
	
	public static String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public static void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public static void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	public static void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	public static void setContactList(Map<String, User> userlist) {
		hxSDKHelper.setContactList(userlist);
	}
	
	public void addActivity(Activity activity){
		// New activities go to the front, so close finishes the newest first.
		activityList.add(0, activity);
	}
	
	public void removeActivity(Activity activity){
		activityList.remove(activity);
	}
	
	public void close(){
		for(Activity ac:activityList){
			ac.finish();
		}
	}
	
	public boolean isLastActivity(){
		// True only when exactly one activity is registered; an empty list gives false.
		return activityList == null || activityList.size() == 1;
	}
	
}
