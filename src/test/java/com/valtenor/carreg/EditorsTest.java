/*
 * Runs the dashboard and four record editors under Robolectric, adding, editing and deleting
 * records through their buttons and checking the stored columns through getTransactionDetails.
 * Tests that go through the dashboard call startDashboard first, which fills the shared car and
 * main fields. open then expands one section, taps its add or edit button and builds the editor
 * from the intent the dashboard started, pausing the dashboard; close resumes it once the editor
 * has finished itself. Other tests build editors directly with editor for a car from
 * TestSupport.addCar, and feed picker answers through pick as if the picker had returned while the
 * editor was covered.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mojauto.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** GBEditAct, TireEditAct, BatteryEditAct and PartEditAct, opened from the dashboard's sections. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	/**
	 * Seconds in a day, since record times here are Unix seconds: today - 10 * DAY is ten days
	 * before now.
	 */
	private static final int DAY = 86400;
	/**
	 * Set when JUnit creates the instance, which it does once per test method, so each test's
	 * record dates are relative to that test's own start.
	 */
	private final int today = DateEditAct.currentUnixTime();
	/**
	 * Car the current test works on; startDashboard or TestSupport.addCar must set it before
	 * editor, lastId or an editor save uses it.
	 */
	private int car;
	/**
	 * Dashboard controller set only by startDashboard; open and close use it, so only tests that
	 * start the dashboard may call them.
	 */
	private ActivityController<MainAct> main;

	/**
	 * With only the 5000 km record, a new gearbox entry offers today, 5000 km padded to six
	 * digits, oil answer No and a disabled note button. Yes is stored as 1 in column 12 and the
	 * mileage in column 3; reopened with the edit button, the entry shows Yes, enables the note
	 * button, and switching to No stores 0.
	 */
	@Test
	public void gearboxRecordIsAddedEditedAndDeleted() {
		startDashboard(0, null);
		ActivityController<GBEditAct> ed = open(GBEditAct.class, 4, R.id.button_add);
		assertEquals(str(R.string.hint_today), text(ed, R.id.gbC_tvDate));
		assertEquals("005000 km", text(ed, R.id.gbC_tvChMi) + " " + text(ed, R.id.gbX_tvChMiUnit));
		assertTrue(((CompoundButton) view(ed, R.id.gbOil_rbNo)).isChecked());
		assertFalse(view(ed, R.id.edTrans_bNote).isEnabled());
		click(ed, R.id.gbOil_rbYes);
		click(ed, R.id.edTrans_bSave);
		// lastId gives the newest record id of code 7015 for the car, which is where the saved
		// gearbox entry is found.
		int id = lastId(7015);
		assertEquals("005000 1", details(id)[3] + " " + details(id)[12]);
		close(ed);

		ed = open(GBEditAct.class, 4, R.id.button_edit);
		assertTrue(((CompoundButton) view(ed, R.id.gbOil_rbYes)).isChecked());
		assertTrue(view(ed, R.id.edTrans_bNote).isEnabled());
		click(ed, R.id.gbOil_rbNo);
		click(ed, R.id.edTrans_bSave);
		assertEquals("0", details(id)[12]);
		close(ed);
		deleteThroughEditor(open(GBEditAct.class, 4, R.id.button_edit), id);
	}

	/**
	 * The older record holds 40 under repFreqDis_key: the new tire entry takes 40 as its change
	 * frequency but leaves its type empty, as the "/40" check shows. Saved columns: 6 is the type,
	 * 7 the frequency, 3 the mileage.
	 */
	@Test
	public void tireRecordIsAddedEditedAndDeleted() {
		startDashboard(1595, "repFreqDis_key");
		ActivityController<TireEditAct> ed = open(TireEditAct.class, 5, R.id.button_add);
		assertEquals(str(R.string.hint_today), text(ed, R.id.ed_tvDate));
		assertEquals("005000", text(ed, R.id.ed_tvChangeMileage));
		assertEquals("/40", text(ed, R.id.ed_etType) + "/" + text(ed, R.id.ed_etChFreq));
		type(ed, R.id.ed_etType, "Michelin");
		click(ed, R.id.edTrans_bSave);
		int id = lastId(1595);
		assertEquals("Michelin 40 005000", details(id)[6] + " " + details(id)[7] + " " + details(id)[3]);
		close(ed);

		ed = open(TireEditAct.class, 5, R.id.button_edit);
		assertEquals("Michelin", text(ed, R.id.ed_etType));
		type(ed, R.id.ed_etChFreq, "45000");
		click(ed, R.id.edTrans_bSave);
		assertEquals("45000", details(id)[7]);
		close(ed);
		deleteThroughEditor(open(TireEditAct.class, 5, R.id.button_edit), id);
	}

	/**
	 * The older record's 40 under repFreqInterval_key is offered as the battery interval; the
	 * interval is stored in column 8 and the type in column 6.
	 */
	@Test
	public void batteryRecordIsAddedEditedAndDeleted() {
		startDashboard(1594, "repFreqInterval_key");
		ActivityController<BatteryEditAct> ed = open(BatteryEditAct.class, 6, R.id.button_add);
		assertEquals(str(R.string.hint_today), text(ed, R.id.battC_tvDate));
		assertEquals("40", text(ed, R.id.battX_etFreqInterval));
		type(ed, R.id.battC_etType, "Varta");
		click(ed, R.id.edTrans_bSave);
		int id = lastId(1594);
		assertEquals("Varta 40", details(id)[6] + " " + details(id)[8]);
		close(ed);

		// The edited interval must reach the database.
		ed = open(BatteryEditAct.class, 6, R.id.button_edit);
		assertEquals("Varta", text(ed, R.id.battC_etType));
		type(ed, R.id.battX_etFreqInterval, "36");
		click(ed, R.id.edTrans_bSave);
		assertEquals("36", details(id)[8]);
		close(ed);
		deleteThroughEditor(open(BatteryEditAct.class, 6, R.id.button_edit), id);
	}

	/**
	 * The older part record's cost string "40" is offered, and a typed cost is stored in column 23
	 * as typed.
	 */
	@Test
	public void partRecordIsAddedEditedAndDeleted() {
		startDashboard(1596, "cost_key");
		ActivityController<PartEditAct> ed = open(PartEditAct.class, 7, R.id.button_add);
		assertEquals(str(R.string.hint_today), text(ed, R.id.ed_tvDate));
		assertEquals("005000 40", text(ed, R.id.ed_tvChangeMileage) + " " + text(ed, R.id.ed_etCost));
		type(ed, R.id.ed_etType, "Wiper");
		type(ed, R.id.ed_etCost, "35");
		click(ed, R.id.edTrans_bSave);
		int id = lastId(1596);
		assertEquals("Wiper 35", details(id)[6] + " " + details(id)[23]);
		close(ed);

		ed = open(PartEditAct.class, 7, R.id.button_edit);
		assertEquals("35", text(ed, R.id.ed_etCost));
		type(ed, R.id.ed_etType, "Wiper blades");
		click(ed, R.id.edTrans_bSave);
		assertEquals("Wiper blades", details(id)[6]);
		close(ed);
		deleteThroughEditor(open(PartEditAct.class, 7, R.id.button_edit), id);
	}

	/**
	 * A save with a required field empty or not a number sets that field's error to its title, a
	 * space and the error text, keeps the editor open and stores nothing, so lastId stays 0 on the
	 * fresh car.
	 */
	@Test
	public void emptyOrNonNumericFieldsShowErrorsAndStoreNothing() {
		car = TestSupport.addCar("Errors");
		String empty = " " + str(R.string.error_empty);
		ActivityController<TireEditAct> tire = editor(TireEditAct.class);
		click(tire, R.id.edTrans_bSave);
		assertEquals(str(R.string.title_name_type) + empty, error(tire, R.id.ed_etType));
		assertEquals(str(R.string.title_rep_freq) + empty, error(tire, R.id.ed_etChFreq));
		type(tire, R.id.ed_etType, "Pirelli");
		// "4O000" holds a capital letter O, so the non-numeric error replaces the empty one.
		type(tire, R.id.ed_etChFreq, "4O000");
		click(tire, R.id.edTrans_bSave);
		assertEquals(str(R.string.title_rep_freq) + " " + str(R.string.error_only_numbers), error(tire, R.id.ed_etChFreq));
		assertFalse(tire.get().isFinishing());
		assertEquals(0, lastId(1595));

		ActivityController<BatteryEditAct> battery = editor(BatteryEditAct.class);
		type(battery, R.id.battX_etFreqInterval, "150");	// beyond 1..99: refused as typed
		click(battery, R.id.edTrans_bSave);
		// Since 150 never got into the field, the interval is reported as empty, not as out of
		// range.
		assertEquals(str(R.string.title_name_type) + empty, error(battery, R.id.battC_etType));
		assertEquals(str(R.string.title_freq_interval) + empty, error(battery, R.id.battX_etFreqInterval));
		assertEquals(0, lastId(1594));

		// A part needs its type; its cost may stay empty.
		ActivityController<PartEditAct> part = editor(PartEditAct.class);
		click(part, R.id.edTrans_bSave);
		assertEquals(str(R.string.title_name_type) + empty, error(part, R.id.ed_etType));
		assertEquals(0, lastId(1596));
		type(part, R.id.ed_etType, "Fuse");
		click(part, R.id.edTrans_bSave);
		assertTrue(part.get().isFinishing());
		// An empty cost is stored as an empty string, not as 0.
		assertEquals("", details(lastId(1596))[23]);
	}

	/**
	 * Records of code 28014 at 10000 km twenty days ago and 20000 km ten days ago bound new
	 * mileages: today at 15000 is below the later 20000, fifteen days ago at 25000 is above it,
	 * and fifteen days ago at 15000 lies between 10000 and 20000.
	 */
	@Test
	public void mileageOutsideItsNeighboursIsRefused() {
		car = TestSupport.addCar("Mileage");
		TestSupport.addRecord(car, 28014, today - 20 * DAY, 10000, new Bundle());
		TestSupport.addRecord(car, 28014, today - 10 * DAY, 20000, new Bundle());
		// Today, but lower than the 20000 of ten days ago.
		ActivityController<GBEditAct> gb = editor(GBEditAct.class);
		pick(gb, R.id.gbC_tvChMi, "transKm_key", 15000);
		click(gb, R.id.edTrans_bSave);
		// A refusal shows the title_incosisMi_error dialog, and no gearbox record is stored.
		assertEquals(str(R.string.title_incosisMi_error), title());
		assertEquals(0, lastId(7015));
		// Fifteen days ago, but higher than the 20000 recorded later.
		ActivityController<PartEditAct> part = editor(PartEditAct.class);
		type(part, R.id.ed_etType, "Belt");
		pick(part, R.id.ed_tvDate, "unixTime_key", today - 15 * DAY);
		pick(part, R.id.ed_tvChangeMileage, "transKm_key", 25000);
		click(part, R.id.edTrans_bSave);
		assertEquals(str(R.string.title_incosisMi_error), title());
		assertEquals(0, lastId(1596));
		// Between its neighbours it is accepted.
		ActivityController<TireEditAct> tire = editor(TireEditAct.class);
		type(tire, R.id.ed_etType, "Nokian");
		type(tire, R.id.ed_etChFreq, "30000");
		pick(tire, R.id.ed_tvDate, "unixTime_key", today - 15 * DAY);
		pick(tire, R.id.ed_tvChangeMileage, "transKm_key", 15000);
		click(tire, R.id.edTrans_bSave);
		assertTrue(tire.get().isFinishing());
		assertEquals("015000", details(lastId(1595))[3]);
	}

	/**
	 * Each help button opens a dialog titled with its field's title. Back with nothing changed
	 * finishes at once; after a change it first asks title_discard_changes, where Negative keeps
	 * the editor and Positive leaves without storing.
	 */
	@Test
	public void leavingWithChangesAsksAndHelpButtonsExplain() {
		car = TestSupport.addCar("Leave");
		ActivityController<GBEditAct> gb = editor(GBEditAct.class);
		assertHelp(gb, R.id.gbC_ibMileHelp, R.string.title_rep_mileage);
		assertHelp(gb, R.id.gbC_ibGbOilHelp, R.string.title_oil_check);
		gb.get().onBackPressed();	// nothing changed: leaves without asking
		assertTrue(gb.get().isFinishing());

		ActivityController<TireEditAct> tire = editor(TireEditAct.class);
		assertHelp(tire, R.id.ed_ibChFreqHelp, R.string.title_rep_freq);
		assertHelp(tire, R.id.ed_ibMileHelp, R.string.title_rep_mileage);
		type(tire, R.id.ed_etType, "Dunlop");
		tire.get().onBackPressed();
		assertEquals(str(R.string.title_discard_changes), title());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(tire.get().isFinishing());
		tire.get().onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tire.get().isFinishing());
		assertEquals(0, lastId(1595));

		// A date picked while the editor was covered still counts as a change once it is back.
		ActivityController<BatteryEditAct> battery = editor(BatteryEditAct.class);
		assertHelp(battery, R.id.battC_ibChFreqHelp, R.string.title_freq_interval);
		// The date arrives while the editor is paused, the case the comment above describes.
		pick(battery, R.id.battC_tvDate, "unixTime_key", today - 3 * DAY);
		click(battery, R.id.edTrans_bDel);	// a new record's delete discards
		assertEquals(str(R.string.title_discard_changes), title());
		// Only the dialog's appearance is checked; with no button pressed the editor stays open.
		assertFalse(battery.get().isFinishing());

		ActivityController<PartEditAct> part = editor(PartEditAct.class);
		assertHelp(part, R.id.ed_ibCostHelp, R.string.title_cost);
		assertHelp(part, R.id.ed_ibMileHelp, R.string.title_rep_mileage);
	}

	/**
	 * The three arrays run in parallel: index i gives the editor, its date field and its mileage
	 * field, where 0 marks the editors whose mileage is not picked here, AcEditAct and
	 * BatteryEditAct.
	 */
	@Test
	public void editorsTurnedAfterPicksKeepThemAndStillAskBeforeLeaving() {
		car = TestSupport.addCar("Turn");
		List<Class<? extends Activity>> editors = Arrays.asList(CurrentEditAct.class, EOilEditAct.class, BrakeEditAct.class,
				AcEditAct.class, GBEditAct.class, TireEditAct.class, BatteryEditAct.class, PartEditAct.class);
		int[] dates = { R.id.currC_tvDate, R.id.ed_tvDate, R.id.ed_tvDate, R.id.acE_tvDate, R.id.gbC_tvDate, R.id.ed_tvDate,
				R.id.battC_tvDate, R.id.ed_tvDate };
		int[] mileages = { R.id.currC_tvChMi, R.id.ed_tvChangeMileage, R.id.ed_tvChangeMileage, 0, R.id.gbC_tvChMi,
				R.id.ed_tvChangeMileage, 0, R.id.ed_tvChangeMileage };
		for (int i = 0; i < editors.size(); i++) {
			ActivityController<? extends Activity> ed = editor(editors.get(i));
			pick(ed, dates[i], "unixTime_key", today - 3 * DAY);
			if (mileages[i] != 0)
				pick(ed, mileages[i], "transKm_key", 4321);
			ed.recreate();	// the device is turned: a new instance from the saved state
			TestSupport.idle();
			// The picked date and mileage must survive recreation, the mileage shown padded as
			// 004321.
			assertEquals(DateEditAct.formatDate(today - 3 * DAY), text(ed, dates[i]));
			if (mileages[i] != 0)
				assertEquals("004321", text(ed, mileages[i]));
			// Cleared so that title() reads a dialog from this round, not one left by an earlier
			// editor.
			ShadowAlertDialog.reset();
			ed.get().onBackPressed();
			// The simple class name is the assertion message, so a failure names the editor.
			assertEquals(editors.get(i).getSimpleName(), str(R.string.title_discard_changes), title());
			assertFalse(ed.get().isFinishing());
		}
	}

	/** A car at 5000 km with an older record of the code (value 40 under key); the dashboard on screen. */
	private void startDashboard(int code, String key) {
		// The record of code 28014 at 5000 km ten days ago is the newest mileage, which the
		// editors show as 005000.
		car = TestSupport.addCar("Daily");
		TestSupport.addRecord(car, 28014, today - 10 * DAY, 5000, new Bundle());
		// Code 0 adds no section record; the gearbox test uses it.
		if (code != 0) {
			Bundle old = new Bundle();
			old.putString("type_key", "Old");
			// The part record's value goes in as a String, every other code's as an int.
			if (code == 1596)
				old.putString(key, "40");
			else
				old.putInt(key, 40);
			// Dated 30 days ago, before the 5000 km record, at 1000 km, or -1 for code 1594.
			TestSupport.addRecord(car, code, today - 30 * DAY, code == 1594 ? -1 : 1000, old);	// a battery has no mileage
		}
		// setup creates, starts and resumes the dashboard; settle then lets its posted work run.
		main = Robolectric.buildActivity(MainAct.class).setup();
		settle();
	}

	/** Opens the section's group on the dashboard, taps its button and starts the editor it asks for. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, int group, int buttonId) {
		ExpandableListView list = main.get().findViewById(R.id.dash_elvLastTrans);
		// Walks every group so that only the wanted one ends expanded: a header is tapped only
		// when its state differs, which collapses the others and expands the target.
		for (int g = 0; g < App.transactionTypeIds.length; g++) {
			if (list.isGroupExpanded(g) != (g == group)) {	// tap the group's header
				// The flat position counts rows of expanded groups; minus the first visible
				// position it becomes the on-screen child index that getChildAt expects.
				int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
				list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, g);
				settle();
			}
		}
		list.setSelectedChild(group, 1, false);	// scrolled to the section's buttons
		settle();
		View button = list.findViewById(buttonId);
		// The button must be enabled before it is tapped, or the test fails here instead of on a
		// missing intent.
		assertTrue(button.isEnabled());
		button.performClick();
		// The editor is built from this very intent, so it receives exactly the extras the
		// dashboard chose.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The dashboard is paused as if covered by the editor; close resumes it.
		main.pause();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The editor has closed itself; the dashboard comes back. */
	private void close(ActivityController<?> ed) {
		assertTrue(ed.get().isFinishing());
		// The editor's lifecycle is ended before the dashboard resumes and settles for the next
		// open.
		ed.pause().stop().destroy();
		main.resume();
		settle();
	}

	private void deleteThroughEditor(ActivityController<?> ed, int id) {
		// Delete asks title_confirmation_delete; Negative must keep the record, whose column 0
		// still holds its id, while Positive removes it, after which column 0 reads 0, and the
		// editor finishes.
		click(ed, R.id.edTrans_bDel);
		assertEquals(str(R.string.title_confirmation_delete), title());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(String.valueOf(id), details(id)[0]);
		click(ed, R.id.edTrans_bDel);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", details(id)[0]);	// no such record any more
		assertTrue(ed.get().isFinishing());
	}

	/** A new-record editor started as the dashboard starts it. */
	private <T extends Activity> ActivityController<T> editor(Class<T> cls) {
		// isNew is true and no _id is given, so the editor opens empty for the current car.
		Intent intent = new Intent(App.getInstance(), cls).putExtra("isNew", true).putExtra("v_id", car);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Taps the field; the picker it starts answers OK while the editor is covered. */
	private static void pick(ActivityController<?> ed, int fieldId, String key, int value) {
		// The click makes the editor request its picker; the request is taken from the shadow and
		// answered with RESULT_OK and key = value between pause and resume, so the result lands
		// before the editor resumes.
		click(ed, fieldId);
		Intent request = shadowOf(ed.get()).getNextStartedActivityForResult().intent;
		ed.pause();
		shadowOf(ed.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(key, value));
		ed.resume();
	}

	private static void assertHelp(ActivityController<?> ed, int buttonId, int titleId) {
		click(ed, buttonId);
		// The latest dialog must be on screen; it is dismissed so the editor is uncovered for the
		// next click.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(str(titleId), title());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void settle() {
		// TestSupport.idle first, then main-looper tasks delayed by up to 500 ms run as well.
		TestSupport.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static View view(ActivityController<?> ed, int id) {
		return ed.get().findViewById(id);
	}

	private static void click(ActivityController<?> ed, int id) {
		view(ed, id).performClick();
		// Idling after the click lets work the click posted finish before the next check.
		TestSupport.idle();
	}

	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestSupport.idle();
	}

	private static void type(ActivityController<?> ed, int id, String s) {
		((TextView) view(ed, id)).setText(s);
	}

	private static String text(ActivityController<?> ed, int id) {
		return ((TextView) view(ed, id)).getText().toString();
	}

	private static String error(ActivityController<?> ed, int id) {
		// Null when the field shows no error.
		CharSequence e = ((TextView) view(ed, id)).getError();
		return e == null ? null : e.toString();
	}

	private static String str(int id) {
		return App.getInstance().getString(id);
	}

	private int lastId(int code) {
		// Returns 0 when the car has no record of that code, which the refusal checks rely on.
		return App.getInstance().getDbSession().getLastTransactionId(car, code);
	}

	private static String[] details(int id) {
		return App.getInstance().getDbSession().getTransactionDetails(id, false);
	}
}
