package com.valtenor.carreg;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mojauto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class encapsulates the Database stuff. <br> 
 * This class has the functions for insertion, update & deletion of rows in the necessary Database Tables  
 * */
public class CarDatabase {
	
	// Context to get parent Activity Context
	private Context context;

	// dbHelper opens and closes the database file
	private CarDatabaseHelper dbHelper;

	// The opened database
	private SQLiteDatabase database; 
	
	// Path of the Database file. Used mainly for backup
	final private String databasePath; 


	/**
	 * The Constructor. Initialize few variables and the Database helper.
	 * 
	 * @param con : The Context
	 */
	protected CarDatabase(Context con){

		context = con;

		// initialize the database file PATH
		databasePath = con.getDatabasePath("CarReg_db").toString();

		// Instantiate the CarDatabaseHelper class 
		dbHelper = new CarDatabaseHelper(this, context);
	}


	/**
	 * Generic function that calculates how much of a km period has been used.
	 * 
	 * @param tperiod : the period in which this km event should occur. <br>
	 * 					Example: eOil change should occur every 9000 km
	 * @param km_trans : the current (highest stored) km mark of the vehicle
	 * @param km_now : the km mark at which the next event is due
	 * @return an Integer <br>
	 * 		   0 ... 100 : the used percent of the period <br>
	 *         100 : no period is set, or the due km mark has been passed <br>
	 *         0 : one of the km marks is missing, or the result is out of range
	 */
	protected static int percentRemaining(int tperiod, int km_trans, int km_now){

		int remain = 0;
		
		// The checks run in this order: a missing period wins over everything, and a passed due
		// mark wins over missing km marks.
		if(tperiod <= 0)		remain = 100;
		else if(km_trans > km_now )		remain = 100;
		else if(km_trans <= 0 || km_now <= 0)		remain = 0;
		else{
			// Worked example: tperiod 9000, km_trans 10000, km_now 18000 gives 8000 / 9000 * 100 =
			// 88.8, cast to 88, so remain = 12. When km_trans equals km_now the result is 100.
			remain = 100 - (int) ( (float) (km_now - km_trans) / (float) (tperiod) * 100f );

			// Out of range results are reset to 0
			if(remain > 100 || remain < 0 )		remain = 0;
		}
		
		return remain;
	}
	
	
	/**
	 * Sets the critical flag of the passed transaction code for a vehicle
	 * 
	 * @param vehicle_id
	 * @param transCode 
	 * @param flag
	 * @return True if update succeed
	 */
	private boolean setCriticalFlag(int vehicle_id, int transCode, boolean flag){

		boolean result = true;
	
		ContentValues cValue = new ContentValues();
		int flag_int = (flag == true) ? 1 : 0;	


		switch (transCode){
		case 1591:
			cValue.put("eoil_critical",flag_int);			
			break;
		case 1592:
			cValue.put("brake_critcal",flag_int);			
			break;
		case 1593:
			cValue.put("ac_critical",flag_int);			
			break;
		case 1594:
			cValue.put("battery_critical",flag_int);			
			break;
		case 1595:
			cValue.put("tire_critical",flag_int);			
			break;
		case 1596:
			cValue.put("part_critical",flag_int);			
			break;
		case 7015:
			cValue.put("gb_critical",flag_int);			
			break;
		case 28014:
			cValue.put("current_critical",flag_int);			
			break;
		}

		// If the passed code is matching only ...
		if(cValue.size() > 0)
		{
			// the number of affected rows should be = 1 
			if (database.update("critical_table",
					cValue, 
					"_id = " +vehicle_id ,   
					null) != 1)			result = false;	
		}
		// Passed code doesn't match any expected Critical remainder
		else			result = false;

		return result;
	}

	
	/**
	 * This function deletes a row in the specified Database Table, which has the id = recordID 
	 * 
	 * @param recordId --> the Primary Key Id of the record that needs to be deleted 
	 * @return True only on success
	 */
	private boolean deleteRecord(String tableName, int recordId){
	
		boolean succeed = true;
		
		// The existence check first makes a missing row log a failure instead of deleting nothing.
		if ( recordExists(tableName, recordId) ) {
			// The number of affected rows should be = 1
			if (database.delete(tableName, "_id = " + recordId, null) != 1)
				succeed = false;
		}
		else
			succeed = false;
		
		if(succeed)		Log.e("CarDB", tableName + " record : " + recordId + " deleted Successfully ");
		else	Log.e("CarDB",tableName + " record : " + recordId + " deletion Failed!  ");
		
		return succeed;
	}

	
	/**
	 * This function checks if a record exists in a specified Database Table referenced by its primary _id
	 * 
	 * @param tableName
	 * @param recordId
	 * @return True only of record exists
	 */
	private boolean recordExists(String tableName, int recordId) {

		int found_id;
		boolean found = false;
		
		// Ids of 0 and below never match; 0 returns false without a log line, a negative id logs
		// an error.
		if( recordId > 0) 	{
			if( !database.isOpen() ) Log.e("CarDB", " The Db is not open!");
			else {
				// query the Table with only the ID column and search after the bigger _ID in order to compare it with the passed ID 
				Cursor cursorId = database.query(tableName, new String[] {"_id"}
				, null, null, null, null, "_id DESC ");	

				// If there is a biggest _ID, table has records
				if ( cursorId.moveToFirst() ){

					found_id = cursorId.getInt(0);
					
					if (recordId <= found_id )  
					{
						// In the first row ...
						cursorId.moveToFirst();
						// go until you reach the end
						while( !cursorId.isAfterLast() )	 {

							// if a record id has been found to be = passed _id 
							if ( cursorId.getInt(0) == recordId ) {
								found = true;
								break;
							}	
							else cursorId.moveToNext();
						}
						
						if( found  == false) Log.e("CarDB", " The passed _id : " + recordId + "Probably it has been deleted from : " + tableName);

					} // if (_id >= recordid)
					else
						Log.e("CarDB", " Passed _id = " + recordId + " and the biggest _id in the "+ tableName + " = " + found_id );
				} // if table has records
				else
					Log.e("CarDB", " The table : " + tableName + " is empty!" );
				cursorId.close();
			} // if database is open
		}// if( recordid > 0 )
		else if (recordId < 0 )
			Log.e("CarDB", " The passed _id for the table : " + tableName + " = " + recordId + ",  is lower than 0! ");

		return found;
	}

		
	/**
	 * This is the Null Object pattern <br>
	 * A method that returns an array filled with default values for the vehicle summary
	 * @return 
	 */
	private String[] defaultVehicleRow(){

		// Every slot starts with the "no data" text; only the id, logo and color slots get other
		// defaults.
		String[] rowNull = new String[7];
		for(int i = 0 ; i < rowNull.length; i++)
			rowNull[i]= App.resources.getString(R.string.error_no_data);

		// vehicle id
		rowNull[0]= "0";
		// logo resource id
		rowNull[3]= String.valueOf(R.drawable.unknown_manufact);
		// color
		rowNull[4]= String.valueOf(Color.parseColor("#C0C0C0")); 	// SILVER color

		return rowNull;
	}


	/**
	 * This method returns the appendix Table name based on the passed TransactionCode.
	 * @param transCode
	 * @return the table name, null for an unknown code
	 */
	protected static String getTableName(int transCode){

		// An unknown code returns null and logs an error; 28014 has no appendix table and also
		// returns null.
		String tableName = null;

		switch (transCode){
	
		case 1591:
			tableName = "eoil_table";			
			break;
		case 1592:
			tableName = "brakes_table";			
			break;
		case 1593:
			tableName = "ac_table";			
			break;
		case 1594:
			tableName = "battery_table";			
			break;
		case 1595:
			tableName = "tires_table";			
			break;
		case 1596:
			tableName = "parts_table";			
			break;
		case 7015:
			tableName = "gearBox_table";			
			break;		
		case 28014:
			tableName = "trans_table";			
			break;

		default:
			Log.e("CarDB", " !!! UFEXP No table name found the transaction : TransactionCode = " + transCode  );
			break;
		}

		return tableName;
	}


	/**
	 * It deletes a row in the trans_table with the passed _id <br>
	 * Called from an insertion operation in case of an error 
	 * 
	 * @param _id
	 */
	private void deleteTransactionRow(int _id){

		// The appendix row is not touched here; the caller removes it when needed.
		database.delete("trans_table", "_id = " + _id, null);
	}


	/**
	 * 
	 * @param v_id
	 * @return the last seen Km mark for the vehicle  <br>
	 * 		   return 0 --> if there are no records 
	 */
	protected int getMaxTransKm(int v_id) {
		
		int maxKm = 0;
						
		// An aggregate query always returns one row; with no matching transaction its value is
		// NULL, which the method reports as 0.
		Cursor trans_cursor = database.query("trans_table", new String[] { "MAX(transKm_key)" } ,
				"v_id = " + v_id, null, null, null, null);	
		
		// if no results return 0
		if( trans_cursor.moveToFirst() ) 	maxKm = trans_cursor.getInt(0);
				
		trans_cursor.close();

		return maxKm;
	}

	
	/**
	 * Used to get the last Transaction _id, for a specific vehicle and a specific transaction code. <br>
	 * The code 28014 selects any transaction of the vehicle.
	 *
	 * @return the _id stored in the trans_table. <br>
	 *         return 0 : there is no record for this vehicle 
	 */
	protected int getLastTransactionId(int v_id, int transCode){

		int transId = 0;
		Cursor idCursor;
		
		// 28014 drops the code filter, so the latest transaction of any code is returned.
		if(transCode == 28014)		//  No Transaction Code filter
			idCursor = database.query("trans_table", new String[] { "_id" }, "v_id = " + v_id, 
    			null, null, null, "transKm_key DESC, unixTime_key DESC ", "1");
		else	
			idCursor = database.query("trans_table", new String[] { "_id" }, "v_id = " + v_id + " AND trans_code_key = " + transCode, 
				null, null, null, "transKm_key DESC, unixTime_key DESC ", "1");
	
		if( idCursor.moveToFirst() ) 	
			transId = idCursor.getInt(0);
		
		idCursor.close();
		
		return transId;
	}

	
	/**
	 * This function inserts to the trans_table and one of the appendix Tables confirming that the referred Vehicle ID exists 
	 * 
	 * @param vId
	 * @param transCode
	 * @param appendix : The Data of the transaction
	 * @return The transaction _id number, -1 in case of error 
	 */
	protected int insertTransaction(int vId, int transCode, Bundle appendix){
	
		// The transaction _id returned from the function
		int transId = -1;
		
		// Missing integer fields read as -1 from the Bundle; only the date is required.
		int uned = appendix.getInt("unixTime_key", -1);	// unix epoch date
		int km = appendix.getInt("transKm_key", -1);			// km mark
		String transNote = appendix.getString("note_key"); 	// the note
		
		if( App.getTransactionType(transCode) == null )  {
			Log.e("CarDB", " Transaction not inserted INVALID trans Code! ");
			return -1;
		}
		if ( !recordExists("vehicles_table", vId ))	{
			Log.e("CarDB", " Transaction not inserted INVALID Vehicale Id! ");
			return -1;
		}
		if ( uned == -1 ) 	{
			Log.e("CarDB", " Transaction not inserted Missing the Unix Time field ");
			return -1;
		}
		
		ContentValues trans_values = new ContentValues();		
		trans_values.put("v_id", vId);
		trans_values.put("trans_code_key", transCode);		
		trans_values.put("unixTime_key", uned);	
		
		// A missing km mark is stored as -1, which the consistency check and the next-event
		// queries skip.
		if(km > -1)		trans_values.put("transKm_key", km);
		else		trans_values.put("transKm_key", -1);
		
		if(transNote != null)		trans_values.put("note_key", transNote);	
		else		trans_values.put("note_key", "");
		
		// The trans_table row is written first because its _id becomes the _id of the appendix row
		// below.
		transId = (int) database.insert("trans_table", null, trans_values);
		
		if( transId > 0 )
		{
			// CURRENT has no appendix Table, but it is a new Transaction too
			if (transCode == 28014)	{
				App.getInstance().scheduleNotification();
				return transId;
			}
				
			String tableName = getTableName(transCode);
			int append_id;
			
			// Open a new ContentValues object
			ContentValues values = new ContentValues();
			// Pass it the main table id
			values.put("_id", transId);
						
			switch (transCode)
			{

			case 1591:	
				String oilType = 	appendix.getString("type_key") ;	
				int oilRepliFreq = 	appendix.getInt("repFreqDis_key", -1);	
				int isReplaced = 	appendix.getInt("isFilterReplaced", -1);

				if(oilType != null)		values.put("type_key", oilType);
				else		values.put("type_key", "");
				if(oilRepliFreq > -1)		values.put("repFreqDis_key", oilRepliFreq);
				else		values.put("repFreqDis_key", -1);

				// Only 0 or 1 are valid, anything else is stored as -1
				if(isReplaced == 1 || isReplaced == 0)		values.put("isFilterReplaced", isReplaced);
				else		values.put("isFilterReplaced", -1);
				
				break;
				
			case 1592:
				String brakesType = 		appendix.getString("type_key");			 
				int brakesReplFreq = 	appendix.getInt("repFreqDis_key", -1);	
				int isBrakeOilChecked = appendix.getInt("isOilChecked", -1);

				if(brakesType != null)		values.put("type_key", brakesType);
				else		values.put("type_key", "");
				if(brakesReplFreq > -1)		values.put("repFreqDis_key", brakesReplFreq);
				else		values.put("repFreqDis_key", -1);

				// Only 0 or 1 are valid, anything else is stored as -1
				if(isBrakeOilChecked == 1 || isBrakeOilChecked == 0)		values.put("isOilChecked", isBrakeOilChecked);
				else		values.put("isOilChecked", -1);
				
				break;
				
			case 1593:
				
				// If nothing from the user the returned value should be -1
				int checkValue =  appendix.getInt("isFilterChecked", -1);
				int isFuel =  appendix.getInt("isGasFilled", -1);

				if( checkValue ==  1 || checkValue == 0 )	values.put("isFilterChecked",checkValue);
				else values.put("isFilterChecked",-1);
				
				if(isFuel == 1 || isFuel == 0)		values.put("isGasFilled", isFuel);
				else		values.put("isGasFilled", -1);
				
				break;
				
			case 1594:
				String typeBattery = 	appendix.getString("type_key");
				int freqBattery = 	appendix.getInt("repFreqInterval_key", -1);
												
				if(typeBattery != null)		values.put("type_key", typeBattery);
				else		values.put("type_key", "");
				
				if(freqBattery > -1)		values.put("repFreqInterval_key", freqBattery);
				else		values.put("repFreqInterval_key", -1);
				
				break;
				
				
			case 7015:
				int isOilChecked = appendix.getInt("isOilChecked", -1);
				
				if(isOilChecked == 1 || isOilChecked == 0)
					values.put("isOilChecked", isOilChecked);
				else
					values.put("isOilChecked", -1);
				
				break;
				
			case 1595:	
				String washingType = 	appendix.getString("type_key");
				int washingRepFre = appendix.getInt("repFreqDis_key", -1);
								
				if(washingType != null)		values.put("type_key", washingType);
				else		values.put("type_key", "");
				if(washingRepFre > -1)		values.put("repFreqDis_key", washingRepFre);
				else		values.put("repFreqDis_key", -1);
				
				break;
				
				
			case 1596:	
				String partType =  appendix.getString("type_key") ;	
				String partCost =  appendix.getString("cost_key");	
				
				if(partType != null)		values.put("type_key", partType);
				else		values.put("type_key", "");
				if(partCost != null)		values.put("cost_key", partCost);
				else		values.put("cost_key", -1);
				
				break;

			}	// (end) switch

			// Write it in the appendix Table of the transaction
			if(values.size() > 0) 	append_id = (int) database.insert(tableName, null, values );
			else	append_id = -1;   
			
			// Insertion failed, is it the appendix or not?
			if ( append_id != transId)  
			{
				if(append_id <= 0) {
					Log.e("CarDB",tableName +" insertion Failed!");
					deleteTransactionRow(transId);				
				}
				else	{
					Log.e("CarDB",tableName + " insertion Failed! : append_id != transId" + append_id + " != " + transId);
					deleteTransactionRow(transId);
					
					// remove the mismatched appendix row too
					if( deleteRecord(tableName, append_id)  ) 	{}
				}
				transId = -1;
			}
		}
		else
		{
			Log.e("CarDB", " TABLE_TRANS insertion Failed! returned transId = " + transId);
		}
	
		// A new Transaction has been inserted, someone needs to know about this fact !
		if(transId > 0) App.getInstance().scheduleNotification();
					
		return transId;
	}

	
	/**
	 * This function inserts the Vehicle Properties into the vehicles_table and a row containing only _ID 
	 * in the critical_table for the new Vehicle ID 
	 * 
	 * @param data The Vehicle data
	 * @return The Vehicle id Number, -1 in case of error
	 */
	protected int insertVehicle(Bundle data) {

		// The return value of the function =  the added Vehicle Id Number
		int vehicle_id = -1;		

		String name =data.getString("carName_key");
		String model = data.getString("carModel_key");
		String plateCode = data.getString("plateCode_key");
		String plateRegion = data.getString("plateState_key");
		String plateCountry = data.getString("plateCountry_key");
		String registNumber = data.getString("registNumber_key");
		String carVIN = data.getString("carVIN_key");
		String note = data.getString("note_key");

		int manuYear = data.getInt("manufactYear_key", -1);
		int registDay = data.getInt("registDay_key", -1);
		int registMon = data.getInt("registMonth_key", -1);
		int insDay = data.getInt("insuranceDay_key", -1);
		int insMon = data.getInt("insuranceMonth_key", -1);
		int manu_id = data.getInt("manufact_id", -1);
		int color_id = data.getInt("color_id", -1);
		int mu = data.getInt("mileageUnit_key", -1);
		
		// Name, manufacturer, mileage unit, color and year are required; -1 marks a missing
		// integer, and any missing field returns -1 without an insert.
		if(name == null || manu_id == -1 || mu == -1 || color_id == -1 || manuYear == -1 )	{
			vehicle_id = -1;
		}
		else 
		{
			// remove the trailing spaces around the name
			name = name.trim();	
			
			/* Compose the values */
			ContentValues values = new ContentValues();
			values.put("carName_key", name);
			values.put("manufact_id", manu_id);
			values.put("mileageUnit_key", mu);
			values.put("color_id", color_id);
			values.put("manufactYear_key", manuYear);

			if(model != null )	values.put("carModel_key", model);
			if(plateCode != null )	values.put("plateCode_key", plateCode);
			if(plateRegion != null )	values.put("plateState_key", plateRegion);
			// An empty country is not stored, so the column keeps its default value.
			if(plateCountry != null  && !plateCountry.isEmpty() )	values.put("plateCountry_key", plateCountry);
			if(registDay != -1)	values.put("registDay_key", registDay);
			if(registMon != -1)	values.put("registMonth_key", registMon);
			if(insDay != -1)	values.put("insuranceDay_key", insDay);
			if(insMon != -1)	values.put("insuranceMonth_key", insMon);
			if(registNumber != null )	values.put("registNumber_key", registNumber);
			if(carVIN != null )	values.put("carVIN_key", carVIN);
			if(note != null)	values.put("note_key", note);

			vehicle_id = (int) database.insert("vehicles_table", null,  values );

			if ( vehicle_id > 0){
				// Insert one row in the critical_table, which refers to the new Vehicle
				ContentValues cvalue = new ContentValues();
				cvalue.put("_id", vehicle_id);
				
				// Check and determine if the insert() has succeeded
				if (database.insert("critical_table", null,
						cvalue) != vehicle_id) 
					Log.e("CarDB", " TABLE_CRITICAL insertion Failed! ");
			}
			else	Log.e("CarDB", " TABLE_VEHICLES insertion Failed! ");
		}
		return vehicle_id;
	}

	
	/**
	 * @param color_name
	 *            : the name of the color
	 * @param rgb
	 *            : the color hex code
	 * @param flag
	 *            : defines if the color is original or user-defined. Example:
	 *            0=original, >0 =user-defined
	 * @return The row id of the inserted row, -1 if an error occurred
	 */
	protected int insertColor(String color_name, String rgb, int flag) {

		int storedInDatabase = -1;

		if(color_name == null || rgb == null)	{
			return storedInDatabase;
		}

		// all numbers > 0 = user-defined, everything else = original
		flag = (flag > 0) ? 1 : 0;

		/* Compose the values */
		ContentValues values = new ContentValues();
		values.put("colorName_key", color_name);
		values.put("rgbCode_key", rgb);
		// Color.parseColor throws IllegalArgumentException when rgb cannot be parsed, so the row
		// is not inserted.
		values.put("rgbInt_key", Color.parseColor(rgb));
		values.put("isUserMade", flag);

		// Insert it into the database and get the row ID
		storedInDatabase = (int) database.insert("colors_table", null, values);

		return storedInDatabase;
	}


	/**
	 * Searches the colors by name
	 * 
	 * @param name the part of the color name to be searched
	 * @return The Cursor which contains the colors that match the search string
	 */
	protected Cursor searchColors(String name) {

		// name must not be null; the trimmed text is matched anywhere inside the color name, and
		// an empty string matches every color.
		name = name.trim();

		return database.query("colors_table", null,
				"colorName_key like ? ", new String[] { "%" + name + "%" },
				null, null, "_id ASC ");
	}


	/**
	 * Returns all the rows of the passed table ordered by _id
	 * 
	 * @param tableName
	 * @param ascending : true for ascending order, false for descending order
	 */
	protected Cursor queryTable(String tableName, boolean ascending) {

		return ascending ? database.query(tableName, null, null, null, null, null, "_id ASC ")
				: database.query(tableName, null, null, null, null, null, "_id DESC ");
	}


	/**
	 * Opens the database in a Writable Mode with enabled foreign keys and returns this CarDatabase object
	 * 
	 * @return This CarDatabase object
	 */
	protected CarDatabase openWritable() {
		// Foreign key enforcement in SQLite is off by default for each connection, so it is
		// switched on every time the writable database is opened.
		database = dbHelper.getWritableDatabase();
		database.execSQL("PRAGMA foreign_keys = ON;");
		return this;
	}

	
	/**
	 * Returns all the details of a vehicle, joined with its manufacturer and color names
	 * 
	 * @return The Bundle with the vehicle details, null if the vehicle was not found
	 */
	protected Bundle getVehicleBundle(int v_id) {
		
		
		Bundle b = null;
		if ( recordExists("vehicles_table", v_id) ) 	{
			
			// The join returns no row when the vehicle's manufacturer or color row is missing, and
			// the method then returns null. Only the vehicle's own _id is selected, so "_id" reads it.
			String QUERY = " SELECT vehicles_table.*, manufacts_table.mnfName_key, colors_table.colorName_key"
					+ " FROM vehicles_table, manufacts_table, colors_table"
					+ " WHERE vehicles_table._id = " 
					+ v_id + " AND manufact_id = manufacts_table._id"
					+ " AND color_id = colors_table._id";
			

			Cursor vcursor = database.rawQuery(QUERY, null);
			
			if( vcursor.moveToFirst() )		{
				
				b = new Bundle();
				// isTrans = false marks the Bundle as holding vehicle details.
				b.putBoolean("isTrans", false);
				b.putInt("_id",vcursor.getInt(vcursor.getColumnIndex("_id"))  ); 			 			
				b.putString("carName_key",vcursor.getString( vcursor.getColumnIndex("carName_key")) );  
				b.putInt("mileageUnit_key",vcursor.getInt( vcursor.getColumnIndex("mileageUnit_key")) );  
			
				b.putString("carModel_key",vcursor.getString( vcursor.getColumnIndex("carModel_key")) );  
				b.putString("registNumber_key", vcursor.getString(vcursor.getColumnIndex("registNumber_key")) );  
				b.putString("carVIN_key", vcursor.getString(vcursor.getColumnIndex("carVIN_key")) );  
				b.putString("note_key", vcursor.getString(vcursor.getColumnIndex("note_key")) );  
				
				b.putString("plateCode_key", vcursor.getString(vcursor.getColumnIndex("plateCode_key")) );  
				b.putString("plateState_key", vcursor.getString(vcursor.getColumnIndex("plateState_key")) );  	
				b.putString("plateCountry_key", vcursor.getString(vcursor.getColumnIndex("plateCountry_key")) );  					
			
				b.putInt("manufact_id", vcursor.getInt(vcursor.getColumnIndex("manufact_id")) );  
				b.putInt("color_id", vcursor.getInt(vcursor.getColumnIndex("color_id")) );  
								
				b.putInt("registDay_key", vcursor.getInt(vcursor.getColumnIndex("registDay_key")) );  
				b.putInt("registMonth_key", vcursor.getInt(vcursor.getColumnIndex("registMonth_key")) );  

				b.putInt("insuranceDay_key", vcursor.getInt(vcursor.getColumnIndex("insuranceDay_key")) );  
				b.putInt("insuranceMonth_key", vcursor.getInt(vcursor.getColumnIndex("insuranceMonth_key")) );  
	
				b.putString("mnfName_key",vcursor.getString( vcursor.getColumnIndex("mnfName_key")) );  
				b.putString("colorName_key",vcursor.getString( vcursor.getColumnIndex("colorName_key")) );  	
				b.putString("note_key", vcursor.getString(vcursor.getColumnIndex("note_key")) );  
				
				b.putInt("manufactYear_key", vcursor.getInt(vcursor.getColumnIndex("manufactYear_key")) );  				
			}					
			vcursor.close();		
		}
		
		return b;
	}
	
	
	/**
	 * Updates a single Transaction row and its appendix row 
	 *
	 * @param transId 
	 * @param appendix : Contains new user's data 
	 * 
	 * @return true if successful
	 */
	protected boolean updateTransaction(int transId, Bundle appendix) {
	
		// The return value fo the function 
		boolean isOkey = false ;
		
		/* Fetch data from the passed Bundle */
		int uned = appendix.getInt("unixTime_key", -1);
		int km = appendix.getInt("transKm_key", -1);
		String transNote = appendix.getString("note_key");	
		
		if ( recordExists("trans_table", transId) )  
		{
			// The code is read from the stored row, since the Bundle does not carry it and it
			// selects the appendix table.
			int transCode = getTransactionCode(transId);
			
			ContentValues tcvalues = new ContentValues();
			// Only the fields present in the Bundle are written; -1 or null leaves the stored
			// value unchanged.
			if(uned != -1)		tcvalues.put("unixTime_key", uned);
			if(km != -1)			tcvalues.put("transKm_key", km);
			if(transNote != null)		tcvalues.put("note_key", transNote);
			
			// update() needs at least one value
			if(tcvalues.size() < 1) Log.e("CarDB", " updateTransaction >> ContentValues.size() < 1 ");
			// The affected rows should be 1
			else if ( database.update("trans_table",
					tcvalues, "_id = " + transId, null) != 1)
			{
				Log.e("CarDB", " Transaction table record id : " + transId + "update failed! ");
			}
			else if(transCode == 28014)	isOkey = true;
			else
			{
				String tableName = getTableName(transCode);	
										
				ContentValues values = new ContentValues();
						
				switch (transCode) 
				{
				case 1591:	
					String oilType =  appendix.getString("type_key") ;	
					int offsetKMmeters = 	appendix.getInt("repFreqDis_key", -1);	
					int isFilterChecked = appendix.getInt("isFilterReplaced", -1);

					if(oilType != null)		values.put("type_key", oilType);
					if(offsetKMmeters != -1)		values.put("repFreqDis_key", offsetKMmeters);
					if(isFilterChecked != -1)		values.put("isFilterReplaced", isFilterChecked);
					break;

				case 1592:
					String brakesType =  appendix.getString("type_key") ;		
					int brakesKMmeters = appendix.getInt("repFreqDis_key", -1);
					int isBrakeOilChecked = appendix.getInt("isOilChecked", -1);

					if(brakesType != null)		values.put("type_key", brakesType);
					if(brakesKMmeters != -1)		values.put("repFreqDis_key", brakesKMmeters);
					if(isBrakeOilChecked != -1)		values.put("isOilChecked", isBrakeOilChecked);
					break;

				case 1593:
					int isFilledEAirCond = appendix.getInt("isFilterChecked", -1);	
					int isFilledGas = appendix.getInt("isGasFilled", -1);
					
					if(isFilledEAirCond ==  1 || isFilledEAirCond == 0 )	values.put("isFilterChecked", isFilledEAirCond);
					if(isFilledGas == 1 || isFilledGas == 0)		values.put("isGasFilled", isFilledGas);
					break;

				case 1594:
					String brandBattery = appendix.getString("type_key");
					int freqBattery = 	appendix.getInt("repFreqInterval_key", -1);
													
					if(brandBattery != null)		values.put("type_key", brandBattery);
					if(freqBattery > -1)		values.put("repFreqInterval_key", freqBattery);		
					break;

				case 7015:
					isBrakeOilChecked = appendix.getInt("isOilChecked", -1);
					
					if(isBrakeOilChecked == 1 || isBrakeOilChecked == 0)
						values.put("isOilChecked", isBrakeOilChecked);
					break;

				case 1595:	
					String washingType = 	appendix.getString("type_key");		
					int washingRepDis = 	appendix.getInt("repFreqDis_key", -1);					
									
					if(washingType != null)		values.put("type_key", washingType);
					if(washingRepDis != -1)		values.put("repFreqDis_key", washingRepDis);		
					break;

				case 1596:	
					String partType =  appendix.getString("type_key") ;	
					String partCost =  appendix.getString("cost_key");	
					
					if(partType != null)		values.put("type_key", partType);
					if(partCost != null)		values.put("cost_key", partCost);		
					break;

				} //  switch (transCode)
			
				if(values.size() < 1)
					Log.e("CarDB", tableName +" record id : " + transId + " not updated because its appendix has no value to update! ");
				else if ( database.update(tableName,
						values, "_id = " + transId, null) == 1)			isOkey = true;
				else		Log.e("CarDB", tableName +" record id : " + transId + " updated Failed ");
			}
		} // the  transId row is existed 

		return isOkey;
	}

	
	/**
	 * Updates the passed Manuf_ID with the passed new name. 
	 *  
	 * @param manuf_id
	 * @param manuf_Name
	 * @return true if update succeed
     */
	protected boolean updateManufacturerName(int manuf_id, String manuf_Name) {

		boolean succeed =  true;
		
		ContentValues manuf_values = new ContentValues();
		manuf_values.put("mnfName_key", manuf_Name);

		// The new name is written only when the manufacturer exists, and exactly one row must
		// change.
		if ( recordExists("manufacts_table", manuf_id) ) {
			if( database.update("manufacts_table",
					manuf_values, "_id = " + manuf_id,
					null) != 1 )	succeed = false;
		}
		else 	succeed = false;
		
		return succeed;
	}

	
	/**
	 * Checks the new Km mark against the neighbouring transactions and shows an error dialog if it does not fit
	 *   
	 * @param dialogContext : The Activity Context
	 * @param v_id
	 * @param tid : The transaction _ID to be excluded
	 * @param ued : The date of the transaction
	 * @param newMu : The new Km mark
	 * @return True only if the new Km Sign is consistent with the ones stored in the DB
	 */
	protected boolean checkMileageConsistency(Context dialogContext, int v_id, int tid, int ued, int newMu) {

		int prevKm = 0;

		String lowerDate = " -- ";

		String[] resultColumnsPrevious = new String[] { "unixTime_key", "transKm_key" };
		// Order By Km DESC --> search in the former rows 
		String orderByPrevious = "transKm_key DESC, unixTime_key DESC ";

		// exclude the same record
		String empty_excluded = "v_id = " + v_id + " AND _id != " + tid  
		+ " AND transKm_key > 0 AND unixTime_key <= " + ued;

		// Among the rows dated at or before the new date, the one with the highest km mark is the
		// lower bound.
		Cursor lowerCursor = database.query("trans_table",
				resultColumnsPrevious, empty_excluded, null, null, null,
				orderByPrevious, "1");

		// if there are former records ...
		if ( lowerCursor.moveToFirst() ) {
			// fetch from the former row the 'Date'
			lowerDate = DateEditAct.formatDateRelative(lowerCursor.getInt(0), false);
			// fetch from the former row the Km 
			prevKm = lowerCursor.getInt(1);
		}
		else	{
			// With no earlier row the lower bound is 0, so any non-negative mark passes the first
			// check.
			prevKm = 0;				// must be lower than the new, otherwise the next check will fail
			lowerDate = " -- ";
		}  

		lowerCursor.close();

		boolean lowerOkey = false;

		// IF NEW Km is greater or equals than the previous, do the next check
		if (newMu >= prevKm)   lowerOkey = true;    

		boolean greaterOkey =  false;

		if (lowerOkey)  {

			String[] resultColumns2 = new String[] { "unixTime_key", "transKm_key" };
			// Order By Km ASC --> search in the next rows 
			String orderBy2 = "transKm_key ASC, unixTime_key ASC ";

			// exclude the same record
			String empty_excluded2 = "v_id = " + v_id + " AND " 
			+ "_id != " + tid  
			+ " AND transKm_key > 0 AND unixTime_key > " + ued;

			// Among the rows dated after the new date, the one with the lowest km mark is the
			// upper bound.
			Cursor greaterCursor = database.query("trans_table",
					resultColumns2, empty_excluded2, null, null, null,
					orderBy2, "1");
			
			// The date/mileage of the next Transaction record
			String nextDate = " -- ";
			// 999999 is the upper bound when no later row exists, so a mark above 999999 is
			// rejected even then.
			int nextKm = 999999;

			if( greaterCursor.moveToFirst() )	{
				// fetch from the greater record the 'Date'
				nextDate = DateEditAct.formatDateRelative(greaterCursor.getInt(0), false);
				// fetch from the greater record the Km 
				nextKm = greaterCursor.getInt(1);
			}
			else {
				nextKm = 999999;
				nextDate = " -- ";
			}	

			greaterCursor.close();

			// is the new Km <= next record km ?
			if (newMu <= nextKm ) 		greaterOkey = true;  
			else {
				String msg = 	App.resources.getString(R.string.error_incosisMi_1) + " '"  + 
				MileageEditAct.formatMileage(newMu) +"' , " + App.resources.getString(R.string.error_incosisMi_lower_2) +
							  " '"+ MileageEditAct.formatMileage(nextKm) +"' , " + App.resources.getString(R.string.error_incosisMi_lower_3) +
							  " \""+ nextDate + "\" , " + App.resources.getString(R.string.error_incosisMi_4) +
							  " '"+ MileageEditAct.formatMileage(nextKm) +"' . \n"
							  + App.resources.getString(R.string.error_incosisMi_5);
				AlertDialog.Builder alertDialogErro = new AlertDialog.Builder(dialogContext)
				.setTitle(R.string.title_incosisMi_error)
				.setIcon(R.drawable.restriction_shield)
				.setMessage(msg)
				.setNeutralButton(R.string.button_ok, null);
				alertDialogErro.show();
			}
		}
		// (end)  is the new Km > previous Km ?
		else {
			
			String msg = App.resources.getString(R.string.error_incosisMi_1) + " '"  + 
			MileageEditAct.formatMileage(newMu) +"' , " + App.resources.getString(R.string.error_incosisMi_greater_2) +
						  " '"+ MileageEditAct.formatMileage(prevKm) +"' , " + App.resources.getString(R.string.error_incosisMi_greater_3) +
						  " \""+ lowerDate + "\" , " + App.resources.getString(R.string.error_incosisMi_4) +
						  " '"+ MileageEditAct.formatMileage(prevKm) +"' . \n"
						  + App.resources.getString(R.string.error_incosisMi_5);
			// Only one dialog is shown per call: the upper bound is checked only after the lower
			// bound has passed.
			AlertDialog.Builder alertDialogErro = new AlertDialog.Builder(dialogContext)
			.setTitle(R.string.title_incosisMi_error)
			.setIcon(R.drawable.restriction_shield)
			.setMessage(msg)
			.setNeutralButton(R.string.button_ok, null);
			alertDialogErro.show();
		}
		// (end)  is the passed Km >= previous Km ?

		return (lowerOkey && greaterOkey);
	}


	/**
	 * Returns the note of a transaction or of a vehicle
	 * 
	 * @param isTransaction : true for a transaction note, false for a vehicle note
	 * @param rowId
	 * @return the note, null if the record was not found
	 */
	protected String getNote(boolean isTransaction, int rowId) {

		String note = null;

		// The flag selects the table; a missing record returns null in both cases.
		if (isTransaction) {
			if ( recordExists("trans_table", rowId) ) {
				Cursor cursor = database.query("trans_table", new String[] { "note_key" }, "_id = " + rowId,
						null, null, null, null, "1");
				if (cursor.moveToFirst())	note = cursor.getString(cursor.getColumnIndex("note_key"));
				cursor.close();
			}
		}
		else if ( recordExists("vehicles_table", rowId) ) {
			Cursor cursor = database.query("vehicles_table", new String[] { "note_key" }, "_id = " + rowId,
					null, null, null, null, "1");
			if (cursor.moveToFirst())	note = cursor.getString(cursor.getColumnIndex("note_key"));
			cursor.close();
		}

		return note;
	}

	
	/**
	 * This method updates a Trans_ID or Vehicle_ID note, depending on 'flag' value 
	 * 
	 * @param flag : If set then transaction note else vehicle note 
	 * @param row_id
	 * @param note : The String to be written as a note 
	 * @return True only if the update operation was successful
	 */
	protected boolean setNote(boolean flag, int row_id, String note) {
		
		boolean result =  true;
		
		// Open a new ContentValues object
		ContentValues values = new ContentValues();
		// Pass it the value
		values.put("note_key", note);
		
		// The note is written only to an existing row, and exactly one row must change.
		if(flag)	// transaction note
		{
			if ( recordExists("trans_table", row_id) )  
			{
				// The affected rows should be 1
				if (database.update("trans_table", values, "_id = "
						+ row_id, null) != 1)			result = false;			
			}
			else result = false;
		}
		else 		// vehicle note
		{	
			if( recordExists("vehicles_table", row_id) ) {
					
				if (database.update("vehicles_table", values, "_id = "
						+ row_id, null) != 1)			result = false;
							
			}
			else result = false;
		}
		
		return result;
	}

	
	/**
	 * Returns the details of a transaction for populating the List Rows 
	 * 
	 * @param vId : the transaction _id
	 * @param flag  : if true, updates the critical flags
	 * @return The  string array containing the details of the transaction
	 */
	protected String[] getTransactionDetails(int vId, boolean flag) {

		// The array starts with the empty defaults, so a missing transaction or appendix row still
		// yields 24 filled slots.
		String[]  rowValues = emptyTransactionDetails();
		
		if ( recordExists("trans_table", vId) ) {
					
			Cursor main = database.query("trans_table", null , "_id = " + vId  , 
					null,  null, null, null, null);
			
			if( main.moveToFirst() ) {
				
				int transCode = main.getInt( main.getColumnIndex("trans_code_key") );
				int uned = main.getInt( main.getColumnIndex("unixTime_key") );
				int km = main.getInt( main.getColumnIndex("transKm_key") );
				int v_id = main.getInt( main.getColumnIndex("v_id") );	
				String tNote = main.getString( main.getColumnIndex("note_key") );	
								
				rowValues[0] 		= String.valueOf(vId);
				rowValues[2]		= String.valueOf( uned );
				rowValues[3] = MileageEditAct.formatMileage( km );
				if(tNote != null)	rowValues[4] = tNote;
				else	rowValues[4] = "";
				rowValues[5] = String.valueOf(v_id); 
				rowValues[20] = getMileageUnitLabel(v_id);
				rowValues[21] = DateEditAct.formatDate( uned );
				
				main.close();
				
				if(transCode != 28014)
				{
					String tableName = getTableName(transCode);
					
					String appendixColumns[] = null;
					// The appendix row shares the _id of the transaction, so the transaction _id
					// selects it directly.
					Cursor c = database.query(tableName, appendixColumns, "_id = " + vId, null, null, null, null, null);
					
					if( c.moveToFirst()) {
					
						switch (transCode)
						{
							case 1591 :
							{
								int tranKm = getMaxTransKm(v_id);
								int offset = c.getInt(c.getColumnIndex("repFreqDis_key"));
								// row_km is the km mark at which the next event is due: the
								// transaction mark plus its period, for example 10000 + 9000 =
								// 19000.
								int row_km = km + offset;					

								rowValues[1] = String.valueOf(1591);	
								int row_isFilterReplaced = countRecentUnchecked(v_id, tableName, "isFilterReplaced");
								rowValues[6] =  c.getString(c.getColumnIndex("type_key") );					
								if(offset > -1 ) rowValues[7] = String.valueOf(offset);
								rowValues[9] =  MileageEditAct.formatMileage(row_km);
								// The current mark is the highest km stored for the vehicle, so
								// the percent shrinks as the vehicle approaches row_km.
								int severalflag = percentRemaining(offset, tranKm, row_km);
								rowValues[11] = String.valueOf(severalflag);	

								rowValues[12]= String.valueOf( c.getInt(c.getColumnIndex("isFilterReplaced")));
								rowValues[13]= String.valueOf(row_isFilterReplaced);
								
								// Remaining km until the due mark, negative once it has been
								// passed. Worked example: 19000 - 17500 = 1500.
								rowValues[22] = String.valueOf( row_km - tranKm );					
								
								if (flag)
								{								
									// The critical flag is set when more than 90 percent is
									// returned, and cleared otherwise; it is written only when the
									// caller asks for it.
									setCriticalFlag( v_id, transCode,  (severalflag > 90) );									
								}					
								break;
							}
							case  1592 :
							{
								int tranKm = getMaxTransKm(v_id);
								int offset = c.getInt(c.getColumnIndex("repFreqDis_key"));
								int row_km = km + offset;
								
								rowValues[1] = String.valueOf(1592);
								String lastCheck = getLastDate(v_id, tableName, "isOilChecked" );
								
								rowValues[6] =  c.getString(c.getColumnIndex("type_key") );					
								if(offset > -1 ) rowValues[7] = String.valueOf(offset);
								rowValues[9] =  MileageEditAct.formatMileage(row_km);
								int severalflag = percentRemaining(offset, tranKm, row_km);
								rowValues[11] = String.valueOf(severalflag);	
								rowValues[16]= String.valueOf(c.getInt(c.getColumnIndex("isOilChecked")));
								rowValues[17]= String.valueOf(lastCheck);
								
								rowValues[22] = String.valueOf( row_km - tranKm );					
								
								if (flag)
								{
									setCriticalFlag( v_id, transCode, (severalflag > 90) );		
								}						
								break;
							}
							case 1593 :
							{				
								rowValues[1] = String.valueOf(1593);	
								rowValues[14]= String.valueOf(c.getInt(c.getColumnIndex("isFilterChecked")));			
								rowValues[18]= String.valueOf(c.getInt(c.getColumnIndex("isGasFilled")));
								rowValues[15]= getLastDate(v_id, tableName, "isFilterChecked" );
								rowValues[19]= getLastDate(v_id, tableName, "isGasFilled" );	
								break;
							}
							case 7015 :
							{
								rowValues[1] = String.valueOf(7015);		
								rowValues[12]= String.valueOf(c.getInt(c.getColumnIndex("isOilChecked")));			
								rowValues[17]= getLastDate(v_id, tableName, "isOilChecked" );
								break;
							}
							case  1595 :
							{
								int tranKm = getMaxTransKm(v_id);
								int offset = c.getInt(c.getColumnIndex("repFreqDis_key"));
								int row_km = km + offset;
						
								rowValues[1] = String.valueOf(1595);
								rowValues[6] =  c.getString(c.getColumnIndex("type_key") );					
								if(offset > -1 ) rowValues[7] = String.valueOf(offset);
								rowValues[9] =  MileageEditAct.formatMileage(row_km);
								int severalflag = percentRemaining(offset, tranKm, row_km);
								rowValues[11] = String.valueOf(severalflag);		
								rowValues[22] = String.valueOf( row_km - tranKm );					
								
								if (flag)
								{
									setCriticalFlag( v_id, transCode,  (severalflag > 90) );
								}						
								break;
							}
							case  1596 :
							{
								rowValues[1] = String.valueOf(1596);
								rowValues[6] =  c.getString(c.getColumnIndex("type_key") );		
								rowValues[23] =  c.getString(c.getColumnIndex("cost_key") );	
								break;
							}
							case 1594:
							{
								rowValues[1] = String.valueOf(1594);
								rowValues[6] =  c.getString(c.getColumnIndex("type_key") );		
								
								int offset = c.getInt(c.getColumnIndex("repFreqInterval_key"));								
								rowValues[8] = String.valueOf(offset);
								
								// the interval is stored in months of 2620800 seconds
								String str = DateEditAct.formatDate( offset * 2620800 + uned);
								rowValues[10] =  str;
								break;
							}
						} // (end) switch
					} // if(c.moveToFirst())
					c.close();
				} // transCode != 28014
			} //if(main.moveToFirst())
		} //  the  transId row is existed 
			
		return rowValues;
	}

	
	/**
	 * Counts the last 5 transactions of the vehicle in the appendix Table, until the first one
	 * in which the passed column is set.
	 * 
	 * @param v_id
	 * @param tableName
	 *  The appendix table, only eoil_table, brakes_table and ac_table are accepted  
	 * @param columnName
	 *  The checked column of the appendix Table
	 * 
	 * @return the number of the recent transactions without the column being set <br>
	 *  -1 : the table is not accepted or the database is not open
	 */
	protected int countRecentUnchecked(int v_id, String tableName, String columnName) {

		int happeningCount = -1;

		// Only these appendix tables are accepted; any other name, or a closed database, returns
		// -1 before a query is built.
		if( tableName == "eoil_table" || 
			tableName == "brakes_table" || 
			tableName == "ac_table" )
		{
			if( !database.isOpen() )	return happeningCount;
		}
		else 	return happeningCount;
		

		happeningCount = 0;		

			String QUERY = " SELECT " + columnName  + " FROM "
			+ tableName  + ", trans_table"
			+ " WHERE trans_table.v_id = " + v_id
			+ " AND trans_table._id = " + tableName +"._id"
				+ " ORDER BY transKm_key DESC, unixTime_key DESC"
			+ " LIMIT 5";     // the last 5 Transactions for a specific vehicle ID

			Cursor c = database.rawQuery(QUERY, null);
			// Counting stops at the first row whose column is above 0. Worked example: the newest
			// rows 0, 0, 1, 0 give 2; five unset rows give the maximum of 5; no rows give 0.
			c.moveToFirst();
			while( !c.isAfterLast() ) {
	
				// is it set or not ?
				if ( c.getInt(c.getColumnIndex(columnName) ) > 0 )  	break;

				happeningCount++;
				c.moveToNext();
			}

		c.close();
		return happeningCount;
	}


	/**
	 * Inserts a manufacturer and returns its new _id, -1 when the name is null or the insert
	 * fails. Any flag above 0 marks it as user-defined.
	 */
	protected int insertManufacturer(String manufName, String logoResourcePrefix, int flag) {

		// Open a new ContentValues object
		ContentValues manuf_values = new ContentValues();
		int insertedRowId = -1;
		// Pass it the value PROVIDED NECESSARY DATA IS NOT NULL
		if(manufName == null) return insertedRowId;
		
		// all numbers > 0 = user-defined, everything else = original
		flag = (flag > 0) ? 1 : 0;

		manuf_values.put("mnfName_key", manufName);
		if(logoResourcePrefix != null)		manuf_values.put("logoPicName_key", logoResourcePrefix);
		manuf_values.put("isUserMade", flag);

		insertedRowId = (int) database.insert("manufacts_table", null, manuf_values);

		return insertedRowId;
	}


	/**
	 * @param name
	 *            of the name to be queried
	 * @return The Cursor which contains the manufacturers that match the search
	 *         string.
	 */
	protected Cursor searchManufacturers(String name) {

		// remove the trailing spaces from around the brand name
		name = name.trim();

		// The pattern is passed as an argument so that quotes in the name do not change the SQL.
		// SQLite LIKE ignores case for ASCII letters.
		Cursor cursor = database.query("manufacts_table", null,
				"mnfName_key like ? ", new String[] { "%" + name + "%" },
				null, null, "_id ASC ");

		return cursor;
	}

	
	/**
	 * Opens the database in a Readable Mode and returns this CarDatabase object
	 * 
	 * @return This CarDatabase object
	 */
	public CarDatabase openReadable() {
		database = dbHelper.getReadableDatabase();
		return this;
	}


	/**
	 * An intermediate internal query to get the tripmeter label from the given _id
	 * 
	 * @return The string that represents the trip meter label
	 */
	protected String getMileageUnitLabel(int vId) {
		
		String tripLabel = "--";
		int mu = -1;

		Cursor mu_cursor = database.query("vehicles_table", new String[]{ "mileageUnit_key" } , "_id = " + vId  , 
				null, null, null, null, "1");	

		if( mu_cursor.moveToFirst() ) {	
			// get the requested from the cursor
			mu = mu_cursor.getInt(mu_cursor.getColumnIndex("mileageUnit_key"));	}

		mu_cursor.close();			
		
		// mu is used as an index into App.getMileageUnits(); a missing vehicle keeps the "--"
		// label.
		if(mu!=-1)	 tripLabel = App.getMileageUnits()[mu];	

		return tripLabel;
	}
	
	
		
	/**
	 * @param carName
	 * @return  true if name is not found in Vehicle Table
	 */
	protected boolean isCarNameAvailable(String carName) {
		
		boolean flag= false;
		
		// remove the trailing spaces around the name
		carName = carName.trim();

		// The name is compared without case on both sides; SQLite's LOWER folds ASCII letters
		// only.
		String whereClause = "LOWER(carName_key) = LOWER(?) ";

		String[] selectionArgs = new String[1];
		selectionArgs[0]=carName;

		Cursor car_cursor = database.query("vehicles_table",
				new String[] { "_id"}, whereClause, 
				selectionArgs, null, null, null);

		if(car_cursor.getCount() == 0)	flag = true;	
		car_cursor.close();
	
		return flag;
	}

	
	/**
	 * Returns the last stored frequency (or cost) value of the passed transaction code for a vehicle
	 * 
	 * @param vId
	 * @param transCode
	 * @return the value, an empty string if none was found or the code has no such value
	 */
	protected String getLastValueForCode(int vId, int transCode) {

		String lastValue = "";
		String targetColumn = null;
		boolean flag = false;	
		
		// Codes without a frequency or cost column leave the flag false and return an empty
		// string.
		switch (transCode)
		{
		case 1591 :
		case 1592 :
		case 1595 :
			flag = true;
			targetColumn = "repFreqDis_key";
			break;
			
		case 1596 :
			flag = true;
			targetColumn = "cost_key";
			break;
			
		case 1594:
			flag = true;
			targetColumn = "repFreqInterval_key";
			break;			
		}
		
		if ( flag ) {
			
			String tableName = getTableName(transCode);	
		
			// The appendix _id equals the trans_table _id, so the highest _id is the most recently
			// inserted transaction, not the one with the highest km mark.
			String QUERY = " SELECT " + tableName +"."+ targetColumn  + " FROM "
			+ tableName  + ", trans_table"
			+ " WHERE trans_table._id = " + tableName +"._id"
			+ " AND trans_table.v_id = " + vId
			+ " ORDER BY " + tableName +"._id DESC"   
			+ " LIMIT 1";     
			
			Cursor c = database.rawQuery(QUERY, null);
			if( c.moveToFirst() )  lastValue = String.valueOf( c.getInt(0) ) ;
			else lastValue = "";
			c.close();
		}
		
		return lastValue;
	}


	/**
	 * @param colorNames the created Color names
	 * @param rgb  The corresponding rgb code for each Color
	 */
	protected void insertColorsBatch(String[]colorNames, String[] rgb) {
		
		// All colors are written in one transaction and committed together; a failing single
		// insert is not checked and does not stop the rest. rgb must be at least as long as
		// colorNames.
		database.beginTransaction(); 
		
		for (int index = 0; index < colorNames.length; index++) {
			insertColor(colorNames[index],rgb[index],  0);
		}

		database.setTransactionSuccessful();
		database.endTransaction();	
	}

	
	/**
	 * @param manufacacturerNames
	 *            array of the created Manufacturers names
	 * @param logo_resource
	 *            the logo resource names
	 */
	protected void insertManufacturersBatch(String[] manufacacturerNames, String[] logo_resource) {

		// All manufacturers are written in one transaction; logo_resource must be at least as long
		// as manufacacturerNames.
		database.beginTransaction();	
	
		for (int index = 0; index < manufacacturerNames.length; index++) {
			
			// 0 marks an original (not user-defined) manufacturer
			insertManufacturer(manufacacturerNames[index], logo_resource[index],  0);
			
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	
	/**
	 * Updates a single Vehicle row with the specified paramters 
	 * 
	 * @param vId
	 * @param bundle Contains new user's data 
	 * 
	 * @return True only if successful
	 */
	protected boolean updateVehicle(int vId, Bundle bundle) {
		
		// The return value fo the function 
		boolean isOkey = false ;
		
		// The update needs an existing vehicle and a non-null Bundle; fields that are missing from
		// the Bundle are left unchanged.
		if ( recordExists("vehicles_table", vId) && bundle != null )  	{
		
			// Fetch data from the passed Bundle
			String name =bundle.getString("carName_key");
			String model = bundle.getString("carModel_key");
			String plateCode = bundle.getString("plateCode_key");
			String plateRegion = bundle.getString("plateState_key");
			String plateCountry = bundle.getString("plateCountry_key");
			String registNumber = bundle.getString("registNumber_key");
			String carVIN = bundle.getString("carVIN_key");
			String note = bundle.getString("note_key");
			
			int manuYear = bundle.getInt("manufactYear_key", -1);
			int manu_id = bundle.getInt("manufact_id", -1);
			int mu = bundle.getInt("mileageUnit_key", -1);
			int registDay = bundle.getInt("registDay_key", -1);
			int registMon = bundle.getInt("registMonth_key",-1);
			int insDay = bundle.getInt("insuranceDay_key", -1);
			int insMon = bundle.getInt("insuranceMonth_key", -1);
			int color_id = bundle.getInt("color_id", -1);

			// Open a new ContentValues object
			ContentValues tvalues = new ContentValues();
			if(name != null)	tvalues.put("carName_key", name);
			if(manu_id != -1)	tvalues.put("manufact_id", manu_id);
			if(mu != -1)	tvalues.put("mileageUnit_key", mu);
			if(color_id != -1)	tvalues.put("color_id", color_id);
			if(manuYear != -1)	tvalues.put("manufactYear_key", manuYear);
						
			
			if(model != null)	tvalues.put("carModel_key", model);
			if(plateCode != null)	tvalues.put("plateCode_key", plateCode);
			if(plateRegion != null)	tvalues.put("plateState_key", plateRegion);
			if(plateCountry != null)	tvalues.put("plateCountry_key", plateCountry);
			if(registDay != -1)	tvalues.put("registDay_key", registDay);
			if(registMon != -1)	tvalues.put("registMonth_key", registMon);
			if(insDay != -1)	tvalues.put("insuranceDay_key", insDay);
			if(insMon != -1)	tvalues.put("insuranceMonth_key", insMon);
			if(registNumber != null)	tvalues.put("registNumber_key", registNumber);
			if(carVIN != null)	tvalues.put("carVIN_key", carVIN);
			if(note != null)		tvalues.put("note_key", note);
			
			// update() needs at least one value
			if(tvalues.size() < 1)		return isOkey;
			// The affected rows should be 1
			if ( database.update("vehicles_table",
					tvalues, "_id = " + vId, null) == 1)
			{
				isOkey = true;
			}
		}

		return isOkey;
	}

	
	/**
	 * @param name the user's entered value of searching
	 * @return  A <b> Cursor</b> which contains all the vehicles that match the given 'name' <p>
	 * Table 'vehicles' is joined with Table 'manufacts' and the Table 'colors'
	 */
	protected Cursor searchVehicles(String name) {
		
		// The same pattern is bound to all six placeholders; the year column is matched as text.
		name = "%" + name.trim() + "%";	
		
		// Only vehicles with an existing manufacturer and color appear, since the three tables are
		// joined on their ids.
		String VEHICLES_INNER_JOIN = " SELECT vehicles_table._id, carName_key, mnfName_key, logoPicName_key, rgbInt_key, carModel_key, manufactYear_key"
			+ " FROM vehicles_table, manufacts_table, colors_table"
		+ " WHERE manufact_id = manufacts_table._id"
		+ " AND color_id = colors_table._id"
			+ " AND (carName_key like ?"
			+ " OR mnfName_key like ?" 
			+ " OR carModel_key like ?" 
			+ " OR colorName_key like ?"
			+ " OR plateCode_key like ?"
			+ " OR manufactYear_key like ? )"
		+ " ORDER BY vehicles_table._id ASC ";
		
		Cursor searchCursor = database.rawQuery(VEHICLES_INNER_JOIN,
				new String[] { name, name, name, name, name, name});

		return searchCursor;
	}


	/**
	 * Closes the database. 
	 */
	public void close() {
		// Closing goes through the helper; the database field must be reopened with openWritable
		// or openReadable before further use.
		if (dbHelper != null) 		dbHelper.close();
	}


	/**
	 * @param v_id
	 *            : The row id number
	 * @return the critical flags of the vehicle: <br>
	 *  0 -- > current <br>
	 *  1 -- > eoil <br>
	 *  2 -- > brakes <br>
	 *  3 -- > air conditioning <br>
	 *  4 -- > gearbox <br>
	 *  5 -- > tires <br>
	 *  6 -- > battery <br>
	 *  7 -- > part 
	 */
	protected boolean[] getCriticalFlags(int v_id) {

		int cFlag;
		boolean[] critFlags = new boolean[8];

		Cursor critCursor = database.query("critical_table", null,
				"_id = " + v_id, null, null, null, null);

		if( critCursor.moveToFirst() ) 		{
			
			// Only a stored 1 counts as critical; 0, -1 or any other value reads as false. A
			// vehicle without a critical_table row gets all false.
			cFlag = critCursor.getInt(critCursor.getColumnIndex("current_critical"));		
			critFlags[0] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("eoil_critical"));		
			critFlags[1] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("brake_critcal"));		
			critFlags[2] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("ac_critical"));		
			critFlags[3] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("gb_critical"));		
			critFlags[4] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("tire_critical"));		
			critFlags[5] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("battery_critical"));		
			critFlags[6] = (cFlag == 1 );// in case of 0 or -1
			
			cFlag = critCursor.getInt(critCursor.getColumnIndex("part_critical"));		
			critFlags[7] = (cFlag == 1 );// in case of 0 or -1	
		}
		
		critCursor.close();
		return critFlags;
	}


	/**
	 * Return the manufacturer name of the passed manuf_id. If it was not found 
	 * then the returned value is null
	 */
	protected String getManufacturerName(int manufId) {

		String toSearch = null;

		if (recordExists("manufacts_table", manufId)) 
		{

			Cursor cursor = database.query("manufacts_table", new String[] {
				"mnfName_key" }, "_id = " + manufId, null,
				null, null, null, "1");

			if (cursor.moveToFirst()) 			toSearch = cursor.getString(cursor.getColumnIndex("mnfName_key"));
			cursor.close();
		}
		return toSearch;
	}


	/**
	 * Returns the code of the passed transaction
	 * 
	 * @param transId
	 * @return the transaction code, -1 if it was not found
	 */
	protected int getTransactionCode(int transId) {

		int transCode;

		if (transId > 0) {
			Cursor cursor = database.query("trans_table", new String[] { "trans_code_key" }, "_id = " + transId,
					null, null, null, null);
			transCode = cursor.moveToFirst() ? cursor.getInt(0) : -1;
			cursor.close();
		}
		else	transCode = -1;

		return transCode;
	}


	/**
	 * Returns the code of the last transaction of the vehicle
	 * 
	 * @param vId
	 * @return the transaction code, 28014 if the vehicle has no transaction
	 */
	protected int getLastTransactionCode(int vId) {

		// A vehicle without transactions yields _id 0 from getLastTransactionId, which
		// getTransactionCode turns into -1; both map to 28014 here.
		int transCode = getTransactionCode(getLastTransactionId(vId, 28014));

		return transCode <= 0 ? 28014 : transCode;
	}


	/**
	 * @return A Cursor with the summary of all the vehicles
	 */
	protected Cursor queryAllVehicles() {

		return database.rawQuery(" SELECT vehicles_table._id, carName_key, mnfName_key, logoPicName_key, rgbInt_key, carModel_key, manufactYear_key"
				+ " FROM vehicles_table, manufacts_table, colors_table"
				+ " WHERE manufact_id = manufacts_table._id AND color_id = colors_table._id"
				+ " ORDER BY vehicles_table._id ASC ", null);
	}


	/**
	 * @return true only if the database is opened
	 */
	protected boolean isDatabaseOpen() {
		return database != null ? database.isOpen() : false;
	}
		
	
	/**
	 * @return The unique identifier stored in the info_table <br>
	 * @return -1 -- > error reading the value
	 */
	protected int getUniqueIdentifier() {

		// Only the row with _id 1 is read.
		Cursor cursor = database.query("info_table", new String[] { "uniqueIdentifier_key" } , "_id=1", null,
				null, null, null, null);

		int dateInt = -1;
		if( cursor.moveToFirst() ) 	dateInt = cursor.getInt(0);
		cursor.close();
		
		return dateInt;
	}

	
	/**
	 * Deletes a vehicle.
	 * 
	 * @param vId
	 * @return TRUE if it deleted successfully
	 */
	protected Boolean deleteVehicle(int vId) {
		
		Boolean succeed = false;

		// The existence check makes a missing vehicle return false instead of deleting nothing.
		if ( recordExists("vehicles_table", vId) ) {

		// deletes the row with the passed Vehicle id
		// the numberOfRowsAffected variable should be 1
		if (database.delete("vehicles_table", "_id = " + vId, null) == 1)
			succeed = true;
		}
		
		return succeed;
	}
	

	/**
	 * This function checks whether there is a stored note for the transaction or not
	 * 
	 * @param tid 
	 * @return True only if a non empty note is stored
	 */
	protected boolean hasTransactionNote(int tid) {
		
		boolean isNoteOrNot = false;
		
		Cursor trans_cursor = database.query("trans_table",
				new String[] { "note_key" }, "_id = " + tid, null, null, null,
				null);
		
		if( trans_cursor.moveToFirst() ) 	
		{
			String str = trans_cursor.getString(0);
			if(!str.isEmpty())	isNoteOrNot = true;
		}
		
		trans_cursor.close();
		
		return isNoteOrNot;
	}

	
	/**
	 * This query returns the number of all transactions for a specific vehicle ID
	 * 
	 * @param v_id : _ID
	 * @return the number of transactions found in the db
	 */
	protected int countTransactions(int v_id) {

		int counter = 0;

 		// Every transaction of the vehicle is counted, whatever its code.
 		Cursor countTrans = database.query("trans_table", new String[] { "_id" }, 
				"v_id = " + v_id, null, null, null, null);

		countTrans.moveToFirst();

		while( !countTrans.isAfterLast() )	
		{
			counter ++;				
			countTrans.moveToNext();
		}

		countTrans.close();

		return counter;

	}

	
	/**
	 * @param tableName : The table name, that you want to count the rows of
	 * 
	 * @return number of rows in a table
	 */
	protected int countRows(String tableName) {
		
		int counter = 0;

		// The table must have an _id column; every row is counted by stepping through the cursor.
		Cursor countCuCourser = database.query(tableName, new String[] { "_id" }, 
				null, null, null, null, null);

		countCuCourser.moveToFirst();
		while( !countCuCourser.isAfterLast() ) {
			counter ++;
			countCuCourser.moveToNext();
		}

		countCuCourser.close();

		return counter;
	}

	
	/**
	 * @return true if the vehicles_table has at least one record 
	 */
	protected boolean hasVehicles() {
			
		
		// MAX(_id) returns one row even on an empty table, so the result is decided by its value
		// being above 0, not by the row count.
		Cursor trans_cursor = database.query("vehicles_table", new String[] { "MAX(_id)"}, null, null,
				null, null, null);
		
		boolean flag = false;
		
		if( trans_cursor.moveToFirst() ) 		{
			int theBiggest = trans_cursor.getInt(0);
			if(theBiggest > 0)	flag = true ;				
		}	
	
		trans_cursor.close();
		return flag;
	}


	/**
	 * Restores the Database file: 
	 * 1. Closes the database
	 * 2. Replaces the existing file with the passed one
	 * 3. Opens and closes the database again
	 * 
	 * @param source : the string path of the file
	 * 
	 * @return true if file restore operation was successful, false otherwise...
	 */	
	protected boolean restoreBackup(String source){

		// We need to close the current database, and the shared read session on the same file
		close();
		App.getInstance().closeDbSession();

		File from = new File(source);
		File to= new File(databasePath);

		if( from.exists() )	{		// (if data base file exists)

			// copy it and if it was successfull
			if(CarUtilities.copyFile(from, to) == true ) 	{
				// open the database once and close it again
				SQLiteDatabase cDatabase = dbHelper.getWritableDatabase();
				cDatabase.close();
				return true;
			}	
		}//(if data base file exists) 	

		return false;
	}


	/** 
	 * @return Returns the biggest number in _ID column of the vehicles_table. 
	 *  @return -1 : the query returned no row
	 */
	protected int getMaxVehicleId() {
	
		Cursor maxIdCursor = database.query("vehicles_table", new String[] { "MAX(_id)"}, null, null,
				null, null, null);
		
		int maxId = -1;
		if( maxIdCursor.moveToFirst() ) 		 maxId = maxIdCursor.getInt(0);
		maxIdCursor.close();
		return maxId;
	}

	
	/**
	 * Returns the transactions of a vehicle, joined with the vehicle, manufacturer and color details. <br>
	 * 
	 * @param vehicle_id : The vehicle that must filter the selection, 0 for all vehicles 
	 * @param checkType : flags of the transaction codes to be included, null for all codes
	 * 
	 * @return The Cursor, null for a negative vehicle_id or if no code was selected
	 */
	protected Cursor queryTransactions(int vehicle_id, boolean[] checkType) {
	
		String whereClause = "";   
		// This condition below, will select Trans for the selected Vehicle ONLY !!!
		if ( vehicle_id > 0 ) {
			// Each filter fragment ends with " AND " so that the join conditions can be appended
			// directly after it.
			whereClause = "v_id = " + vehicle_id + " AND ";	

		}
		else if (vehicle_id != 0)
			return null;
				
		String selectionfull ="";
		if(checkType!=null)
		{		
			boolean flag = true;	// used below, after the loop, for condition matching
			
			// iterate across the checkType array 
			for(int i = 0 ; i < checkType.length && i < App.transactionTypeIds.length; i++){
				// if a refers to transacion code that must be included in the selection
				if(checkType[i] == true )		{
					if(flag == true) 	{
						// Worked example: flags {true, false, true} give "( trans_code_key = A OR
						// trans_code_key = C ) AND ", where A and C are the first and third
						// entries of App.transactionTypeIds.
						selectionfull =  "( trans_code_key = " +  App.transactionTypeIds[i];
						flag = false;
					}
				// else merge the addition
				else	 selectionfull +=  " OR trans_code_key = " +  App.transactionTypeIds[i];
			}	// (if this groups was true add it to the string)
			
		}	//(end) for 
			
		// With no flag set no code can match, so null is returned instead of an empty result.
		if(flag == true) 	 return null;	// no any statement was concat so return null
		else   selectionfull +=  " ) AND ";	// some statements were concat finish the sub-statements 
		}
		else 		selectionfull = "";

		String QUERY = " SELECT trans_table.*, mileageUnit_key, manufact_id, color_id, logoPicName_key, rgbInt_key"
		+" FROM trans_table, vehicles_table, manufacts_table, colors_table"
		+ " WHERE " + whereClause + selectionfull +			
		"v_id = vehicles_table._id"
		+" AND manufact_id = manufacts_table._id"
		+" AND color_id = colors_table._id"
		
		// Ordering statements
		+" ORDER BY unixTime_key DESC, trans_table._id DESC ";
		
		Cursor cursor = database.rawQuery(QUERY, null);
		
		return (cursor);
	}
	

	protected String getLastDate(int v_id, String tableName, String columnName ) {

		// The "no date" text is returned when no row of the vehicle has the column set to 1.
		String returnedValue = App.resources.getString(R.string.error_no_date);

		// The most recent row by date with the column equal to 1 gives the returned date.
		String QUERY = " SELECT unixTime_key FROM trans_table, " +tableName
		+ " WHERE trans_table._id = " + tableName +"._id"
		+ " AND trans_table.v_id = " + v_id
		+ " AND " + tableName +"." +columnName + " = 1"
		+ " ORDER BY unixTime_key DESC LIMIT 1";     

		Cursor c = database.rawQuery(QUERY, null);
		if( c.moveToFirst() )  returnedValue = DateEditAct.formatDate( c.getInt(0) ); 	

		c.close();
		return returnedValue;
	}

	
	/**
	 * Copies the database file to the backup directory.
	 * 
	 * <p> If database backup is successful, it shows a toast message to the user, returning a <b>true</b> value. 
	 * Otherwise it returns <b>false</b> 
	 * 
	 * @return true only if backup operation was successful
	 */
	protected boolean backupDatabase() {
	
		boolean succeed = true;
		
	   	// Check if the external storage is mounted
		if( !CarUtilities.isExternalStorageMounted() )	succeed = false;
		else  
		{	
			// The source file object that got from the database path  
			File databaseFile = new File(databasePath);	       
			// The current system time keeps the name of each output file unique
			File saveLocation = new File(App.getInstance().getBackupDir(), 
					"Carg_db_" +System.currentTimeMillis() ); 

			try {
				// Create the output file at the specified location
				saveLocation.createNewFile();
			} catch (IOException e) {
				return false;
			}

			FileInputStream fis = null;	    
			FileOutputStream fos;

			try {
				fis = new FileInputStream(databaseFile);	
				fos = new FileOutputStream(saveLocation);	
			} catch (FileNotFoundException e) {
				// The input may already be open when the output fails.
				try {
					if (fis != null)	fis.close();
				} catch (IOException e2) {
					// errors on closing are ignored
				}
				return false;
			}

			// The read bytes from the input file will be stored in the buffer	
			byte[] buffer = new byte[1024];	    
			try {
				while (true)	    {
					int read = fis.read(buffer);
					// read returns -1 at the end of the file, which ends the copy loop.
					if (read <= 0)	break;
					fos.write(buffer, 0, read);      			      
				}	    		    
			} catch (IOException e) {
				try {
					fos.close();
					fis.close();
				} catch (IOException e2) {
					// errors on closing are ignored
				}
				return false;
			}

			try {
				fos.flush();		
				fos.close();
				fis.close();
			} catch (IOException e) {
				// errors on closing are ignored
			}

			// Copying process succeed, inform the user about this event
			String toastText =  App.getInstance().getString(R.string.message_backup_done) + App.getInstance().getBackupDir().toString();
			// The toast is shown only after a complete copy; every failure returns false without a
			// message.
			Toast.makeText(App.getInstance(), toastText, Toast.LENGTH_LONG).show();
		}
		
		return succeed;
	}

	
	/**
	 * This function removes the row with the passed transaction id from the trans_table
	 * 
	 * @param transId
	 * @return true only if the row was deleted
	 */
	protected boolean deleteTransaction(int transId) {
		
		boolean succeed = true;
		
		// Only the trans_table row is deleted here.
		if ( recordExists("trans_table", transId) )		// if the transaction exists ...
		{
			// number of rows affected should be 1
			if (database.delete("trans_table", "_id = " + transId, null) != 1)
				succeed = false;
		}
		else 	
		{
			succeed = false;
		}
		
		if(!succeed)		Log.e("CarDB", " TABLE_TRANS record : " + transId + " deletion Failed!  ");
		
		return succeed;
	}


	protected String[] emptyTransactionDetails() { 
		
		// Slot meanings follow getTransactionDetails: 0 transaction id, 1 code, 2 date, 3 km, 4
		// note, 5 vehicle id, 11 percent, 20 unit label, 21 formatted date, 22 remaining km, 23
		// cost. Flag slots default to "-1" so that "not set" differs from a stored 0.
		String[]  rowNull = new String[24];
		for(int i = 0 ; i < rowNull.length; i++)	rowNull[i]= "";
		
		rowNull[0] = "0";
		// default code 
		rowNull[1]= "-1";
		rowNull[2]= "-1";
		rowNull[3] = MileageEditAct.formatMileage(-1);
		
		rowNull[11] = "0";	
		rowNull[12]= "-1";
		rowNull[13]= "-1";	
		
		rowNull[14]= "-1";			
		rowNull[16]= "-1";		
		rowNull[18]= "-1";		
		rowNull[20] = "--";
		
		return rowNull;
	}

	
	/**
	 * 
	 * @param vId
	 * @return A string array containing only the vehicle initial details
	 */
	protected String[] getVehicleSummary(int vId) {
		 
		// The defaults are kept when the join returns no row, so callers always get seven filled
		// slots.
		String[]  rowValues = defaultVehicleRow();

		String nullQ =" SELECT vehicles_table._id, carName_key, mnfName_key, logoPicName_key, rgbInt_key, carModel_key, manufactYear_key" +
			" FROM vehicles_table, manufacts_table, colors_table"
		+ " WHERE vehicles_table._id = " 
			+ vId + " AND manufact_id = manufacts_table._id"
			+ " AND color_id = colors_table._id";

		Cursor vcursor = database.rawQuery(nullQ, null);
		
		if(vcursor.moveToFirst()) {
			String prefix = vcursor.getString(vcursor.getColumnIndex("logoPicName_key"));
			rowValues[0] = String.valueOf(vcursor.getInt(vcursor.getColumnIndex("_id")) ); 			 			
			rowValues[1] = vcursor.getString( vcursor.getColumnIndex("carName_key")) ;
			rowValues[2] = vcursor.getString( vcursor.getColumnIndex("mnfName_key")) ;
			// The logo is resolved by resource name; Resources.getIdentifier returns 0 when no
			// drawable has that name.
			rowValues[3]= String.valueOf( App.resources.getIdentifier(prefix , "drawable", context.getPackageName() ) ) ;   	// logo
			rowValues[4] = String.valueOf( vcursor.getInt(vcursor.getColumnIndex("rgbInt_key")) );  // color			
			rowValues[5] = vcursor.getString( vcursor.getColumnIndex("carModel_key")) ;  // model
			rowValues[6]= String.valueOf( vcursor.getInt(vcursor.getColumnIndex("manufactYear_key")) );
		}	
		vcursor.close();	
	
		return rowValues;
	}
	
}
