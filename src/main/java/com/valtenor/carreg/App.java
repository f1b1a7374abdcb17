/*
 * Application object holding process-wide state that screens reach through getInstance. onCreate
 * fills static package and resource fields, opens the preferences, makes the storage folders and,
 * on the first launch only, seeds manufacturer and colour tables through the database helper.
 * Static helpers turn transaction type codes into cached names and icon ids. Preference-backed
 * settings are cached in nullable fields that are filled on first read and updated only after a
 * successful commit. Two database objects are kept: a helper that callers open and close
 * themselves, and a read-only session that is reopened on demand.
 */
package com.valtenor.carreg;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;

import com.mojauto.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class App extends Application {
	
	// Transaction type ids
	protected static final int[] transactionTypeIds = {
		28014,
		1591,
		1592,
		1593,
		7015,
		1595,
		1594,
		1596
	};
	
	protected static int sdkVersion;
	/**
	 * Stays -1 when the package info cannot be read.
	 */
	protected static int versionCode = -1;
	
	protected static PackageManager packageManager;
	protected static PackageInfo packageInfo;
	protected static String versionName;
	protected static Resources resources;
	protected static LayoutInflater layoutInflater;
	/**
	 * Set in onCreate. Before that, getInstance returns null.
	 */
	private static App instance;
	
	protected boolean directoriesReady;
	private boolean firstRun;
	private SharedPreferences preferences;
	private CarDatabase dbHelper, dbSession;
	private File appDir, notesDir, backupDir;
	private Typeface digitalFont;
	/**
	 * null means not yet read from preferences.
	 */
	private Boolean dayFirst = null;
	private Integer notificationFrequency = null, selectedCarId = null;
	
	protected static synchronized App getInstance(){
		return instance;
	}
	
	protected static String getTransactionName(int transactionId){
		// Any code not in the switch, such as 0, returns "" rather than null.
		String name = "";
		switch (transactionId) {
		case 28014:
			// Names are loaded from resources once and cached by slot. The slots do not follow
			// transactionTypeIds order; for example, 1594 uses slot 5 although it sits at index 6
			// there.
			if(transactionNames[0] == null) transactionNames[0] = App.resources.getString(R.string.trans_current_name); 
			name = transactionNames[0];
			break;
		case 1591:
			if(transactionNames[1] == null) transactionNames[1] = App.resources.getString(R.string.trans_eoil_name); 
			name = transactionNames[1];
			break;
		case 1592:
			if(transactionNames[2] == null) transactionNames[2] = App.resources.getString(R.string.trans_brake_name); 
			name = transactionNames[2];
			break;
		case 1593:
			if(transactionNames[3] == null) transactionNames[3] = App.resources.getString(R.string.trans_ac_name); 
			name = transactionNames[3];
			break;
		case 7015:
			if(transactionNames[4] == null) transactionNames[4] = App.resources.getString(R.string.trans_gb_name); 
			name = transactionNames[4];
			break;
		case 1594:
			if(transactionNames[5] == null) transactionNames[5] = App.resources.getString(R.string.trans_battery_name); 
			name = transactionNames[5];
			break;
		case 1595:
			if(transactionNames[6] == null) transactionNames[6] = App.resources.getString(R.string.trans_tires_name); 
			name = transactionNames[6];
			break;
		case 1596:
			if(transactionNames[7] == null) transactionNames[7] = App.resources.getString(R.string.trans_parts_name); 
			name = transactionNames[7];
			break;
		case 1597:
			if(transactionNames[8] == null) transactionNames[8] = App.resources.getString(R.string.trans_mi_update_name); 
			name = transactionNames[8];
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * The name of a transaction type listed in transactionTypeIds, null for any other code (1597
	 * has a name but no table of its own).
	 */
	protected static String getTransactionType(int transactionId){
		for(int typeId : transactionTypeIds)
			if(typeId == transactionId) return getTransactionName(transactionId);
		return null;
	}
	
	protected static int getTransactionIcon(int transactionId){
		int iconId = R.drawable.current_mileage_icon;
		switch (transactionId) {
		case 1591:
			iconId = R.drawable.eoil_icon;
			break;
		case 1592:
			iconId = R.drawable.brakes_icon;
			break;
		case 1593:
			iconId = R.drawable.ac_icon;
			break;
		case 1594:
			iconId = R.drawable.battery_icon;
			break;
		case 1595:
			iconId = R.drawable.tire_icon;
			break;
		case 1596:
			iconId = R.drawable.maintance; 
			break;
		case 1597:
		// 1597 and 28014 keep the mileage icon set above. Codes not listed get 0.
		case 28014:
			break;
		case 7015:
			iconId = R.drawable.gearbox_icon;
			break;
		default:
			iconId = 0;
			break;
		}
		return iconId;
	}
	
	/**
	 * Nine slots: one for each of the eight listed type ids plus 1597.
	 */
	private static String[] transactionNames = new String[9];
	private static String[] mileageUnits;
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override public void onCreate() {
		super.onCreate();
		instance = this;
		App.sdkVersion = Build.VERSION.SDK_INT;
		App.packageManager = getPackageManager();
		try {
			App.packageInfo = App.packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			App.packageInfo = null;
		}
		if(App.packageInfo != null){
			App.versionCode = App.packageInfo.versionCode;
			App.versionName = App.packageInfo.versionName;
		}
		try{
			App.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			App.resources = getResources();
			// The preferences must exist before checkFirstRun and the cached setting getters read
			// them.
			preferences = getSharedPreferences("carRegPrefs", Context.MODE_PRIVATE);
			firstRun = checkFirstRun();
			directoriesReady = ensureDirectories();
			
		} catch(Exception exp) {
			Log.e("carReg", " !!! Objects intilization Exception Raised : " + exp.toString());
		}
		// If the try block threw before checkFirstRun ran, firstRun is still false and no seeding
		// happens.
		if(firstRun){
			getDbHelper().openWritable();
			getDbHelper().insertManufacturersBatch(App.resources.getStringArray(R.array.manufact_name), App.resources.getStringArray(R.array.manufact_logo_name));
			getDbHelper().insertColorsBatch(App.resources.getStringArray(R.array.color_name), App.resources.getStringArray(R.array.color_rgb));
			getDbHelper().close();
		}
	}
	
	protected static String[] getMileageUnits(){
		// Loaded once. It needs resources, which onCreate sets.
		if(mileageUnits == null) mileageUnits = App.resources.getStringArray(R.array.mileage_units); 
		return mileageUnits;
	}
		
	@Override public void onTerminate() {
		super.onTerminate();
		closeDbSession();
	}
	
	private boolean ensureDirectories(){
		boolean ok = true;
		// getAppDir must run before getNotesDir and getBackupDir, since both build on appDir.
		if(!getAppDir().isDirectory())
			ok = getAppDir().mkdirs();
		// The ternary binds looser than &&, so this reads (ok && !isDirectory()) ? mkdirs() :
		// true. If the app folder failed, nothing is created here, and the method still returns
		// false because of ok.
		boolean notesOk = ok && !getNotesDir().isDirectory() ? getNotesDir().mkdirs() : true;
		boolean backupOk = ok && !getBackupDir().isDirectory() ? getBackupDir().mkdirs() : true;
		
		return ok && notesOk && backupOk;
	}
	
	private boolean checkFirstRun(){
		boolean firstRun;
		// A missing key reads as true. It is then stored as false, so only the first launch
		// returns true.
		if((firstRun = preferences.getBoolean("isFirstTimeRunning", true))){
			preferences.edit().putBoolean("isFirstTimeRunning", false).commit();
		}
		return firstRun;
	}
	
	protected void setNotificationFrequency(int days){
		// The cache changes only after the write commits, so it never disagrees with the stored
		// value.
		if(preferences.edit().putInt("notificationsFreq_option", days).commit()){
			notificationFrequency = days;
		}
	}
	
	protected void setDayFirst(boolean dayFirst){
		if(preferences.edit().putBoolean("isDayFirst_option", dayFirst).commit()){
			this.dayFirst= dayFirst;
		}
	}
	
	protected CarDatabase getDbHelper(){
		if(dbHelper == null) dbHelper = new CarDatabase(getApplicationContext());
		return dbHelper;
	}
	
	protected CarDatabase getDbSession(){
		// A new session is opened read-only. One closed elsewhere is reopened rather than
		// replaced.
		if(dbSession == null)
			dbSession = new CarDatabase(this).openReadable();
		else if(!dbSession.isDatabaseOpen())
			dbSession.openReadable();
		
		return dbSession;
	}
	
	protected File getAppDir() {
		if(appDir == null)
			appDir = new File(Environment.getExternalStorageDirectory(), "CarRegistry");
		return appDir;
	}
	
	protected void setSelectedCarId(int selectedCarId){
		// Ids of 0 or below are ignored and leave both the preference and the cache unchanged.
		if((selectedCarId > 0) && preferences.edit().putInt("selected_car_id", selectedCarId).commit()){
			this.selectedCarId = selectedCarId;
		}
	}
	
	
	protected File getNotesDir() {
		if(notesDir == null)
			notesDir = new File(appDir, "NotesImages");
		return notesDir;
	}
	
	protected File getBackupDir() {
		if(backupDir == null)
			backupDir = new File(appDir, "dbBackupFiles");
		return backupDir;
	}
		
	protected Typeface getDigitalFont(){
		if(digitalFont == null) digitalFont = Typeface.createFromAsset(getAssets(), "fonts/digital-7_mono.ttf");
		
		return digitalFont;
	}
	
	protected boolean isArabic(){
		return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
	}
	
	protected boolean isDayFirst(){
		if(dayFirst == null) dayFirst = preferences.getBoolean("isDayFirst_option", true);
		return dayFirst;
	}
	
	protected int getNotificationFrequency(){
		// Defaults to 30 days when nothing is stored.
		if(notificationFrequency == null) notificationFrequency = preferences.getInt("notificationsFreq_option", 30);
		return notificationFrequency;
	}
	
	protected void scheduleNotification(){
		Log.i("carReg", " * scheduledNotification Cancelled()");
		Calendar calendar = Calendar.getInstance();
		// Days are turned into hours. For example, 30 days adds 720 hours to now, and that moment
		// in epoch milliseconds is passed to the service.
		calendar.add(Calendar.HOUR, getNotificationFrequency() * 24);
		long reminderNotification = calendar.getTimeInMillis();
		Intent notificationIntent = new Intent(this.getApplicationContext(), RegUpdateNotfSrv.class);
		notificationIntent.putExtra("reminderNotificationUnix", reminderNotification);
		startService(notificationIntent);
	}

	protected int getSelectedCarId(){
		// Defaults to car id 1 when no car was ever selected.
		if(selectedCarId == null) selectedCarId = preferences.getInt("selected_car_id", 1);
		return selectedCarId;
	}
	
	protected void closeDbSession(){
		if(dbSession != null){
			dbSession.close();
			// Nulling the field makes the next getDbSession build a fresh session.
			dbSession = null;
		}
	}
}
