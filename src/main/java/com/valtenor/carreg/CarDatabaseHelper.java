package com.valtenor.carreg;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file "CarReg_db" for a CarDatabase and creates its tables on the first open.
 * <br> The appendix tables share the _id of their trans_table row, and critical_table the _id of
 * its vehicle; all references cascade on delete, so deleting a vehicle or a transaction removes
 * what belongs to it (CarDatabase.openWritable switches foreign keys on).
 */
class CarDatabaseHelper extends SQLiteOpenHelper {

	// The CarDatabase this helper opens the file for
	final CarDatabase carDatabase;

	CarDatabaseHelper(CarDatabase carDatabase, Context context) {
		super(context, "CarReg_db", null, 1);
		this.carDatabase = carDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE manufacts_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, mnfName_key TEXT NOT NULL,"
				+ " logoPicName_key TEXT, isUserMade INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE colors_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, colorName_key TEXT NOT NULL,"
				+ " rgbCode_key TEXT NOT NULL, rgbInt_key INTEGER, isUserMade INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE vehicles_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, carName_key TEXT NOT NULL,"
				+ " carModel_key TEXT, manufact_id INTEGER NOT NULL REFERENCES manufacts_table(_id),"
				+ " color_id INTEGER NOT NULL REFERENCES colors_table(_id), mileageUnit_key INTEGER NOT NULL,"
				+ " manufactYear_key INTEGER NOT NULL, plateCode_key TEXT, plateState_key TEXT,"
				+ " plateCountry_key TEXT DEFAULT NULL, registDay_key INTEGER DEFAULT -1, registMonth_key INTEGER DEFAULT -1,"
				+ " insuranceDay_key INTEGER DEFAULT -1, insuranceMonth_key INTEGER DEFAULT -1, registNumber_key TEXT,"
				+ " carVIN_key TEXT, note_key TEXT)");
		db.execSQL("CREATE TABLE critical_table (_id INTEGER PRIMARY KEY REFERENCES vehicles_table(_id) ON DELETE CASCADE,"
				+ " current_critical INTEGER DEFAULT 0, eoil_critical INTEGER DEFAULT 0, brake_critcal INTEGER DEFAULT 0,"
				+ " ac_critical INTEGER DEFAULT 0, gb_critical INTEGER DEFAULT 0, tire_critical INTEGER DEFAULT 0,"
				+ " battery_critical INTEGER DEFAULT 0, part_critical INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE trans_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " v_id INTEGER NOT NULL REFERENCES vehicles_table(_id) ON DELETE CASCADE, trans_code_key INTEGER NOT NULL,"
				+ " unixTime_key INTEGER NOT NULL, transKm_key INTEGER DEFAULT -1, note_key TEXT DEFAULT '')");
		String appendixId = "_id INTEGER PRIMARY KEY REFERENCES trans_table(_id) ON DELETE CASCADE, ";
		db.execSQL("CREATE TABLE eoil_table (" + appendixId + "type_key TEXT, repFreqDis_key INTEGER, isFilterReplaced INTEGER)");
		db.execSQL("CREATE TABLE brakes_table (" + appendixId + "type_key TEXT, repFreqDis_key INTEGER, isOilChecked INTEGER)");
		db.execSQL("CREATE TABLE ac_table (" + appendixId + "isFilterChecked INTEGER, isGasFilled INTEGER)");
		db.execSQL("CREATE TABLE battery_table (" + appendixId + "type_key TEXT, repFreqInterval_key INTEGER)");
		db.execSQL("CREATE TABLE tires_table (" + appendixId + "type_key TEXT, repFreqDis_key INTEGER)");
		db.execSQL("CREATE TABLE parts_table (" + appendixId + "type_key TEXT, cost_key TEXT)");
		db.execSQL("CREATE TABLE gearBox_table (" + appendixId + "isOilChecked INTEGER)");
		db.execSQL("CREATE TABLE info_table (_id INTEGER PRIMARY KEY, uniqueIdentifier_key INTEGER)");

		// The creation time in seconds identifies this installation, e.g. in note image names
		ContentValues info = new ContentValues();
		info.put("_id", 1);
		info.put("uniqueIdentifier_key", (int) (System.currentTimeMillis() / 1000L));
		db.insert("info_table", null, info);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far: nothing to migrate.
	}
}
