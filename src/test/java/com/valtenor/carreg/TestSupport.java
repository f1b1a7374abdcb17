package com.valtenor.carreg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

/**
 * Shared steps of the tests: letting the screens' tasks finish and storing test data through the
 * app's own CarDatabase.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the AsyncTasks started by the screens have delivered. */
	static void idle() {
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a car with the first seeded manufacturer and colour, makes it the selected car. */
	static int addCar(String name) {
		Bundle car = new Bundle();
		car.putString("carName_key", name);
		car.putInt("manufact_id", 1);
		car.putInt("color_id", 1);
		car.putInt("mileageUnit_key", 0);
		car.putInt("manufactYear_key", 2015);
		CarDatabase db = App.getInstance().getDbHelper().openWritable();
		int id = db.insertVehicle(car);
		db.close();
		App.getInstance().setSelectedCarId(id);
		return id;
	}

	/** Stores a record of the given code; extra holds the appendix values (may be empty). */
	static int addRecord(int carId, int code, int unixTime, int km, Bundle extra) {
		extra.putInt("unixTime_key", unixTime);
		extra.putInt("transKm_key", km);
		CarDatabase db = App.getInstance().getDbHelper().openWritable();
		int id = db.insertTransaction(carId, code, extra);
		db.close();
		return id;
	}
}
