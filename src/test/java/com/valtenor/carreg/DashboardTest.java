/*
 * Robolectric tests that drive the car-maintenance dashboard (MainAct) and its four record editors
 * end to end against the app's CarDatabase. Each test seeds a car and records through TestSupport,
 * starts the dashboard with startMain, opens an editor from a dashboard button with open, changes
 * fields directly or through pick, saves, and returns with backToMain. Results are then checked in
 * the database rows and on the refreshed dashboard. The helpers share the mainCtl controller, so
 * startMain must run before open, backToMain or settle. Dialogs are read through
 * ShadowAlertDialog, whose latest dialog persists until reset.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mojauto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DashboardTest {

	/**
	 * Unix-second timestamps in rising order, 10,000,000 s apart; several tests rely on T1 < T2 <
	 * T3 when placing a record between two others.
	 */
	private static final int T1 = 1600000000, T2 = 1610000000, T3 = 1620000000;
	/**
	 * Controller of the dashboard started by startMain; open pauses and stops it, and backToMain
	 * restarts it so the dashboard reloads after an editor has written to the database.
	 */
	private ActivityController<MainAct> mainCtl;

	/**
	 * Oil: changed at 10000 every 9000, so due at 19000; the current mileage record (28014) at
	 * 17000 leaves 2000, and 7000 of 9000 used (77.8 %) is asserted as 78. Brakes at 12000 + 20000
	 * leave 15000, tires at 5000 + 14000 leave 2000.
	 */
	@Test
	public void dashboardShowsLastRecordsAndRefreshesAfterSave() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 1591, T1, 10000, typed("5W30", "repFreqDis_key", 9000, "isFilterReplaced", 0));
		TestSupport.addRecord(car, 1592, T1, 12000, typed("Bosch", "repFreqDis_key", 20000, "isOilChecked", 1));
		// A mileage of -1 does not lower the maximum, which still comes from the 17000 record
		// dated T3.
		TestSupport.addRecord(car, 1593, T2, -1, typed(null, "isFilterChecked", 1, "isGasFilled", 0));
		TestSupport.addRecord(car, 7015, T2, 15000, typed(null, "isOilChecked", 1, "-", 0));
		TestSupport.addRecord(car, 1595, T1, 5000, typed("Winter", "repFreqDis_key", 14000, "-", 0));
		TestSupport.addRecord(car, 1594, T1, 9000, typed("Varta", "repFreqInterval_key", 24, "-", 0));
		Bundle part = typed("Wiper", "-", 0, "-", 0);
		part.putString("cost_key", "25");
		TestSupport.addRecord(car, 1596, T2, 16000, part);
		TestSupport.addRecord(car, 28014, T3, 17000, new Bundle());

		MainAct main = startMain();
		assertEquals("Blue", text(main, R.id.carHead_tvCarName));
		// Mileages on the dashboard are padded to six digits, so 17000 shows as 017000.
		assertEquals("017000", text(main, R.id.curD_tv3MaxMileage));
		assertEquals(DateEditAct.formatDate(T3), text(main, R.id.curD_tv21Date));
		assertEquals("5W30", text(main, R.id.eoilD_tv6Type));
		assertEquals("010000", text(main, R.id.eoilD_tv3RepMileage));
		assertEquals("019000", text(main, R.id.eoilD_tv9NextMileage));
		assertEquals("2000", text(main, R.id.eoilD_tv22ReminDist));
		assertEquals(78, ((ProgressBar) main.findViewById(R.id.eoilD_pb11Progress)).getProgress());
		assertEquals(color(R.color.black), textColor(main, R.id.eoilD_tv22ReminDist));
		assertEquals(R.drawable.boxes_1checked,
				shadowOf(((ImageView) main.findViewById(R.id.eoilD_iv13ChkBox)).getDrawable()).getCreatedFromResId());
		assertEquals("15000", text(main, R.id.brakeD_tv22ReminDist));
		assertEquals(DateEditAct.formatDate(T1), text(main, R.id.brakeD_tv17ilDate));
		assertEquals(DateEditAct.formatDate(T2), text(main, R.id.acD_tvCheckDate));
		// This record has isGasFilled 0, so the gas-fill field shows the no-date text instead of a
		// date.
		assertEquals(main.getString(R.string.error_no_date), text(main, R.id.acD_tvGaFill));
		assertEquals("015000", text(main, R.id.gbD_tv3Mileage));
		assertEquals(DateEditAct.formatDate(T2), text(main, R.id.gbD_tv17OilCheckDate));
		assertEquals("2000", text(main, R.id.tireD_tv22ReminDist));
		assertEquals("24", text(main, R.id.btrD_tv8RepInterv));
		// The next date is the record date T1 plus the interval 24 times 2620800.
		assertEquals(DateEditAct.formatDate(T1 + 24 * 2620800), text(main, R.id.btrD_tv10NextDate));
		assertEquals("Wiper", text(main, R.id.partD_tv6Type));
		assertEquals("25", text(main, R.id.partD_tv23Cost));

		// A new current mileage of 18500 leaves 500 to the oil change and the tires: both turn red.
		CurrentEditAct current = open(main, button(main, 0, R.id.button_add), CurrentEditAct.class);
		pick(current, R.id.currC_tvChMi, MileageEditAct.class, "transKm_key", 18500);
		save(current);
		backToMain();
		assertEquals("018500", text(main, R.id.curD_tv3MaxMileage));
		assertEquals("500", text(main, R.id.eoilD_tv22ReminDist));
		// 8500 of 9000 used is 94.4 %, asserted as 95; brakes fall from 15000 to 13500 and stay
		// black.
		assertEquals(95, ((ProgressBar) main.findViewById(R.id.eoilD_pb11Progress)).getProgress());
		assertEquals(color(R.color.red), textColor(main, R.id.eoilD_tv22ReminDist));
		assertEquals(color(R.color.red), textColor(main, R.id.tireD_tv22ReminDist));
		// Header colours follow the rows: group 1 (oil) and group 5 (tires) turn red, while group
		// 2 (brakes) stays black.
		assertEquals(color(R.color.red), headerColor(main, 1));
		assertEquals(color(R.color.red), headerColor(main, 5));
		assertEquals(color(R.color.black), headerColor(main, 2));
		assertEquals("13500", text(main, R.id.brakeD_tv22ReminDist));
	}

	/**
	 * A new current-mileage record starts with today's date and the car's highest mileage. Its
	 * note button is enabled only once the record exists; editing updates that same row, and
	 * deleting it restores the earlier maximum.
	 */
	@Test
	public void currentMileageEditorAddsEditsAndDeletes() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, T1, 12000, new Bundle());
		MainAct main = startMain();

		CurrentEditAct editor = open(main, button(main, 0, R.id.button_add), CurrentEditAct.class);
		assertEquals(today(), text(editor, R.id.currC_tvDate));
		assertEquals("012000", text(editor, R.id.currC_tvChMi));
		assertEquals("km", text(editor, R.id.currX_tvChMiUnit));
		assertFalse(editor.findViewById(R.id.edTrans_bNote).isEnabled());
		pick(editor, R.id.currC_tvChMi, MileageEditAct.class, "transKm_key", 13000);
		save(editor);
		assertEquals(main.getString(R.string.message_saved), ShadowToast.getTextOfLatestToast());
		// Index 3 of a transaction row holds the mileage as the same padded string the dashboard
		// shows.
		int id = db().getLastTransactionId(car, 28014);
		assertEquals("013000", db().getTransactionDetails(id, false)[3]);
		backToMain();
		assertEquals("013000", text(main, R.id.curD_tv3MaxMileage));

		editor = open(main, button(main, 0, R.id.button_edit), CurrentEditAct.class);
		// No edit-warning dialog appears here, because the newest record is of the same kind as
		// the editor.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("013000", text(editor, R.id.currC_tvChMi));
		assertTrue(editor.findViewById(R.id.edTrans_bNote).isEnabled());
		pick(editor, R.id.currC_tvChMi, MileageEditAct.class, "transKm_key", 13500);
		save(editor);
		assertEquals("013500", db().getTransactionDetails(id, false)[3]);
		backToMain();

		editor = open(main, button(main, 0, R.id.button_edit), CurrentEditAct.class);
		editor.findViewById(R.id.edTrans_bDel).performClick();
		confirm(R.string.title_confirmation_delete);
		assertEquals(main.getString(R.string.message_trans_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(12000, db().getMaxTransKm(car));
		backToMain();
		assertEquals("012000", text(main, R.id.curD_tv3MaxMileage));
	}

	/**
	 * Reading the row assertions, row[6] holds the type, row[7] the change frequency, row[3] the
	 * mileage and row[12] the filter flag. A new oil record takes its mileage and frequency from
	 * the last oil record but leaves the type empty and the filter flag at 0, even though the
	 * earlier record had 1.
	 */
	@Test
	public void engineOilEditorAddsEditsAndDeletes() {
		int car = TestSupport.addCar("Blue");
		int first = TestSupport.addRecord(car, 1591, T1, 10000, typed("5W30", "repFreqDis_key", 9000, "isFilterReplaced", 1));
		MainAct main = startMain();

		EOilEditAct editor = open(main, button(main, 1, R.id.button_add), EOilEditAct.class);
		assertEquals(today(), text(editor, R.id.ed_tvDate));
		assertEquals("010000", text(editor, R.id.ed_tvChangeMileage));
		assertEquals("9000", text(editor, R.id.ed_etChFreq));
		assertEquals("", text(editor, R.id.ed_etType));
		enter(editor, R.id.ed_etType, "5W40");
		save(editor);
		int id = db().getLastTransactionId(car, 1591);
		String[] row = db().getTransactionDetails(id, false);
		assertEquals("5W40 9000 010000 0", row[6] + " " + row[7] + " " + row[3] + " " + row[12]);
		backToMain();
		assertEquals("5W40", text(main, R.id.eoilD_tv6Type));

		editor = open(main, button(main, 1, R.id.button_edit), EOilEditAct.class);
		assertEquals("5W40", text(editor, R.id.ed_etType));
		assertEquals("9000", text(editor, R.id.ed_etChFreq));
		enter(editor, R.id.ed_etChFreq, "10000");
		editor.findViewById(R.id.eOilFilter_rbYes).performClick();
		pick(editor, R.id.ed_tvChangeMileage, MileageEditAct.class, "transKm_key", 12000);
		save(editor);
		row = db().getTransactionDetails(id, false);
		assertEquals("10000 1 012000", row[7] + " " + row[12] + " " + row[3]);
		backToMain();

		// A new record opened after that edit is still checked against the edited one.
		editor = open(main, button(main, 1, R.id.button_add), EOilEditAct.class);
		assertEquals("012000", text(editor, R.id.ed_tvChangeMileage));
		enter(editor, R.id.ed_etType, "5W40");
		pick(editor, R.id.ed_tvChangeMileage, MileageEditAct.class, "transKm_key", 11000);
		save(editor);
		// Saving 11000 after the edited record's 12000 is refused, so the editor stays open and no
		// third row is written.
		assertFalse(editor.isFinishing());
		assertEquals(2, db().countTransactions(car));
		backToMain();

		editor = open(main, button(main, 1, R.id.button_edit), EOilEditAct.class);
		editor.findViewById(R.id.edTrans_bDel).performClick();
		confirm(R.string.title_confirmation_delete);
		assertEquals(first, db().getLastTransactionId(car, 1591));
		// Exactly one engine-oil row is left, the seeded one, which the dashboard shows again.
		assertEquals(0, db().countRows("eoil_table") - 1);
		backToMain();
		assertEquals("5W30", text(main, R.id.eoilD_tv6Type));
	}

	/**
	 * With no earlier brake record, the new editor takes its mileage from the current-mileage
	 * record (030000) and leaves the frequency empty. row[16] holds the brake-oil flag and row[21]
	 * the date text; the next mileage is 30000 + 40000 = 70000.
	 */
	@Test
	public void brakeEditorAddsEditsAndDeletes() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, T1, 30000, new Bundle());
		MainAct main = startMain();

		BrakeEditAct editor = open(main, button(main, 2, R.id.button_add), BrakeEditAct.class);
		assertEquals("030000", text(editor, R.id.ed_tvChangeMileage));
		assertEquals("", text(editor, R.id.ed_etChFreq));
		assertTrue(checked(editor, R.id.brakeOil_rbNo));
		enter(editor, R.id.ed_etType, "Bosch");
		enter(editor, R.id.ed_etChFreq, "40000");
		editor.findViewById(R.id.brakeOil_rbYes).performClick();
		save(editor);
		int id = db().getLastTransactionId(car, 1592);
		String[] row = db().getTransactionDetails(id, false);
		assertEquals("Bosch 40000 1", row[6] + " " + row[7] + " " + row[16]);
		assertEquals(today(), row[21]);
		backToMain();
		assertEquals("070000", text(main, R.id.brakeD_tv9NextMileage));

		editor = open(main, button(main, 2, R.id.button_edit), BrakeEditAct.class);
		assertEquals("Bosch", text(editor, R.id.ed_etType));
		assertTrue(checked(editor, R.id.brakeOil_rbYes));
		pick(editor, R.id.ed_tvChangeMileage, MileageEditAct.class, "transKm_key", 31000);
		enter(editor, R.id.ed_etType, "ATE");
		save(editor);
		row = db().getTransactionDetails(id, false);
		assertEquals("ATE 031000", row[6] + " " + row[3]);
		backToMain();

		editor = open(main, button(main, 2, R.id.button_add), BrakeEditAct.class);
		enter(editor, R.id.ed_etType, "ATE");
		enter(editor, R.id.ed_etChFreq, "40000");
		pick(editor, R.id.ed_tvChangeMileage, MileageEditAct.class, "transKm_key", 30500);
		save(editor);
		// 30500 is below the edited brake record's 31000, so the save is refused.
		assertFalse(editor.isFinishing());
		assertEquals(2, db().countTransactions(car));
		backToMain();

		editor = open(main, button(main, 2, R.id.button_edit), BrakeEditAct.class);
		editor.findViewById(R.id.edTrans_bDel).performClick();
		confirm(R.string.title_confirmation_delete);
		// After the only brake record is deleted, the lookup returns 0 and the dashboard's edit
		// button for the group is disabled.
		assertEquals(0, db().getLastTransactionId(car, 1592));
		assertEquals(0, db().countRows("brakes_table"));
		backToMain();
		assertFalse(button(main, 2, R.id.button_edit).isEnabled());
	}

	/**
	 * The air-conditioning editor stores the filter-check flag in row[14], the gas-fill flag in
	 * row[18] and the date in row[2] as Unix seconds; the dashboard shows the record's date for
	 * the gas fill only once that flag is set.
	 */
	@Test
	public void acEditorAddsEditsAndDeletes() {
		int car = TestSupport.addCar("Blue");
		MainAct main = startMain();

		AcEditAct editor = open(main, button(main, 3, R.id.button_add), AcEditAct.class);
		assertEquals(today(), text(editor, R.id.acE_tvDate));
		assertTrue(checked(editor, R.id.FilterCheck_rbNo));
		assertTrue(checked(editor, R.id.GasFill_rbNo));
		editor.findViewById(R.id.FilterCheck_rbYes).performClick();
		save(editor);
		int id = db().getLastTransactionId(car, 1593);
		String[] row = db().getTransactionDetails(id, false);
		assertEquals("1 0", row[14] + " " + row[18]);
		backToMain();
		assertEquals(today(), text(main, R.id.acD_tvCheckDate));
		assertEquals(main.getString(R.string.error_no_date), text(main, R.id.acD_tvGaFill));

		editor = open(main, button(main, 3, R.id.button_edit), AcEditAct.class);
		assertTrue(checked(editor, R.id.FilterCheck_rbYes));
		pick(editor, R.id.acE_tvDate, DateEditAct.class, "unixTime_key", T2);
		editor.findViewById(R.id.GasFill_rbYes).performClick();
		save(editor);
		row = db().getTransactionDetails(id, false);
		assertEquals("1", row[18]);
		assertEquals(String.valueOf(T2), row[2]);
		backToMain();
		assertEquals(DateEditAct.formatDate(T2), text(main, R.id.acD_tvGaFill));

		editor = open(main, button(main, 3, R.id.button_edit), AcEditAct.class);
		editor.findViewById(R.id.edTrans_bDel).performClick();
		confirm(R.string.title_confirmation_delete);
		assertEquals(0, db().getLastTransactionId(car, 1593));
	}

	/**
	 * For each of the four editors, back with no change finishes at once. After a change it asks
	 * first: the negative button keeps the editor open and the positive one discards. Nothing is
	 * saved, so only the seeded record remains.
	 */
	@Test
	public void leavingWithChangesAsksToDiscard() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, T1, 1000, new Bundle());
		MainAct main = startMain();
		int[] groups = { 0, 1, 2, 3 };
		Class<?>[] editors = { CurrentEditAct.class, EOilEditAct.class, BrakeEditAct.class, AcEditAct.class };
		for (int i = 0; i < groups.length; i++) {
			// Unchanged: back just closes.
			Activity editor = open(main, button(main, groups[i], R.id.button_add), editors[i]);
			editor.onBackPressed();
			assertTrue(editor.isFinishing());
			backToMain();
			// Cleared so that the next dialogTitle call cannot pick up a dialog left over from
			// this pass.
			ShadowAlertDialog.reset();

			editor = open(main, button(main, groups[i], R.id.button_add), editors[i]);
			// Each editor is changed through a field it actually has: group 0 through its mileage
			// picker, group 3 through a radio button, and the others through the type text.
			if (i == 0)
				pick(editor, R.id.currC_tvChMi, MileageEditAct.class, "transKm_key", 2000);
			else if (i == 3)
				editor.findViewById(R.id.GasFill_rbYes).performClick();
			else
				enter(editor, R.id.ed_etType, "x");
			editor.onBackPressed();
			assertEquals(main.getString(R.string.title_discard_changes), dialogTitle());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestSupport.idle();
			assertFalse(editor.isFinishing());
			editor.onBackPressed();
			confirm(R.string.title_discard_changes);
			assertTrue(editor.isFinishing());
			backToMain();
		}
		assertEquals(1, db().countTransactions(car));
	}

	@Test
	public void helpButtonsShowTheirDialogs() {
		TestSupport.addCar("Blue");
		MainAct main = startMain();
		// Each case holds a dashboard group, the editor it opens, and pairs of help-button id and
		// expected dialog title; the neutral button closes each dialog before the next click.
		Object[][] cases = {
				{ 0, CurrentEditAct.class, new int[] { R.id.currC_ibMileHelp, R.string.title_rep_mileage } },
				{ 1, EOilEditAct.class, new int[] { R.id.ed_ibMileHelp, R.string.title_rep_mileage,
						R.id.ed_ibChFreqHelp, R.string.title_rep_freq, R.id.ed_ibFilterHelp, R.string.title_filter_change } },
				{ 2, BrakeEditAct.class, new int[] { R.id.ed_ibMileHelp, R.string.title_rep_mileage,
						R.id.ed_ibChFreqHelp, R.string.title_rep_freq, R.id.ed_ibBrKOilHelp, R.string.title_oil_change } },
				{ 3, AcEditAct.class, new int[] { R.id.acE_ibFilterCheck, R.string.title_filter_change,
						R.id.acE_ibGasFill, R.string.title_last_gas_fill } } };
		for (Object[] c : cases) {
			Activity editor = open(main, button(main, (Integer) c[0], R.id.button_add), (Class<?>) c[1]);
			int[] pairs = (int[]) c[2];
			for (int i = 0; i < pairs.length; i += 2) {
				editor.findViewById(pairs[i]).performClick();
				assertEquals(main.getString(pairs[i + 1]), dialogTitle());
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			}
			editor.onBackPressed();
			backToMain();
		}
	}

	@Test
	public void inconsistentMileageIsRefused() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, T1, 10000, new Bundle());
		// The two records bracket the T2 date used below: any mileage picked for T2 must lie
		// between 10000 and 20000.
		int later = TestSupport.addRecord(car, 28014, T3, 20000, new Bundle());
		MainAct main = startMain();
		int[] groups = { 0, 1, 2 };
		Class<?>[] editors = { CurrentEditAct.class, EOilEditAct.class, BrakeEditAct.class };
		int[] mileViews = { R.id.currC_tvChMi, R.id.ed_tvChangeMileage, R.id.ed_tvChangeMileage };
		int[] dateViews = { R.id.currC_tvDate, R.id.ed_tvDate, R.id.ed_tvDate };
		for (int i = 0; i < groups.length; i++) {
			Activity editor = open(main, button(main, groups[i], R.id.button_add), editors[i]);
			if (i > 0) {
				enter(editor, R.id.ed_etType, "t");
				enter(editor, R.id.ed_etChFreq, "5000");
			}
			// Dated between the two records: above the later one's mileage, then below the earlier one's.
			pick(editor, dateViews[i], DateEditAct.class, "unixTime_key", T2);
			for (int km : new int[] { 20001, 9999 }) {
				// Reset before each attempt so the assertion sees the dialog from this save, not
				// the one from the previous attempt.
				ShadowAlertDialog.reset();
				pick(editor, mileViews[i], MileageEditAct.class, "transKm_key", km);
				save(editor);
				assertEquals(main.getString(R.string.title_incosisMi_error), dialogTitle());
				assertFalse(editor.isFinishing());
			}
			pick(editor, mileViews[i], MileageEditAct.class, "transKm_key", 15000);
			save(editor);
			assertTrue(editor.isFinishing());
			backToMain();
		}
		// Two seeded records plus one accepted save from each of the three editors.
		assertEquals(5, db().countTransactions(car));

		// An edited record is checked against the others, not against its own old mileage.
		ShadowAlertDialog.reset();
		// The edit button opens the newest current-mileage record, the one at T3 with 20000. 16000
		// lies above every T2 record's 15000, so it is accepted although it is below that record's
		// old value.
		CurrentEditAct editor = open(main, button(main, 0, R.id.button_edit), CurrentEditAct.class);
		pick(editor, R.id.currC_tvChMi, MileageEditAct.class, "transKm_key", 16000);
		save(editor);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("016000", db().getTransactionDetails(later, false)[3]);
	}

	@Test
	public void emptyAndNonNumericFieldsShowErrors() {
		int car = TestSupport.addCar("Blue");
		MainAct main = startMain();
		for (int group : new int[] { 1, 2 }) {
			Activity editor = open(main, button(main, group, R.id.button_add), group == 1 ? EOilEditAct.class : BrakeEditAct.class);
			TextView type = editor.findViewById(R.id.ed_etType), freq = editor.findViewById(R.id.ed_etChFreq);
			freq.setText("");
			save(editor);
			assertEquals(error(R.string.title_name_type, R.string.error_empty), type.getError().toString());
			assertEquals(error(R.string.title_rep_freq, R.string.error_empty), freq.getError().toString());
			type.setText("Castrol");
			freq.setText("abc");
			save(editor);
			assertNull(type.getError());
			assertEquals(error(R.string.title_rep_freq, R.string.error_only_numbers), freq.getError().toString());
			assertFalse(editor.isFinishing());
			freq.setText("7000");
			save(editor);
			assertNull(freq.getError());
			assertTrue(editor.isFinishing());
			backToMain();
		}
		assertEquals(2, db().countTransactions(car));
	}

	/**
	 * The newest record (T2) is an oil change, so the current-mileage edit button first warns.
	 * Declining starts nothing; confirming opens the oil editor on that oil record with isNew
	 * false. The maximum mileage shown comes from the oil record, 11000.
	 */
	@Test
	public void currentEditWarnsWhenLastRecordIsOfAnotherKind() {
		int car = TestSupport.addCar("Blue");
		TestSupport.addRecord(car, 28014, T1, 10000, new Bundle());
		int oil = TestSupport.addRecord(car, 1591, T2, 11000, typed("5W30", "repFreqDis_key", 9000, "isFilterReplaced", 0));
		MainAct main = startMain();
		assertEquals("011000", text(main, R.id.curD_tv3MaxMileage));
		assertFalse(button(main, 0, R.id.button_note).isEnabled());

		button(main, 0, R.id.button_edit).performClick();
		TestSupport.idle();
		assertEquals(main.getString(R.string.title_edit_warning), dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		button(main, 0, R.id.button_edit).performClick();
		TestSupport.idle();
		confirm(R.string.title_edit_warning);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EOilEditAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(oil, intent.getIntExtra("_id", 0));
		assertFalse(intent.getBooleanExtra("isNew", true));
		EOilEditAct editor = Robolectric.buildActivity(EOilEditAct.class, intent).setup().get();
		assertEquals("5W30", text(editor, R.id.ed_etType));
		assertEquals("011000", text(editor, R.id.ed_tvChangeMileage));
	}

	/**
	 * getTransactionDetails with true adds derived columns: row[22] is the distance left and
	 * row[11] the used percentage. Oil at 10000 + 9000 is due at 19000, so 19500 leaves -500 and
	 * 100 %. Tires due at 50000 leave 30500, and 9500 of 40000 used (23.75 %) is asserted as 24.
	 */
	@Test
	public void percentUsedAndRemainingDistance() {
		// Used share of the period: 8000 of 9000 left is 12 % used; a passed due mark or no period is 100.
		assertEquals(12, CarDatabase.percentRemaining(9000, 10000, 18000));
		assertEquals(100, CarDatabase.percentRemaining(9000, 18000, 18000));
		assertEquals(100, CarDatabase.percentRemaining(9000, 19000, 18000));
		assertEquals(100, CarDatabase.percentRemaining(0, 10000, 18000));
		assertEquals(0, CarDatabase.percentRemaining(9000, 0, 18000));

		int car = TestSupport.addCar("Blue");
		int oil = TestSupport.addRecord(car, 1591, T1, 10000, typed("5W30", "repFreqDis_key", 9000, "isFilterReplaced", 0));
		int tires = TestSupport.addRecord(car, 1595, T1, 10000, typed("All", "repFreqDis_key", 40000, "-", 0));
		TestSupport.addRecord(car, 28014, T2, 19500, new Bundle());
		String[] row = db().getTransactionDetails(oil, true);
		assertEquals("-500", row[22]);
		assertEquals("100", row[11]);
		row = db().getTransactionDetails(tires, true);
		assertEquals("30500", row[22]);
		assertEquals("24", row[11]);
		// Flags are indexed by dashboard group: oil (1) is overdue, tires (5) are not.
		boolean[] flags = db().getCriticalFlags(car);
		assertTrue(flags[1]);
		assertFalse(flags[5]);
	}

	private static CarDatabase db() {
		return App.getInstance().getDbSession();
	}

	/**
	 * Builds the extras for a seeded record: the type only when not null, and two int fields;
	 * tests pass the key "-" where the second field does not matter.
	 */
	private static Bundle typed(String type, String key1, int v1, String key2, int v2) {
		Bundle b = new Bundle();
		if (type != null)
			b.putString("type_key", type);
		b.putInt(key1, v1);
		b.putInt(key2, v2);
		return b;
	}

	/**
	 * Every group is expanded so that each group's button row exists as a view before any test
	 * looks for it.
	 */
	private MainAct startMain() {
		mainCtl = Robolectric.buildActivity(MainAct.class).setup();
		settle();
		ExpandableListView list = mainCtl.get().findViewById(R.id.dash_elvLastTrans);
		for (int g = 0; g < App.transactionTypeIds.length; g++)
			list.expandGroup(g);
		TestSupport.idle();
		return mainCtl.get();
	}

	private void backToMain() {
		// Restarting and resuming the existing dashboard makes it reload its sections from the
		// database, as after returning from an editor.
		mainCtl.restart().resume();
		settle();
	}

	/** Idles until the dashboard's section tasks (started on background threads) have delivered. */
	private void settle() {
		ExpandableListView list = mainCtl.get().findViewById(R.id.dash_elvLastTrans);
		CarTransAdapter adapter = (CarTransAdapter) list.getExpandableListAdapter();
		boolean busy = true;
		// Gives up after 200 idle rounds rather than looping forever if a section never finishes;
		// the final idle drains anything posted by the last delivery.
		for (int i = 0; i < 200 && busy; i++) {
			TestSupport.idle();
			busy = adapter.refreshing || !adapter.dataLoaded;
			for (boolean loading : adapter.sectionLoading)
				busy |= loading;
		}
		TestSupport.idle();
	}

	/**
	 * Converts a packed group or child position to a flat position, then to an index among the
	 * views currently laid out. It finds only rows that are on screen, which the tall h3000dp
	 * qualifier on the class makes room for.
	 */
	private static View row(MainAct main, long packed) {
		ExpandableListView list = main.findViewById(R.id.dash_elvLastTrans);
		return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
	}

	/**
	 * Child 1 of a group is the row holding that group's add, edit and note buttons.
	 */
	private static View button(MainAct main, int group, int id) {
		return row(main, ExpandableListView.getPackedPositionForChild(group, 1)).findViewById(id);
	}

	private static int headerColor(MainAct main, int group) {
		return ((TextView) row(main, ExpandableListView.getPackedPositionForGroup(group)).findViewById(R.id.expH_tvTransName))
				.getCurrentTextColor();
	}

	/**
	 * Builds the field error text as the field title, a space and the problem text, the form the
	 * editors set on the views.
	 */
	private static String error(int field, int problem) {
		return App.getInstance().getString(field) + " " + App.getInstance().getString(problem);
	}

	private static int color(int id) {
		return App.getInstance().getResources().getColor(id);
	}

	private static boolean checked(Activity activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	private static void enter(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static void save(Activity editor) {
		editor.findViewById(R.id.edTrans_bSave).performClick();
	}

	private static String today() {
		return DateEditAct.formatDate(DateEditAct.currentUnixTime());
	}

	private static int textColor(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a dashboard button and starts the editor from the intent it sent. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(MainAct main, View button, Class<?> type) {
		// The click only records the intent, so the editor is built by hand from that intent,
		// after the dashboard is paused and stopped as it would be when the editor covers it.
		button.performClick();
		TestSupport.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		mainCtl.pause().stop();
		T editor = (T) Robolectric.buildActivity((Class<T>) type, intent).setup().get();
		TestSupport.idle();
		return editor;
	}

	/** Clicks the view that opens a picker and hands the picked value back as the picker does. */
	private static void pick(Activity editor, int viewId, Class<?> picker, String key, int value) {
		editor.findViewById(viewId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		// The result goes back under the request the click actually started, with the value under
		// the key the picker returns, so the editor handles it in onActivityResult as for a real
		// pick.
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
		TestSupport.idle();
	}

	/**
	 * Fails unless the latest dialog is still showing, so a dialog already dismissed cannot
	 * satisfy a title check.
	 */
	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * Checks that the dialog on screen is the one expected before confirming it, then idles so the
	 * action it triggers completes.
	 */
	private static void confirm(int titleId) {
		assertEquals(App.getInstance().getString(titleId), dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}
}
