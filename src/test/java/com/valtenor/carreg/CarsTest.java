/*
 * Drives the car screens end to end under Robolectric: each test builds activities, clicks their
 * views and checks both the widgets and the stored rows. The private helpers simulate screen
 * hand-offs. start follows a plain launch, open and follow follow a launch for a result and record
 * the picker's intent and controller in the two maps, back returns a finished picker's result to
 * its caller, and comeBack restarts a stopped caller. settle idles until the AsyncTask pool is
 * empty and runs after every hand-off, so views filled by background loads are ready before
 * assertions read them.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mojauto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/**
	 * Request intent of each picker opened by follow, keyed by the picker activity. back passes it
	 * to receiveResult, and tests read its extras.
	 */
	private final Map<Activity, Intent> requests = new HashMap<>();
	/**
	 * Controller of each picker opened by follow, so back can pause, stop and destroy the picker
	 * once it has finished.
	 */
	private final Map<Activity, ActivityController<?>> pickers = new HashMap<>();

	@Test
	public void addCarFromTheAddCarDialogThroughThePickers() {
		ActivityController<MainAct> mainCtrl = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = mainCtrl.get();
		settle();
		// Startup shows a dialog whose positive button launches the car editor, which start then
		// follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityController<CarInfEditAct> edCtrl = start(mainCtrl, CarInfEditAct.class);
		CarInfEditAct ed = edCtrl.get();
		// The suggested name is the stored car count plus one. With no cars stored it is Car 1.
		assertEquals("Car 1", text(ed, R.id.eteCarName));
		assertEquals(ed.getString(R.string.title_new_car), ed.getTitle().toString());
		assertFalse(ed.findViewById(R.id.edTrans_bNote).isEnabled());

		// Manufacturer: seeded list with logos, the search box narrows it, a row picks it.
		ManufactsPickAct mp = open(edCtrl, R.id.tveManufacturer, ManufactsPickAct.class, 101220137);
		ListView list = mp.findViewById(R.id.cursor_lvRowData);
		// The seeded manufacturers number 20, and the extra item is the list's footer, which is
		// why the counts in this list add 1.
		assertEquals(20 + 1, list.getCount());
		((EditText) mp.findViewById(R.id.cursor_etSearch)).setText("vo");
		// The search filter runs on its own thread, so awaitRows polls. Typing "vo" leaves two
		// matches plus the footer.
		awaitRows(list, 2 + 1);
		// The cursor is kept now so that, after the picker is destroyed, it can be checked for
		// being closed.
		Cursor shown = ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
		// Row 1 is the second match, and its name and logo are checked before it is picked.
		View volvo = row(list, 1);
		assertEquals("Volvo", ((TextView) volvo.findViewById(R.id.rManuf_tvManufactName)).getText().toString());
		assertNotNull(((ImageView) volvo.findViewById(R.id.rManuf_ivManufactLogo)).getDrawable());
		// performItemClick with the row's own id is what a tap does. The picker then finishes with
		// the choice as its result.
		list.performItemClick(volvo, 1, list.getItemIdAtPosition(1));
		// back delivers the result to the editor, which must show the picked name and keep the car
		// name already there.
		back(edCtrl, mp);
		assertTrue(shown.isClosed());
		assertEquals("Volvo", text(ed, R.id.tveManufacturer));
		assertEquals("Car 1", text(ed, R.id.eteCarName));

		// Colour: the seeded colours, a row picks it.
		ColorPickAct cp = open(edCtrl, R.id.tveColor, ColorPickAct.class, 91220138);
		ListView colors = cp.findViewById(R.id.cursor_lvRowData);
		// The colour list counts 12 items in all, with no +1 as the manufacturer list has.
		assertEquals(12, colors.getCount());
		View red = row(colors, 4);
		assertEquals("Red", ((TextView) red.findViewById(R.id.rcolor_tvColorName)).getText().toString());
		// The swatch is read through its ColorDrawable background, so the row must set a plain
		// colour background, here #CC0000 for row 4.
		assertEquals(Color.parseColor("#CC0000"), ((ColorDrawable) red.findViewById(R.id.rcolor_ivColor).getBackground()).getColor());
		colors.performItemClick(red, 4, colors.getItemIdAtPosition(4));
		back(edCtrl, cp);
		assertEquals("Red", text(ed, R.id.tveColor));

		// Spinners, model, advanced fields.
		((EditText) ed.findViewById(R.id.eteCarModel)).setText("V70");
		Spinner years = ed.findViewById(R.id.speManufactYear);
		years.setSelection(5);
		// The year is read from the spinner's own item, so the stored year is checked whatever
		// years the spinner lists.
		int year = (Integer) years.getItemAtPosition(5);
		((Spinner) ed.findViewById(R.id.speMileageUnit)).setSelection(1);
		// The advanced button must make the advanced block visible before its plate and ID fields
		// are filled.
		ed.findViewById(R.id.beAdvanceInfo).performClick();
		assertEquals(View.VISIBLE, ed.findViewById(R.id.etellAdvance).getVisibility());
		((EditText) ed.findViewById(R.id.etePlateCode)).setText("AB-123");
		((EditText) ed.findViewById(R.id.etePlateState)).setText("NSW");
		((EditText) ed.findViewById(R.id.etePlateCountry)).setText("AU");
		((EditText) ed.findViewById(R.id.eteRegNum)).setText("R42");
		((EditText) ed.findViewById(R.id.eteVIN)).setText("VIN9");

		// Registration date through DateEditAct in yearly mode; the insurance date follows it.
		DateEditAct de = open(edCtrl, R.id.tveRegDate, DateEditAct.class, 26114254);
		// The registration date picker is opened in yearly mode, so only a day and a month are
		// entered.
		assertTrue(requests.get(de).getBooleanExtra("isYearlyDate", false));
		((EditText) de.findViewById(R.id.date_etDay)).setText("5");
		((EditText) de.findViewById(R.id.date_etMonth)).setText("3");
		de.findViewById(R.id.dialogB_llSet).performClick();
		back(edCtrl, de);
		// Day 5 and month 3 come back shown as 5/03, with the month padded to two digits.
		assertEquals("5/03", text(ed, R.id.tveRegDate));
		// Ticking same-as-registration copies the registration date into the insurance date.
		ed.findViewById(R.id.cbeSameAsReg).performClick();
		assertEquals("5/03", text(ed, R.id.tveInsuDate));

		ed.findViewById(R.id.edTrans_bSave).performClick();
		// Saving shows the car-info toast and finishes the editor.
		assertEquals(ed.getString(R.string.message_car_info), ShadowToast.getTextOfLatestToast());
		assertTrue(ed.isFinishing());
		// The saved car becomes the selected car, so its id is read from App and its row fetched
		// as a Bundle.
		int id = App.getInstance().getSelectedCarId();
		Bundle car = App.getInstance().getDbSession().getVehicleBundle(id);
		assertEquals(id, car.getInt("_id"));	// the car's own id, not its colour's or manufacturer's
		assertEquals("Car 1", car.getString("carName_key"));
		assertEquals("Volvo", car.getString("mnfName_key"));
		assertEquals("Red", car.getString("colorName_key"));
		assertEquals("V70", car.getString("carModel_key"));
		assertEquals(year, car.getInt("manufactYear_key"));
		assertEquals(1, car.getInt("mileageUnit_key"));
		// The five optional text fields are joined with | so that one assertion checks them all in
		// order.
		assertEquals("AB-123|NSW|AU|R42|VIN9", car.getString("plateCode_key") + "|" + car.getString("plateState_key")
				+ "|" + car.getString("plateCountry_key") + "|" + car.getString("registNumber_key") + "|" + car.getString("carVIN_key"));
		// Both dates are stored as separate day and month ints, 5 and 3 each, because insurance
		// copied registration.
		assertEquals("5.3.5.3", car.getInt("registDay_key") + "." + car.getInt("registMonth_key") + "."
				+ car.getInt("insuranceDay_key") + "." + car.getInt("insuranceMonth_key"));

		// Resuming the main screen must reload its header with the new car.
		comeBack(mainCtrl);
		assertEquals("Car 1", main.carNameText.getText().toString());
		assertEquals("Volvo", main.manufactText.getText().toString());
		assertEquals("V70", main.modelText.getText().toString());
	}

	@Test
	public void carManagerShowsTheCarAndEditsItAndItsNote() {
		// storeCar saves a car with every optional field and selects it, so the main screen opens
		// on it.
		int id = storeCar("Daily", "Golf", "AB-123", "NSW", "AU");
		ActivityController<MainAct> mainCtrl = Robolectric.buildActivity(MainAct.class).setup();
		settle();
		mainCtrl.get().findViewById(R.id.dash_bVmanager).performClick();
		ActivityController<CarManagerAct> manCtrl = start(mainCtrl, CarManagerAct.class);
		CarManagerAct man = manCtrl.get();
		assertEquals("Daily", text(man, R.id.carHead_tvCarName));
		// The manufacturer, the 2015 year and the black colour are not set by storeCar, so they
		// come from what TestSupport.addCar stores.
		assertEquals("Audi", text(man, R.id.carHead_tvCarMfct));
		assertEquals("Golf", text(man, R.id.carHead_tvCarModel));
		assertEquals("2015", text(man, R.id.carHead_tvMfctYear));
		assertNotNull(((ImageView) man.findViewById(R.id.carHead_ivLogo)).getDrawable());
		assertEquals(Color.BLACK, ((ColorDrawable) man.findViewById(R.id.carHead_ivColorLable).getBackground()).getColor());
		assertEquals("Black", text(man, R.id.cMan_tvColorName));
		assertEquals("AB-123", text(man, R.id.cMan_tvPlateCode));
		// State and country are joined with " - " into one region line.
		assertEquals("NSW - AU", text(man, R.id.cMan_tvPlateRegion));
		assertEquals("R42", text(man, R.id.cMan_tvRegNumber));
		assertEquals("VIN9", text(man, R.id.cMan_tvVin));
		// The manager shows the registration date unpadded as 5/3, while the editor shows 5/03.
		assertEquals("5/3", text(man, R.id.cMan_tvRegDate));
		assertEquals("7/11", text(man, R.id.cMan_tvInsuDate));
		// Mileage unit 1, set by storeCar, is shown as the mile symbol.
		assertEquals(man.getString(R.string.symb_mile), text(man, R.id.cMan_tvMileageUnit));

		// Edit: CarInfEditAct loaded with the car; the change shows in the manager and on the main screen.
		man.findViewById(R.id.cMan_bEdit).performClick();
		// The edit button starts the editor with a plain launch, so start applies here and not
		// follow.
		ActivityController<CarInfEditAct> edCtrl = start(manCtrl, CarInfEditAct.class);
		CarInfEditAct ed = edCtrl.get();
		assertEquals("Daily", text(ed, R.id.eteCarName));
		// An existing car's editor title differs from the new-car title.
		assertFalse(ed.getString(R.string.title_new_car).equals(ed.getTitle().toString()));
		assertEquals("Audi", text(ed, R.id.tveManufacturer));
		assertEquals("Black", text(ed, R.id.tveColor));
		assertEquals("5/03", text(ed, R.id.tveRegDate));
		((EditText) ed.findViewById(R.id.eteCarModel)).setText("Polo");
		ed.findViewById(R.id.edTrans_bSave).performClick();
		assertTrue(ed.isFinishing());
		// Returning to the manager must refresh the model in both the header and the body, while
		// the name stays.
		comeBack(manCtrl);
		assertEquals("Polo", text(man, R.id.carHead_tvCarModel));
		assertEquals("Polo", text(man, R.id.cMan_tvCarModel));
		assertEquals("Daily", text(man, R.id.cMan_tvCarName));

		// Note: NoteEditAct for the car; the saved note marks the note button.
		NoteEditAct ne = open(manCtrl, R.id.cMan_bNote, NoteEditAct.class, 250214);
		// The note editor is told that the note belongs to a car and not to a transaction, and it
		// gets the car's id under _id.
		assertFalse(requests.get(ne).getBooleanExtra("isTrans", true));
		assertEquals(id, requests.get(ne).getIntExtra("_id", -1));
		((EditText) ne.findViewById(R.id.neX_etNoteField)).setText("winter tyres in the garage");
		ne.findViewById(R.id.dialogB_llSet).performClick();
		back(manCtrl, ne);
		assertEquals("winter tyres in the garage", App.getInstance().getDbSession().getNote(false, id));
		// Once a note exists, the note button's background is built from the asterisk selector
		// drawable.
		assertEquals(R.drawable.selector_note_asterix_left,
				shadowOf(man.findViewById(R.id.cMan_bNote).getBackground()).getCreatedFromResId());

		// Back from the manager finishes it, and the main screen then shows the edited model.
		man.onBackPressed();
		assertTrue(man.isFinishing());
		comeBack(mainCtrl);
		assertEquals("Polo", mainCtrl.get().modelText.getText().toString());
	}

	@Test
	public void deleteACarWithRecordsAfterTheSecondWarning() {
		// Three cars are added, and the middle one is given two records and selected for deletion.
		int first = TestSupport.addCar("First");
		int doomed = TestSupport.addCar("Doomed");
		int newest = TestSupport.addCar("Newest");
		TestSupport.addRecord(doomed, 28014, 1600000000, 1000, new Bundle());
		TestSupport.addRecord(doomed, 1596, 1600100000, 1200, new Bundle());
		App.getInstance().setSelectedCarId(doomed);

		CarInfEditAct ed = editSelectedCar();
		ed.findViewById(R.id.edTrans_bDel).performClick();
		// For a car with records, the first confirmation leads to a second warning instead of
		// deleting.
		positive();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ed.getString(R.string.title_records_associated), shadowOf(warning).getTitle().toString());
		// The warning names the record count in quotes, here '2' for the two records added.
		assertTrue(shadowOf(warning).getMessage().toString().contains("'2'"));
		// Only this second positive click deletes the car.
		positive();
		assertEquals(ed.getString(R.string.message_vehicle_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(ed.isFinishing());
		CarDatabase db = App.getInstance().getDbSession();
		assertNull(db.getVehicleBundle(doomed));
		assertEquals(0, db.countTransactions(doomed));
		// The car's records go with it. trans_table is then empty because the other cars had none.
		assertEquals(0, db.countRows("trans_table"));
		assertNotNull(db.getVehicleBundle(first));
		// The selection here ends on the newest car, not on the first.
		assertEquals(newest, App.getInstance().getSelectedCarId());
	}

	@Test
	public void carSelectorPicksACarAndItsFooterAddsOne() {
		TestSupport.addCar("Alpha");
		int beta = TestSupport.addCar("Beta");
		// Alpha's id is taken as Beta's minus one, which holds only if addCar hands out
		// consecutive ids.
		int alpha = beta - 1;
		App.getInstance().setSelectedCarId(alpha);
		ActivityController<MainAct> mainCtrl = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = mainCtrl.get();
		settle();
		assertEquals("Alpha", main.carNameText.getText().toString());

		main.findViewById(R.id.carHead_rl).performClick();
		// peekNextStartedActivity reads the selector's intent without consuming it, so start can
		// still take it afterwards.
		assertEquals(24972, shadowOf(main).peekNextStartedActivity().getIntExtra("selectorFootBut", 0));
		CarsSelectorAct sel = start(mainCtrl, CarsSelectorAct.class).get();
		ListView list = sel.findViewById(R.id.cursor_lvRowData);
		// Two cars plus the footer item.
		assertEquals(2 + 1, list.getCount());
		View rowA = row(list, 0), rowB = row(list, 1);
		assertEquals("Alpha", ((TextView) rowA.findViewById(R.id.carHead_tvCarName)).getText().toString());
		assertEquals("Audi", ((TextView) rowB.findViewById(R.id.carHead_tvCarMfct)).getText().toString());
		assertEquals("2015", ((TextView) rowB.findViewById(R.id.carHead_tvMfctYear)).getText().toString());
		assertNotNull(((ImageView) rowB.findViewById(R.id.carHead_ivLogo)).getDrawable());
		assertEquals(Color.BLACK, ((ColorDrawable) rowB.findViewById(R.id.carHead_ivColorLable).getBackground()).getColor());
		// Only the row of the selected car, Alpha, shows the arrow.
		assertEquals(View.VISIBLE, rowA.findViewById(R.id.carHead_ivArrow).getVisibility());
		assertEquals(View.GONE, rowB.findViewById(R.id.carHead_ivArrow).getVisibility());
		// Picking Beta selects it and finishes the selector. The main screen shows it after the
		// resume.
		list.performItemClick(rowB, 1, list.getItemIdAtPosition(1));
		assertTrue(sel.isFinishing());
		assertEquals(beta, App.getInstance().getSelectedCarId());
		comeBack(mainCtrl);
		assertEquals("Beta", main.carNameText.getText().toString());

		main.findViewById(R.id.carHead_rl).performClick();
		sel = start(mainCtrl, CarsSelectorAct.class).get();
		list = sel.findViewById(R.id.cursor_lvRowData);
		// Position 2 is the footer, and clicking it starts the car editor for a new car instead of
		// selecting one.
		list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
		Intent next = shadowOf(sel).getNextStartedActivity();
		assertEquals(CarInfEditAct.class.getName(), next.getComponent().getClassName());
		CarInfEditAct ed = Robolectric.buildActivity(CarInfEditAct.class, next).setup().get();
		// With two cars stored, the suggestion is two plus one, Car 3.
		assertEquals("Car 3", text(ed, R.id.eteCarName));
	}

	@Test
	public void carEditorCountsSpinnerChangesAndKeepsPicksWhenTurned() {
		// storeCar sets mileage unit 1, so selecting 0 below is a real change.
		int id = storeCar("Daily", "Golf", "AB-123", "NSW", "AU");
		// Unchanged: Back leaves at once. The mileage unit changed alone: Back asks.
		CarInfEditAct ed = editSelectedCar();
		// With nothing changed, Back finishes at once without a dialog.
		ed.onBackPressed();
		assertTrue(ed.isFinishing());
		ed = editSelectedCar();
		((Spinner) ed.findViewById(R.id.speMileageUnit)).setSelection(0);
		settle();
		ed.onBackPressed();
		// A changed spinner alone counts as a change: Back opens the discard dialog and the editor
		// stays open.
		assertEquals(ed.getString(R.string.title_discard_changes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(ed.isFinishing());

		// A colour picked and a model typed, then the device is turned: both stay and Back still asks.
		ActivityController<CarInfEditAct> edCtrl = Robolectric.buildActivity(CarInfEditAct.class,
				new Intent(App.getInstance(), CarInfEditAct.class).putExtra("isNew", false)).setup();
		settle();
		ColorPickAct cp = open(edCtrl, R.id.tveColor, ColorPickAct.class, 91220138);
		ListView colors = cp.findViewById(R.id.cursor_lvRowData);
		// Row 4 is the red colour, as in the add-car test.
		colors.performItemClick(row(colors, 4), 4, colors.getItemIdAtPosition(4));
		back(edCtrl, cp);
		((EditText) edCtrl.get().findViewById(R.id.eteCarModel)).setText("Polo");
		// recreate destroys and rebuilds the activity as a rotation does. The picked colour, the
		// typed model and the loaded date must all survive it.
		edCtrl.recreate();
		settle();
		ed = edCtrl.get();
		assertEquals("Red", text(ed, R.id.tveColor));
		assertEquals("Polo", text(ed, R.id.eteCarModel));
		assertEquals("5/03", text(ed, R.id.tveRegDate));
		// The dialog record is cleared so that the check below sees only a dialog raised by this
		// Back.
		ShadowAlertDialog.reset();
		ed.onBackPressed();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ed.findViewById(R.id.edTrans_bSave).performClick();
		assertTrue(ed.isFinishing());
		// The rebuilt editor saved the restored values: red, Polo, and the unit 1 from storeCar,
		// since the earlier spinner change was never saved.
		Bundle car = App.getInstance().getDbSession().getVehicleBundle(id);
		assertEquals("Red Polo 1", car.getString("colorName_key") + " " + car.getString("carModel_key") + " " + car.getInt("mileageUnit_key"));
	}

	@Test
	public void validationErrorsSaveNothing() {
		TestSupport.addCar("Taken");
		// Car 3 is stored so that the first suggestion, 3 from two rows plus one, is already
		// taken.
		TestSupport.addCar("Car 3");
		ActivityController<CarInfEditAct> edCtrl = Robolectric.buildActivity(CarInfEditAct.class,
				new Intent(App.getInstance(), CarInfEditAct.class).putExtra("isNew", true)).setup();
		CarInfEditAct ed = edCtrl.get();
		// Suggestion: row count + 1 is taken, so the next free number follows.
		assertEquals("Car 4", text(ed, R.id.eteCarName));
		EditText name = ed.findViewById(R.id.eteCarName);
		TextView manufact = ed.findViewById(R.id.tveManufacturer), color = ed.findViewById(R.id.tveColor);

		// Empty name, no manufacturer, no colour: three errors.
		name.setText("");
		ed.findViewById(R.id.edTrans_bSave).performClick();
		// The empty-name error joins the field title and the empty message with a space.
		assertEquals(ed.getString(R.string.title_car_name) + " " + ed.getString(R.string.error_empty), name.getError().toString());
		assertEquals(ed.getString(R.string.error_pick_one), manufact.getError().toString());
		assertEquals(ed.getString(R.string.error_pick_one), color.getError().toString());
		assertFalse(ed.isFinishing());

		// A name already used (case aside) is refused even when both pickers have been used.
		ManufactsPickAct mp = open(edCtrl, R.id.tveManufacturer, ManufactsPickAct.class, 101220137);
		ListView list = mp.findViewById(R.id.cursor_lvRowData);
		// Row 0 of each picker is picked only to fill the field.
		list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
		back(edCtrl, mp);
		ColorPickAct cp = open(edCtrl, R.id.tveColor, ColorPickAct.class, 91220138);
		list = cp.findViewById(R.id.cursor_lvRowData);
		list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
		back(edCtrl, cp);
		// Lower-case taken clashes with the stored Taken.
		name.setText("taken");
		ed.findViewById(R.id.edTrans_bSave).performClick();
		assertEquals(ed.getString(R.string.title_car_name) + " " + ed.getString(R.string.error_not_unique), name.getError().toString());
		// Both picker errors are cleared on this save because those fields are now filled.
		assertNull(manufact.getError());
		assertNull(color.getError());
		assertFalse(ed.isFinishing());
		// Only the two cars added at the start exist, so neither failed save inserted a row.
		assertEquals(2, App.getInstance().getDbSession().countRows("vehicles_table"));
	}

	@Test
	public void customManufacturerIsCreatedSelectedAndRenamed() {
		ActivityController<CarInfEditAct> edCtrl = Robolectric.buildActivity(CarInfEditAct.class,
				new Intent(App.getInstance(), CarInfEditAct.class).putExtra("isNew", true)).setup();
		CarInfEditAct ed = edCtrl.get();

		// Typed text with no match, footer: CustomManufactAct creates it and the editor selects it.
		ManufactsPickAct mp = open(edCtrl, R.id.tveManufacturer, ManufactsPickAct.class, 101220137);
		ListView list = mp.findViewById(R.id.cursor_lvRowData);
		((EditText) mp.findViewById(R.id.cursor_etSearch)).setText("Zed");
		// Zed matches no stored manufacturer, so the list holds only the footer, at position 0.
		awaitRows(list, 1);
		list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
		back(edCtrl, mp);
		// After the footer pick, the editor starts CustomManufactAct for a result with its own
		// request code.
		CustomManufactAct cm = follow(edCtrl, CustomManufactAct.class, 12042014).get();
		EditText input = cm.findViewById(R.id.add_etManufact);
		// The custom screen is prefilled with the search text.
		assertEquals("Zed", input.getText().toString());
		input.setText("");
		// An empty name disables Save.
		assertFalse(cm.findViewById(R.id.add_bSave).isEnabled());
		input.setText("Zed Motors");
		cm.findViewById(R.id.add_bSave).performClick();
		back(edCtrl, cm);
		assertEquals("Zed Motors", text(ed, R.id.tveManufacturer));
		// The new manufacturer is row 21 after the 20 seeded ones, and the editor shows it at
		// once.
		assertEquals(21, App.getInstance().getDbSession().countRows("manufacts_table"));
		assertEquals("Zed Motors", App.getInstance().getDbSession().getManufacturerName(21));

		// Only the user-made row shows the edit icon, which opens CustomManufactAct to rename it.
		mp = open(edCtrl, R.id.tveManufacturer, ManufactsPickAct.class, 101220137);
		list = mp.findViewById(R.id.cursor_lvRowData);
		// Built-in rows hide the edit icon. The user-made row, at position 20 after the 20
		// built-ins, shows it.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.rManuf_ibEdit).getVisibility());
		View edit = row(list, 20).findViewById(R.id.rManuf_ibEdit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// The user-made row's view reused for a built-in row keeps neither its edit icon nor its name click.
		View reused = list.getAdapter().getView(0, row(list, 20), list);
		assertEquals(View.GONE, reused.findViewById(R.id.rManuf_ibEdit).getVisibility());
		assertFalse(reused.findViewById(R.id.rManuf_tvManufactName).hasOnClickListeners());
		// The edit icon closes the picker and leads the editor to reopen CustomManufactAct with
		// the current name.
		edit.performClick();
		back(edCtrl, mp);
		cm = follow(edCtrl, CustomManufactAct.class, 12042014).get();
		input = cm.findViewById(R.id.add_etManufact);
		assertEquals("Zed Motors", input.getText().toString());
		input.setText("Zeta");
		cm.findViewById(R.id.add_bSave).performClick();
		back(edCtrl, cm);
		assertEquals("Zeta", text(ed, R.id.tveManufacturer));
		assertEquals("Zeta", App.getInstance().getDbSession().getManufacturerName(21));
		// The rename updates row 21 in place, so the row count stays 21.
		assertEquals(21, App.getInstance().getDbSession().countRows("manufacts_table"));
	}

	@Test
	public void deleteRefusalsAndPlainDelete() {
		// The only car cannot be deleted.
		int only = TestSupport.addCar("Only");
		CarInfEditAct ed = editSelectedCar();
		ed.findViewById(R.id.edTrans_bDel).performClick();
		// For the only car, the positive click brings a refusal dialog instead of deleting.
		positive();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ed.getString(R.string.title_only_car), shadowOf(refusal).getTitle().toString());
		assertEquals(ed.getString(R.string.message_only_car), shadowOf(refusal).getMessage().toString());
		assertFalse(ed.isFinishing());
		assertNotNull(App.getInstance().getDbSession().getVehicleBundle(only));

		// Cancelling the linked-records warning keeps the car and its record.
		int other = TestSupport.addCar("Other");
		// Other is selected after it is added and gets a record, so deleting it goes through the
		// linked-records warning.
		TestSupport.addRecord(other, 28014, 1600000000, 1000, new Bundle());
		ed = editSelectedCar();
		ed.findViewById(R.id.edTrans_bDel).performClick();
		positive();
		// Negative on the second warning cancels the delete: the editor stays open and the record
		// remains.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(ed.isFinishing());
		assertEquals(1, App.getInstance().getDbSession().countTransactions(other));

		// A car without records goes after the first confirmation.
		App.getInstance().setSelectedCarId(only);
		ed = editSelectedCar();
		ed.findViewById(R.id.edTrans_bDel).performClick();
		positive();
		// Without records, one confirmation deletes the car, and the selection falls to the
		// remaining car.
		assertTrue(ed.isFinishing());
		assertNull(App.getInstance().getDbSession().getVehicleBundle(only));
		assertEquals(other, App.getInstance().getSelectedCarId());

		// Delete on a new, unsaved car only closes it.
		ed = Robolectric.buildActivity(CarInfEditAct.class,
				new Intent(App.getInstance(), CarInfEditAct.class).putExtra("isNew", true)).setup().get();
		// For an unsaved new car, Delete finishes with no dialog, so vehicles_table still holds
		// only Other.
		ed.findViewById(R.id.edTrans_bDel).performClick();
		assertTrue(ed.isFinishing());
		assertEquals(1, App.getInstance().getDbSession().countRows("vehicles_table"));
	}

	// ---Private steps---//

	/** Stores a miles car with every optional field, as the editor would; selects it. */
	private static int storeCar(String name, String model, String plate, String state, String country) {
		int id = TestSupport.addCar(name);
		Bundle more = new Bundle();
		more.putString("carModel_key", model);
		more.putInt("mileageUnit_key", 1);
		more.putString("plateCode_key", plate);
		more.putString("plateState_key", state);
		more.putString("plateCountry_key", country);
		more.putString("registNumber_key", "R42");
		more.putString("carVIN_key", "VIN9");
		more.putInt("registDay_key", 5);
		more.putInt("registMonth_key", 3);
		more.putInt("insuranceDay_key", 7);
		more.putInt("insuranceMonth_key", 11);
		// The extra fields go through updateVehicle on a writable handle that is closed
		// afterwards, and the update must report success.
		CarDatabase db = App.getInstance().getDbHelper().openWritable();
		assertTrue(db.updateVehicle(id, more));
		db.close();
		return id;
	}

	/** Opens CarInfEditAct on the selected car as the car manager's edit button does. */
	private static CarInfEditAct editSelectedCar() {
		// isNew false makes the editor load the selected car, and settle waits for its background
		// loads.
		CarInfEditAct ed = Robolectric.buildActivity(CarInfEditAct.class,
				new Intent(App.getInstance(), CarInfEditAct.class).putExtra("isNew", false)).setup().get();
		settle();
		return ed;
	}

	/** Idles until the screens' AsyncTasks have run and delivered (TestSupport.idle, repeated on slow hosts). */
	private static void settle() {
		// The cast exposes the active and queued counts. Idling stops once both are zero, with one
		// more idle so that results posted back to the main thread are handled.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// After at most 200 rounds settle returns even if the pool never empties, without failing.
		for (int i = 0; i < 200; i++) {
			TestSupport.idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
				TestSupport.idle();
				return;
			}
		}
	}

	/** Waits for the list filter, which runs on its own thread, to deliver the expected rows. */
	private static void awaitRows(ListView list, int count) {
		// Polls up to 100 idles, then asserts, so a filter that never delivers fails with the
		// actual count.
		for (int i = 0; i < 100 && list.getCount() != count; i++)
			TestSupport.idle();
		assertEquals(count, list.getCount());
	}

	private static void positive() {
		// Clicks positive on the newest dialog, then settles so that any work the click starts has
		// finished before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's row view at a position, laid out as the ListView would lay it out. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row, so each call returns a fresh
		// view that is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** Follows a plain startActivity: the caller goes to the background, the started screen opens. */
	private static <T extends Activity> ActivityController<T> start(ActivityController<?> caller, Class<T> cls) {
		settle();
		// getNextStartedActivity consumes the intent, so each launch can be followed only once.
		Intent intent = shadowOf(caller.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The caller is paused and stopped as a covered activity would be, and comeBack later
		// restarts and resumes it.
		caller.pause().stop();
		ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return ctrl;
	}

	private static void comeBack(ActivityController<?> caller) {
		caller.restart().resume();
		settle();
	}

	private <T extends Activity> T open(ActivityController<?> caller, int viewId, Class<T> cls, int requestCode) {
		caller.get().findViewById(viewId).performClick();
		return follow(caller, cls, requestCode).get();
	}

	/** Follows a startActivityForResult: the caller pauses, the picker opens. */
	private <T extends Activity> ActivityController<T> follow(ActivityController<?> caller, Class<T> cls, int requestCode) {
		settle();
		// The request must name the expected class and request code, so a wrong launch fails here
		// and not later.
		ShadowActivity.IntentForResult req = shadowOf(caller.get()).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		assertEquals(requestCode, req.requestCode);
		// Unlike start, the caller is only paused and not stopped.
		caller.pause();
		ActivityController<T> ctrl = Robolectric.buildActivity(cls, req.intent).setup();
		// Both maps are keyed by the picker so that back can find its intent and its controller.
		requests.put(ctrl.get(), req.intent);
		pickers.put(ctrl.get(), ctrl);
		settle();
		return ctrl;
	}

	/** Hands the finished picker's result back to its caller, which resumes. */
	private void back(ActivityController<?> caller, Activity callee) {
		// The picker must already be finishing. Its result code and intent are read from its
		// shadow before it is destroyed.
		assertTrue(callee.isFinishing());
		ShadowActivity sc = shadowOf(callee);
		pickers.get(callee).pause().stop().destroy();
		// receiveResult finds the request code from the original request intent, so this must be
		// the same intent that follow recorded.
		shadowOf(caller.get()).receiveResult(requests.get(callee), sc.getResultCode(), sc.getResultIntent());
		caller.resume();
		settle();
	}
}
