/*
 * Drives the timeline screen end to end under Robolectric: each test stores cars and records
 * through CarDatabase, opens MainAct, expands its last group to start TimeLineAct, then checks the
 * rows, the car header and the child screens. Child screens are started for a result and built
 * from the captured intent while the timeline is paused and stopped. Their result is then fed back
 * by hand before the timeline restarts and settles. Background loads finish only after repeated
 * idling of the main looper, so steps that reload data are followed by settle or TestSupport.idle.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mojauto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric supplies the Android framework, the main looper and the shadows used to read started
 * intents, results, dialogs and drawable resource ids.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {

	/** Stores a car with manufacturer 2 and colour 3 without selecting it. */
	private static int addOtherCar(String name) {
		// Unlike TestSupport.addCar, this uses manufacturer 2, colour 3 and mileage unit 1, so
		// this car's rows can be told apart by logo, colour label and the mi unit; the selected
		// car id is left as it is.
		Bundle car = new Bundle();
		car.putString("carName_key", name);
		car.putInt("manufact_id", 2);
		car.putInt("color_id", 3);
		car.putInt("mileageUnit_key", 1);
		car.putInt("manufactYear_key", 2019);
		CarDatabase db = App.getInstance().getDbHelper().openWritable();
		int id = db.insertVehicle(car);
		db.close();
		return id;
	}

	/** Starts MainAct and lets its header task deliver. */
	private static ActivityController<MainAct> startMain() {
		// setup runs create, start and resume; the loop always idles once (i == 0), then keeps
		// going while loadTask is still set, for at most 100 rounds of TestSupport.idle.
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
		for (int i = 0; i < 100 && (i == 0 || main.get().loadTask != null); i++)
			TestSupport.idle();
		return main;
	}

	/** Expands the main screen's last group and builds the timeline from the intent it started. */
	private static ActivityController<TimeLineAct> openTimeline(ActivityController<MainAct> main) {
		ExpandableListView groups = main.get().findViewById(R.id.dash_elvLastTrans);
		// The group at index transactionTypeIds.length is the one that opens the timeline; a view
		// for it is built through the adapter so performItemClick has a view to pass.
		int last = App.transactionTypeIds.length;
		View group = groups.getExpandableListAdapter().getGroupView(last, false, null, groups);
		// performItemClick takes a position in the flattened list, not a group index, so the flat
		// position is derived from the packed group position.
		groups.performItemClick(group, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(last)), last);
		// Robolectric only records the start; the captured intent is checked and then used to
		// build the real activity, so its extras reach TimeLineAct.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TimeLineAct.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping MainAct mirrors it going to the background, which lets
		// main.restart().resume() in a test bring it back later.
		main.pause().stop();
		ActivityController<TimeLineAct> ctl = Robolectric.buildActivity(TimeLineAct.class, next).setup();
		settle(ctl.get());
		return ctl;
	}

	private static ActivityController<TimeLineAct> openFromMain() {
		return openTimeline(startMain());
	}

	/** Builds the activity the timeline started for a result; the timeline goes to the background. */
	private static <T extends Activity> T child(ActivityController<TimeLineAct> tl, Class<T> type, ShadowActivity.IntentForResult[] out) {
		// The request is returned through out[0] because back needs the same intent to hand the
		// result to the timeline.
		out[0] = shadowOf(tl.get()).getNextStartedActivityForResult();
		assertEquals(type.getName(), out[0].intent.getComponent().getClassName());
		// The timeline is paused and stopped before the child is set up, the lifecycle order a
		// real start gives.
		tl.pause().stop();
		T act = Robolectric.buildActivity(type, out[0].intent).setup().get();
		TestSupport.idle();
		return act;
	}

	/** The child has finished: its result goes back to the timeline, which comes to the front again. */
	private static void back(ActivityController<TimeLineAct> tl, ShadowActivity.IntentForResult req, Activity child) {
		// Fails the test if the child did not call finish, for example if its Set row or save step
		// did not complete.
		assertTrue(child.isFinishing());
		ShadowActivity sc = shadowOf(child);
		// receiveResult passes the child's result code and intent into the timeline's
		// onActivityResult, in place of the system returning the result.
		shadowOf(tl.get()).receiveResult(req.intent, sc.getResultCode(), sc.getResultIntent());
		// Restarting and resuming lets the timeline reload; settle then waits for the new cursor
		// to reach the list.
		tl.restart().resume();
		settle(tl.get());
	}

	/** Idles until the timeline's list and header tasks have delivered. */
	private static void settle(TimeLineAct tl) {
		// Tries up to 100 rounds and returns once the adapter is set, the fetch progress view is
		// GONE and loadingView is not VISIBLE; if that never happens it returns anyway and the
		// test's later assertions fail.
		for (int i = 0; i < 100; i++) {
			TestSupport.idle();
			if (list(tl).getAdapter() != null && tl.findViewById(R.id.llFetechProgess).getVisibility() == View.GONE
					&& tl.loadingView.getVisibility() != View.VISIBLE)
				return;
		}
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.tLine_lvTimeLine);
	}

	private static View row(Activity a, int i) {
		ListView l = list(a);
		// getView is given no recycled view, so each call inflates and binds a fresh row that is
		// not attached to the list.
		return l.getAdapter().getView(i, null, l);
	}

	private static void tapRow(ListView l, int i) {
		// Passes the adapter's own item id so the click listener sees the same id a real tap
		// would.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int image(View parent, int id) {
		// The shadow records which drawable resource the image was loaded from, so icons are
		// compared by resource id instead of by pixels.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int codeAt(Activity a, int i) {
		// The adapter item is a Cursor positioned at row i, and its code is read at once.
		Cursor c = (Cursor) list(a).getAdapter().getItem(i);
		return c.getInt(c.getColumnIndex("trans_code_key"));
	}

	private static int rgb(int colorId) {
		Cursor c = App.getInstance().getDbSession().queryTable("colors_table", true);
		// Relies on colour ids starting at 1 and following the table's row order, so colour id 3
		// is read from position 2.
		c.moveToPosition(colorId - 1);
		int v = c.getInt(c.getColumnIndex("rgbInt_key"));
		c.close();
		return v;
	}

	// ---- jobs ----

	@Test
	public void expandingLastGroupShowsSelectedCarRecordsNewestFirst() {
		int car = TestSupport.addCar("Alpha");
		// Three records at increasing times: the newest, 1596 with mileage -1, must come first,
		// then 1591, then 28014.
		TestSupport.addRecord(car, 28014, 1600000000, 1200, new Bundle());
		TestSupport.addRecord(car, 1591, 1610000000, 5300, new Bundle());
		TestSupport.addRecord(car, 1596, 1620000000, -1, new Bundle());
		TimeLineAct tl = openFromMain().get();

		View head = tl.findViewById(R.id.carHead_rl);
		assertEquals("Alpha", text(head, R.id.carHead_tvCarName));
		assertEquals("2015", text(head, R.id.carHead_tvMfctYear));
		assertEquals(R.drawable.logo_audi, image(head, R.id.carHead_ivLogo));
		assertEquals(3, list(tl).getAdapter().getCount());
		assertEquals(3, list(tl).getChildCount());	// rows laid out on the screen, below the header

		View part = row(tl, 0), oil = row(tl, 1), current = row(tl, 2);
		assertEquals("03 / 05 / 2021", text(part, R.id.tl_tvDate));
		// A mileage of -1 shows the dash placeholder with the unit label INVISIBLE, while 5300 is
		// zero-padded to six digits as 005300 with the car's km unit.
		assertEquals(" ------ ", text(part, R.id.tl_tvTransMi));
		assertEquals(View.INVISIBLE, part.findViewById(R.id.tl_tvMiUnit).getVisibility());
		assertEquals(R.drawable.maintance, image(part, R.id.tl_ivTransIcon));
		assertEquals("07 / 01 / 2021", text(oil, R.id.tl_tvDate));
		assertEquals("005300", text(oil, R.id.tl_tvTransMi));
		assertEquals("km", text(oil, R.id.tl_tvMiUnit));
		assertEquals(View.VISIBLE, oil.findViewById(R.id.tl_tvMiUnit).getVisibility());
		assertEquals(R.drawable.eoil_icon, image(oil, R.id.tl_ivTransIcon));
		assertEquals(R.drawable.logo_audi, image(oil, R.id.tl_ivMLogo));
		// The colour label's background must equal the rgb stored for colour 1, the colour
		// TestSupport.addCar gives the car.
		assertEquals(rgb(1), ((ColorDrawable) oil.findViewById(R.id.tl_ivColorLable).getBackground()).getColor());
		assertEquals("13 / 09 / 2020", text(current, R.id.tl_tvDate));
		assertEquals(R.drawable.current_mileage_icon, image(current, R.id.tl_ivTransIcon));
		assertFalse(list(tl).getEmptyView().isShown());
	}

	@Test
	public void carWithoutRecordsShowsEmptyMessage() {
		int car = TestSupport.addCar("Alpha");
		// Only Beta has a record; addOtherCar does not select Beta, so the timeline opens for
		// Alpha and finds nothing.
		TestSupport.addRecord(addOtherCar("Beta"), 1591, 1610000000, 5300, new Bundle());
		App.getInstance().setSelectedCarId(car);
		TimeLineAct tl = openFromMain().get();
		assertEquals(0, list(tl).getAdapter().getCount());
		View empty = list(tl).getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(empty.isShown());
		// The empty view is a ViewGroup whose second child holds the message.
		assertEquals("No records to show", ((TextView) ((android.view.ViewGroup) empty).getChildAt(1)).getText().toString());
	}

	@Test
	public void filterShowsOnlyChosenKinds() {
		int car = TestSupport.addCar("Alpha");
		TestSupport.addRecord(car, 28014, 1600000000, 1200, new Bundle());
		TestSupport.addRecord(car, 1591, 1610000000, 5300, new Bundle());
		// Three kinds at increasing times; once the filter keeps rows 1 and 2, only 1591 and 28014
		// should remain, newest first.
		TestSupport.addRecord(car, 1592, 1615000000, 6000, new Bundle());
		ActivityController<TimeLineAct> tl = openFromMain();
		// The filter button starts FilterAct for a result, which child then builds.
		tl.get().findViewById(R.id.dash_bFilter).performClick();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		FilterAct filter = child(tl, FilterAct.class, req);

		ListView rows = filter.getListView();
		// select/deselect header, one row per kind, Set footer
		assertEquals(App.transactionTypeIds.length + 2, rows.getAdapter().getCount());
		// Row 2 is the second kind row, showing 1591's name and icon, and it starts checked since
		// the timeline opens with all kinds chosen.
		View eoilRow = rows.getAdapter().getView(2, null, rows);
		assertEquals(App.getTransactionName(1591), text(eoilRow, R.id.filter_tvName));
		assertEquals(R.drawable.eoil_icon, image(eoilRow, R.id.filter_ivIcon));
		assertTrue(((CheckBox) eoilRow.findViewById(R.id.filter_cbInclude)).isChecked());

		// The header row's none check clears every kind, which the loop below verifies across rows
		// 1 to transactionTypeIds.length.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.filter_noneCheck).performClick();
		for (int i = 1; i <= App.transactionTypeIds.length; i++)
			assertFalse(((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.filter_cbInclude)).isChecked());
		tapRow(rows, 2);	// engine oil
		tapRow(rows, 3);	// brakes
		tapRow(rows, 3);	// brakes again: off
		tapRow(rows, 1);	// current mileage
		// Net result of the taps: rows 1 and 2 on, row 3 toggled twice and so off.
		assertTrue(((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.filter_cbInclude)).isChecked());
		assertFalse(((CheckBox) rows.getAdapter().getView(3, null, rows).findViewById(R.id.filter_cbInclude)).isChecked());

		// The last adapter row is the Set footer; clicking it finishes FilterAct with the chosen
		// kinds.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		back(tl, req[0], filter);
		// Record 1592 is filtered out, and 1591, stored at the later time, stays ahead of 28014.
		assertEquals(2, list(tl.get()).getAdapter().getCount());
		assertEquals(1591, codeAt(tl.get(), 0));
		assertEquals(28014, codeAt(tl.get(), 1));
	}

	@Test
	public void headerChoosesCarOrAllVehicles() {
		int alpha = TestSupport.addCar("Alpha");
		int beta = addOtherCar("Beta");
		TestSupport.addRecord(alpha, 28014, 1600000000, 1200, new Bundle());
		TestSupport.addRecord(beta, 1591, 1605000000, 800, new Bundle());
		// Beta gets two records, one without mileage, so choosing Beta yields two rows and all
		// vehicles yields three.
		TestSupport.addRecord(beta, 1593, 1612000000, -1, new Bundle());
		ActivityController<TimeLineAct> tl = openFromMain();
		View head = tl.get().findViewById(R.id.carHead_rl);

		head.performClick();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		CarsSelectorAct sel = child(tl, CarsSelectorAct.class, req);
		ListView cars = sel.findViewById(R.id.cursor_lvRowData);
		// Two cars plus the all-vehicles footer, which is row 2.
		assertEquals(3, cars.getAdapter().getCount());
		View footer = cars.getAdapter().getView(2, null, cars);
		assertEquals(App.resources.getString(R.string.button_all_vehicle), text(footer, R.id.carSel_tvFootText));
		tapRow(cars, 1);	// Beta
		back(tl, req[0], sel);
		assertEquals("Beta", text(head, R.id.carHead_tvCarName));
		assertEquals(R.drawable.logo_bmw, image(head, R.id.carHead_ivLogo));
		assertEquals(2, list(tl.get()).getAdapter().getCount());
		// Row 1 is Beta's older record with 800 km; Beta was stored with mileage unit 1, shown as
		// mi.
		assertEquals("mi", text(row(tl.get(), 1), R.id.tl_tvMiUnit));

		head.performClick();
		sel = child(tl, CarsSelectorAct.class, req);
		cars = sel.findViewById(R.id.cursor_lvRowData);
		tapRow(cars, 2);	// all vehicles footer
		back(tl, req[0], sel);
		assertEquals(App.resources.getString(R.string.button_all_vehicle), text(head, R.id.carHead_tvCarName));
		assertEquals(R.drawable.all_icon, image(head, R.id.carHead_ivLogo));
		// In all-vehicles mode the manufacturer text is INVISIBLE and each row carries its own
		// car's logo and colour.
		assertEquals(View.INVISIBLE, head.findViewById(R.id.carHead_tvCarMfct).getVisibility());
		assertEquals(3, list(tl.get()).getAdapter().getCount());
		// Row 0 is Beta's newest record, so it shows manufacturer 2's logo and colour 3; row 2 is
		// Alpha's, with manufacturer 1's logo.
		assertEquals(R.drawable.logo_bmw, image(row(tl.get(), 0), R.id.tl_ivMLogo));
		assertEquals(rgb(3), ((ColorDrawable) row(tl.get(), 0).findViewById(R.id.tl_ivColorLable).getBackground()).getColor());
		assertEquals(R.drawable.logo_audi, image(row(tl.get(), 2), R.id.tl_ivMLogo));
		// selecting in the timeline does not change the main screen's car
		assertEquals(alpha, App.getInstance().getSelectedCarId());
	}

	@Test
	public void rowOpensItsEditorAndSavedChangeShows() {
		int car = TestSupport.addCar("Alpha");
		TestSupport.addRecord(car, 28014, 1600000000, 1200, new Bundle());
		// The appendix bundle is stored with the record's time and mileage, and the editor later
		// reads type_key back.
		Bundle oil = new Bundle();
		oil.putString("type_key", "Synthetic");
		oil.putInt("repFreqDis_key", 9000);
		int oilId = TestSupport.addRecord(car, 1591, 1610000000, 5300, oil);
		ActivityController<TimeLineAct> tl = openFromMain();

		// Row 0 is the 1591 record because its time is later than the 28014 record's.
		tapRow(list(tl.get()), 0);
		Intent open = shadowOf(tl.get()).getNextStartedActivity();
		assertEquals(EOilEditAct.class.getName(), open.getComponent().getClassName());
		// The editor learns which record to load from the _id extra, which must equal the id
		// insertTransaction returned.
		assertEquals(oilId, open.getIntExtra("_id", -1));
		tl.pause().stop();
		EOilEditAct editor = Robolectric.buildActivity(EOilEditAct.class, open).setup().get();
		TestSupport.idle();
		assertEquals("005300", text(editor.getWindow().getDecorView(), R.id.ed_tvChangeMileage));
		assertEquals("Synthetic", text(editor.getWindow().getDecorView(), R.id.ed_etType));

		editor.findViewById(R.id.ed_tvChangeMileage).performClick();
		// Tapping the mileage starts MileageEditAct for a result; instead of running it, the test
		// delivers RESULT_OK with 6100 in transKm_key.
		ShadowActivity.IntentForResult mi = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MileageEditAct.class.getName(), mi.intent.getComponent().getClassName());
		shadowOf(editor).receiveResult(mi.intent, Activity.RESULT_OK, new Intent().putExtra("transKm_key", 6100));
		// Saving writes the new mileage and finishes the editor; the reloaded timeline then shows
		// it as 006100.
		editor.findViewById(R.id.edTrans_bSave).performClick();
		TestSupport.idle();
		assertTrue(editor.isFinishing());
		tl.restart().resume();
		settle(tl.get());
		assertEquals("006100", text(row(tl.get(), 0), R.id.tl_tvTransMi));
	}

	@Test
	public void headerBarOrBackClosesAndMainReopensIt() {
		TestSupport.addRecord(TestSupport.addCar("Alpha"), 28014, 1600000000, 1200, new Bundle());
		ActivityController<MainAct> main = startMain();
		TimeLineAct tl = openTimeline(main).get();
		// Clicking the header bar finishes the timeline, the same outcome onBackPressed gives
		// below.
		tl.findViewById(R.id.tLine_llHeader).performClick();
		assertTrue(tl.isFinishing());
		// back on the main screen the timeline group was collapsed, so expanding it opens it again
		main.restart().resume();
		TestSupport.idle();
		// The reopened timeline reads the data again, so the one stored record comes back.
		tl = openTimeline(main).get();
		assertEquals(1, list(tl).getAdapter().getCount());
		tl.onBackPressed();
		assertTrue(tl.isFinishing());
	}

	// ---- rules ----

	@Test
	public void editorOpenedFromAllVehiclesChecksTheRecordsOwnCar() {
		int alpha = TestSupport.addCar("Alpha");
		int beta = addOtherCar("Beta");
		// Alpha's only record is at 50000 km, far above the 900 given to Beta below, so a check
		// against the wrong car would raise a dialog.
		TestSupport.addRecord(alpha, 28014, 1600000000, 50000, new Bundle());
		Bundle oil = new Bundle();
		oil.putString("type_key", "Mineral");
		oil.putInt("repFreqDis_key", 5000);
		TestSupport.addRecord(beta, 1591, 1605000000, 800, oil);
		ActivityController<TimeLineAct> tl = openFromMain();
		tl.get().findViewById(R.id.carHead_rl).performClick();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		CarsSelectorAct sel = child(tl, CarsSelectorAct.class, req);
		// Row 2 is the all-vehicles footer, so the timeline lists both cars' records.
		tapRow((ListView) sel.findViewById(R.id.cursor_lvRowData), 2);
		back(tl, req[0], sel);

		tapRow(list(tl.get()), 0);	// Beta's oil record
		Intent open = shadowOf(tl.get()).getNextStartedActivity();
		tl.pause().stop();
		EOilEditAct editor = Robolectric.buildActivity(EOilEditAct.class, open).setup().get();
		editor.findViewById(R.id.ed_tvChangeMileage).performClick();
		ShadowActivity.IntentForResult mi = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(mi.intent, Activity.RESULT_OK, new Intent().putExtra("transKm_key", 900));
		editor.findViewById(R.id.edTrans_bSave).performClick();
		TestSupport.idle();
		// Alpha's 50000 km does not bound Beta's records
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(editor.isFinishing());
		tl.restart().resume();
		settle(tl.get());
		assertEquals("000900", text(row(tl.get(), 0), R.id.tl_tvTransMi));
		// Choosing all vehicles and editing Beta's record leaves the app's selected car at Alpha.
		assertEquals(alpha, App.getInstance().getSelectedCarId());
	}

	@Test
	public void queryTransactionsFiltersByCarAndKinds() {
		int alpha = TestSupport.addCar("Alpha");
		int beta = addOtherCar("Beta");
		TestSupport.addRecord(alpha, 28014, 1600000000, 1200, new Bundle());
		TestSupport.addRecord(alpha, 1591, 1600000000, 1300, new Bundle());
		TestSupport.addRecord(beta, 1595, 1605000000, 900, new Bundle());
		CarDatabase db = App.getInstance().getDbSession();
		// Eight flags, one per kind; all true chooses every kind.
		boolean[] all = {true, true, true, true, true, true, true, true};

		// Alpha's two records share a time and Beta's is excluded by car id.
		Cursor c = db.queryTransactions(alpha, all);
		assertEquals(2, c.getCount());
		c.moveToFirst();	// same date: the later record comes first
		assertEquals(1591, c.getInt(c.getColumnIndex("trans_code_key")));
		c.close();
		c = db.queryTransactions(0, null);	// all cars, all kinds
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// Beta's record has the latest time so it is first, and the row carries the car's mileage
		// unit, 1 for Beta.
		assertEquals(beta, c.getInt(c.getColumnIndex("v_id")));
		assertEquals(1, c.getInt(c.getColumnIndex("mileageUnit_key")));
		c.close();
		boolean[] tires = new boolean[8];
		tires[5] = true;	// 1595
		c = db.queryTransactions(0, tires);
		assertEquals(1, c.getCount());
		c.close();
		// Alpha has no record of kind 1595, so car and kind filters together give zero rows.
		c = db.queryTransactions(alpha, tires);
		assertEquals(0, c.getCount());
		c.close();
		assertNull(db.queryTransactions(alpha, new boolean[8]));	// nothing chosen
		// A negative car id also gives null instead of an empty cursor.
		assertNull(db.queryTransactions(-1, all));
	}

	@Test
	public void filterRulesAllNoneAndKeptWhileTimelineLives() {
		int car = TestSupport.addCar("Alpha");
		TestSupport.addRecord(car, 1591, 1610000000, 5300, new Bundle());
		ActivityController<TimeLineAct> tl = openFromMain();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];

		// none selected: empty list with its message
		tl.get().findViewById(R.id.dash_bFilter).performClick();
		FilterAct filter = child(tl, FilterAct.class, req);
		ListView rows = filter.getListView();
		// Choosing none and pressing Set stores an all-false filter.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.filter_noneCheck).performClick();
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		back(tl, req[0], filter);
		assertEquals(0, list(tl.get()).getAdapter().getCount());
		assertEquals(View.VISIBLE, list(tl.get()).getEmptyView().getVisibility());

		// reopened, the filter shows the kept choice; the header row toggles nothing
		tl.get().findViewById(R.id.dash_bFilter).performClick();
		filter = child(tl, FilterAct.class, req);
		rows = filter.getListView();
		assertFalse(((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.filter_cbInclude)).isChecked());
		// Tapping the header row itself changes nothing: TimeLineAct.carFilter stays all false.
		tapRow(rows, 0);
		for (boolean f : TimeLineAct.carFilter)
			assertFalse(f);
		// The all check turns every kind on.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.filter_allCheck).performClick();
		for (int i = 1; i <= App.transactionTypeIds.length; i++)
			assertTrue(((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.filter_cbInclude)).isChecked());
		// Leaving with back instead of Set, the timeline afterwards lists the one record, so the
		// all choice took effect without the Set row.
		filter.onBackPressed();
		back(tl, req[0], filter);
		assertEquals(1, list(tl.get()).getAdapter().getCount());

		// a new timeline starts with every kind chosen
		tl.get().findViewById(R.id.dash_bFilter).performClick();
		filter = child(tl, FilterAct.class, req);
		rows = filter.getListView();
		// This none choice is never confirmed with Set, and the timeline built next still shows
		// the record.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.filter_noneCheck).performClick();
		// openFromMain builds a fresh MainAct and TimeLineAct while the first timeline is still
		// stopped.
		TimeLineAct again = openFromMain().get();
		assertEquals(1, list(again).getAdapter().getCount());
	}
}
