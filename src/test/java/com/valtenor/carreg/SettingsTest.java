/*
 * Robolectric tests that drive the main screen's settings menus, backup and import, reminder
 * scheduling and back-button handling through the real activities, service and dialogs, then check
 * stored preferences, files, toasts, alarms and notifications. Each test builds its data through
 * TestSupport helpers, launches MainAct, and calls TestSupport.idle so queued main-thread work
 * finishes before asserting. The import tests share the chooser field: openImport must run before
 * chooserReturns, which hands the result back against the intent captured there. Robolectric only
 * records started services, so reminder tests call runNextService to run the queued service
 * intent.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mojauto.R;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Milliseconds in a day; the long literal keeps the product in long arithmetic, and the
	 * reminder times compared against it are epoch milliseconds.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Gives epoch seconds for 11:00 local time on the given day, with month counted from 1
	 * (Calendar months start at 0, hence month - 1); clear() first drops the current time's fields
	 * so minutes, seconds and milliseconds are zero. Example: unix(2020, 3, 5) is 5 March 2020 at
	 * 11:00, which the main screen later shows as "05 / 03 / 2020".
	 */
	private static int unix(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, 11, 0, 0);
		return (int) (c.getTimeInMillis() / 1000L);
	}

	private static App app() {
		return App.getInstance();
	}

	/**
	 * Shadow of the app's AlarmManager, through which tests read and fire the alarms the reminder
	 * service sets.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the service from the intent the app started, as the host would. */
	private static Intent runNextService() {
		// The next recorded intent is checked to target RegUpdateNotfSrv, then delivered by hand
		// through create and startCommand as the host would; the intent is returned so callers can
		// read the extras the service was given.
		Intent started = shadowOf(app()).getNextStartedService();
		assertNotNull(started);
		assertEquals(RegUpdateNotfSrv.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(RegUpdateNotfSrv.class, started).create().startCommand(0, 1);
		return started;
	}

	/**
	 * Chooser intent captured by openImport; chooserReturns matches the result to this request, so
	 * each import round must call openImport first.
	 */
	private Intent chooser;

	/** Opens the add-car dialog's Import, returns the main screen waiting for the file chooser. */
	private ActivityController<MainAct> openImport() {
		// Callers use this only when no car is stored, so the main screen shows the add-car
		// dialog, whose neutral button is Import; idling first lets the dialog appear before it is
		// clicked.
		ActivityController<MainAct> ctrl = Robolectric.buildActivity(MainAct.class).setup();
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();
		chooser = shadowOf(ctrl.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		assertEquals("*/*", chooser.getType());	// any file: a backup has no type of its own
		// Pausing and stopping mirrors the chooser covering the main screen, so chooserReturns can
		// bring it back through restart and resume.
		ctrl.pause().stop();
		return ctrl;
	}

	/** The chooser hands its result back; the main screen comes back on top. */
	private void chooserReturns(ActivityController<MainAct> ctrl, int resultCode, Intent data) {
		// The result arrives before restart and resume, the order Android uses when an activity
		// that asked for a result comes back; the loop below idles at most 50 rounds while
		// loadTask is set, so a task that never clears fails the assertions instead of hanging.
		shadowOf(ctrl.get()).receiveResult(chooser, resultCode, data);
		ctrl.restart().resume();
		// The header task reads the newly opened file on a background thread.
		for (int i = 0; i < 50 && ctrl.get().loadTask != null; i++)
			TestSupport.idle();
	}

	/**
	 * The chosen date order must be stored and the resumed main screen must reformat the record
	 * date: 5 March 2020 reads "05 / 03 / 2020" day-first and "03 / 05 / 2020" month-first.
	 */
	@Test
	public void dateFormatMenuStoresOrderAndDatesFollowIt() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, unix(2020, 3, 5), 1200, new Bundle());
		ActivityController<MainAct> ctrl = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = ctrl.get();
		TestSupport.idle();
		TextView date = main.findViewById(R.id.curD_tv21Date);
		assertEquals("05 / 03 / 2020", date.getText().toString());

		// clickMenuItem returns true when the item was handled; Robolectric only records the
		// started DateMenuAct intent, so the test builds that activity from it.
		assertTrue(shadowOf(main).clickMenuItem(R.id.mDateFormat));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DateMenuAct.class.getName(), next.getComponent().getClassName());
		ctrl.pause().stop();
		DateMenuAct menu = Robolectric.buildActivity(DateMenuAct.class, next).setup().get();
		RadioGroup group = menu.findViewById(R.id.dMenu_rg);
		// Day-first is the order checked when nothing has been chosen yet.
		assertEquals(R.id.rbDayFirst, group.getCheckedRadioButtonId());
		menu.findViewById(R.id.rbMonthFirst).performClick();
		// Set stores the choice and finishes the menu; isDayFirst turning false confirms the store
		// happened before the main screen resumes.
		menu.findViewById(R.id.dialogB_llSet).performClick();
		assertTrue(menu.isFinishing());
		assertFalse(app().isDayFirst());

		// The same MainAct instance is resumed, so the date text must be refreshed on resume, not
		// only when the activity is created.
		ctrl.restart().resume();
		TestSupport.idle();
		assertEquals("03 / 05 / 2020", ((TextView) main.findViewById(R.id.curD_tv21Date)).getText().toString());
	}

	@Test
	public void notificationFrequencyMenuStoresDays() {
		TestSupport.addCar("Blue");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TestSupport.idle();
		assertTrue(shadowOf(main).clickMenuItem(R.id.mNotifsFreq));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NotifsMenuAct.class.getName(), next.getComponent().getClassName());
		NotifsMenuAct menu = Robolectric.buildActivity(NotifsMenuAct.class, next).setup().get();
		RadioGroup group = menu.findViewById(R.id.rgRoot);
		// Thirty days is the option checked before any choice is made.
		assertEquals(R.id.rb30Day, group.getCheckedRadioButtonId());
		menu.findViewById(R.id.rb3Day).performClick();
		menu.findViewById(R.id.dialogB_llSet).performClick();
		assertTrue(menu.isFinishing());
		// The choice must reach both the app getter and the notificationsFreq_option key in
		// carRegPrefs; -1 is the default for a missing key, so an unsaved value fails.
		assertEquals(3, app().getNotificationFrequency());
		assertEquals(3, app().getSharedPreferences("carRegPrefs", Context.MODE_PRIVATE)
				.getInt("notificationsFreq_option", -1));
	}

	@Test
	public void backupCopiesDatabaseAndSaysWhere() {
		TestSupport.addCar("Blue");
		// The host's external storage is mounted (Robolectric starts with it removed).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TestSupport.idle();
		assertTrue(shadowOf(main).clickMenuItem(R.id.mBackup));
		TestSupport.idle();
		// After the menu click the backup directory must hold exactly one file, named with the
		// Carg_db_ prefix and the same length as the CarReg_db database, and the toast appends
		// that directory to the done message.
		File[] files = app().getBackupDir().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("Carg_db_"));
		assertEquals(app().getDatabasePath("CarReg_db").length(), files[0].length());
		assertEquals(app().getString(R.string.message_backup_done) + app().getBackupDir(),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importReplacesDatabaseAndMainShowsBackupCars() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, unix(2020, 3, 5), 1200, new Bundle());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// backupDatabase returns true on success; listFiles()[0] relies on this being the only
		// file in the test's backup directory.
		assertTrue(app().getDbHelper().backupDatabase());
		File backup = app().getBackupDir().listFiles()[0];
		CarDatabase db = app().getDbHelper().openWritable();
		db.deleteVehicle(car);
		db.close();
		// With the car deleted, the main screen will show the add-car dialog that openImport
		// needs.
		assertFalse(app().getDbSession().hasVehicles());

		ActivityController<MainAct> ctrl = openImport();
		chooserReturns(ctrl, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
		// After import the car name is back in the header and the record is found again under the
		// same car id and code 28014.
		assertEquals(app().getString(R.string.message_import_done), ShadowToast.getTextOfLatestToast());
		assertTrue(app().getDbSession().hasVehicles());
		assertEquals("Blue", ((TextView) ctrl.get().findViewById(R.id.carHead_tvCarName)).getText().toString());
		assertTrue(app().getDbSession().getLastTransactionId(car, 28014) > 0);
	}

	@Test
	public void newRecordSchedulesReminderThatPostsNotification() {
		app().setNotificationFrequency(7);
		int car = TestSupport.addCar("Blue");
		long before = System.currentTimeMillis();
		// With frequency 7, adding a record starts the reminder service with a time seven days
		// out; the exact instant is unknown, so it is bounded between the clock before the call
		// and after it, each plus seven days.
		TestSupport.addRecord(car, 1591, unix(2020, 3, 5), 1200, new Bundle());
		Intent started = runNextService();
		long when = started.getLongExtra("reminderNotificationUnix", -1);
		assertTrue(when >= before + 7 * DAY && when <= System.currentTimeMillis() + 7 * DAY);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC, alarm.getType());
		// That time becomes an RTC alarm unchanged; firing it must post notification 905323, whose
		// tap opens MainAct with the same id as the notificationKey extra.
		assertEquals(when, alarm.getTriggerAtMs());
		alarms().fireAlarm(alarm);
		TestSupport.idle();

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(905323);
		assertNotNull(notification);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainAct.class.getName(), open.getComponent().getClassName());
		assertEquals(905323, open.getIntExtra("notificationKey", 0));
	}

	@Test
	public void bootRestartsServiceWithSavedTime() {
		long saved = System.currentTimeMillis() + 3 * DAY;
		// commit writes synchronously, so the saved time is in carRegPrefs before the boot
		// broadcast is handled.
		app().getSharedPreferences("carRegPrefs", Context.MODE_PRIVATE).edit()
				.putLong("reminderNotificationUnix", saved).commit();
		// setPackage makes the broadcast explicit to this app; the boot handling must restart the
		// service, which schedules the saved time unchanged.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		TestSupport.idle();
		runNextService();
		assertEquals(saved, alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void exitOnAddCarDialogLeavesApp() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is Exit: it must finish the main screen and dismiss the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertTrue(main.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backTwiceOnMainLeaves() {
		TestSupport.addCar("Blue");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TestSupport.idle();
		// The first back press only shows the press-again toast; a second press right after
		// finishes the activity.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals(app().getString(R.string.message_press_back_again), ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// ---Rules---

	@Test
	public void failedImportsSayImportFailedAndKeepAsking() {
		// Chooser cancelled (no import tried, nothing said), no data, and a file that does not exist.
		Intent missing = new Intent().setData(Uri.fromFile(new File(app().getBackupDir(), "nothing")));
		// Each row pairs a result code with chooser data. Only OK rows must show the import-failed
		// toast; a cancel shows none, so the expected toast is null. In every case the database
		// keeps no vehicles and its 20 manufacturer rows, and the add-car dialog stays up.
		Object[][] results = { { Activity.RESULT_CANCELED, null }, { Activity.RESULT_OK, null },
				{ Activity.RESULT_OK, missing } };
		for (Object[] result : results) {
			// Clearing the toasts first makes the null expectation for the cancelled row
			// meaningful.
			ShadowToast.reset();
			ActivityController<MainAct> ctrl = openImport();
			chooserReturns(ctrl, (Integer) result[0], (Intent) result[1]);
			assertEquals(result[0].equals(Activity.RESULT_OK) ? app().getString(R.string.error_import_failed) : null,
					ShadowToast.getTextOfLatestToast());
			assertFalse(app().getDbSession().hasVehicles());
			assertEquals(20, app().getDbSession().countRows("manufacts_table"));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// Destroying the activity lets the next round build a fresh one with its own dialog.
			ctrl.pause().stop().destroy();
		}
		// With no app able to pick a file, Import says so.
		shadowOf(app()).checkActivities(true);
		// With checkActivities(true), starting an activity that nothing resolves fails, so Import
		// must report that no file manager app exists.
		Robolectric.buildActivity(MainAct.class).setup();
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();
		assertEquals(app().getString(R.string.error_no_files_manager_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menusReopenOnTheStoredChoice() {
		// Parallel arrays of each radio button and the day count it stores; after Set, a new menu
		// must open with that same button checked.
		int[] buttons = { R.id.rb1Day, R.id.rb3Day, R.id.rb7Day, R.id.rb30Day, R.id.rb45Day, R.id.rb60Day };
		int[] days = { 1, 3, 7, 30, 45, 60 };
		for (int i = 0; i < buttons.length; i++) {
			NotifsMenuAct menu = Robolectric.buildActivity(NotifsMenuAct.class).setup().get();
			menu.findViewById(buttons[i]).performClick();
			menu.findViewById(R.id.dialogB_llSet).performClick();
			assertEquals(days[i], app().getNotificationFrequency());
			menu = Robolectric.buildActivity(NotifsMenuAct.class).setup().get();
			assertEquals(buttons[i], ((RadioGroup) menu.findViewById(R.id.rgRoot)).getCheckedRadioButtonId());
		}
		// A choice left without Set is not stored.
		DateMenuAct date = Robolectric.buildActivity(DateMenuAct.class).setup().get();
		// Picking month-first and leaving by back keeps day-first; only Set stores the choice,
		// after which a new menu opens on month-first.
		date.findViewById(R.id.rbMonthFirst).performClick();
		date.onBackPressed();
		assertTrue(app().isDayFirst());
		date = Robolectric.buildActivity(DateMenuAct.class).setup().get();
		date.findViewById(R.id.rbMonthFirst).performClick();
		date.findViewById(R.id.dialogB_llSet).performClick();
		date = Robolectric.buildActivity(DateMenuAct.class).setup().get();
		assertEquals(R.id.rbMonthFirst, ((RadioGroup) date.findViewById(R.id.dMenu_rg)).getCheckedRadioButtonId());
	}

	@Test
	public void pastRemindersAreNotScheduledAndNewOnesReplaceOld() {
		// A past time handed to the service is kept but not scheduled.
		Intent past = new Intent(app(), RegUpdateNotfSrv.class)
				.putExtra("reminderNotificationUnix", System.currentTimeMillis() - DAY);
		// A time one day in the past is handed straight to the service, and no alarm may result.
		Robolectric.buildService(RegUpdateNotfSrv.class, past).create().startCommand(0, 1);
		assertNull(alarms().peekNextScheduledAlarm());
		// After boot the saved past time is not scheduled either.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		TestSupport.idle();
		// The boot broadcast restarts the service with the saved past time, which still schedules
		// nothing.
		runNextService();
		assertNull(alarms().peekNextScheduledAlarm());
		// A refused record schedules nothing; a newer record replaces the pending reminder.
		int car = TestSupport.addCar("Blue");
		// car + 1 names no car added in this test, so addRecord returns -1 and no service is
		// started.
		assertEquals(-1, TestSupport.addRecord(car + 1, 1591, unix(2020, 3, 5), 1200, new Bundle()));
		assertNull(shadowOf(app()).getNextStartedService());
		// A current-mileage record (no appendix table) schedules too.
		TestSupport.addRecord(car, 28014, unix(2020, 3, 5), 1200, new Bundle());
		runNextService();
		// A second record a month later restarts the service; the alarm list must still hold one
		// entry, so the newer reminder replaces the pending one rather than adding to it.
		TestSupport.addRecord(car, 28014, unix(2020, 4, 5), 1300, new Bundle());
		runNextService();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void backFlagResetsAfterDelay() {
		TestSupport.addCar("Blue");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TestSupport.idle();
		main.onBackPressed();
		// idleFor advances the main looper's clock by 2.5 seconds and runs delayed tasks due in
		// that time, so the first press has expired: the next press counts as a new first press
		// and only the third finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
