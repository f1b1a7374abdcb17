/*
 * Exercises the date, mileage and note screens that the record editors start for a result, under
 * Robolectric with legacy graphics. start taps an editor's view, checks which screen it asked for
 * and builds that screen from the same intent, leaving the request queued; giveBack later takes
 * that request and delivers the finished screen's result code and intent to the paused editor
 * before resuming it. A small content provider registered under the media store authority answers
 * the note screen's Uri lookups, so the camera and gallery paths run without a device. Dates come
 * from at, which gives Unix seconds for a day at the current time of day.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mojauto.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** DateEditAct, MileageEditAct and NoteEditAct as the record editors open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PickersTest {

	/**
	 * Car of the current test, set by partRecord or TestSupport.addCar; editor passes it as v_id.
	 */
	private int car;

	/**
	 * Arrows 1, 2 and 3 step day, month and year: from 15/3/2020, day up, month down and year up
	 * give 16/02/2021, the month padded once stepped. Set finishes the picker, and the editor's
	 * save stores the time in column 2.
	 */
	@Test
	public void datePickedWithArrowsComesBackToTheEditor() {
		int id = partRecord(at(15, 3, 2020));
		ActivityController<PartEditAct> ed = editor(PartEditAct.class, id);
		ActivityController<DateEditAct> date = start(ed, R.id.ed_tvDate, DateEditAct.class);
		assertEquals("15/3/2020", fields(date));
		click(date, R.id.date_ivUpArrow1);
		click(date, R.id.date_ivDownArrow2);
		click(date, R.id.date_ivUpArrow3);
		assertEquals("16/02/2021", fields(date));
		click(date, R.id.dialogB_llSet);
		giveBack(ed, date);
		assertEquals(DateEditAct.formatDate(at(16, 2, 2021)), text(ed, R.id.ed_tvDate));
		click(ed, R.id.edTrans_bSave);
		assertEquals(String.valueOf(at(16, 2, 2021)), details(id)[2]);

		// The format link leads to the date-order menu.
		date = picker(-1);
		// The format link starts DateMenuAct and finishes the picker.
		click(date, R.id.date_tvFormat);
		assertEquals(DateMenuAct.class.getName(), shadowOf(date.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(date.get().isFinishing());
	}

	/**
	 * From 31/12/1971, day up gives 1, month up 1, and year down wraps to the current year; the
	 * opposite arrows lead back to 31/12/1971, so 1971 and the current year are the two ends the
	 * year wraps between.
	 */
	@Test
	public void dateArrowsWrapAndHoldingRepeats() {
		ActivityController<DateEditAct> date = picker(at(31, 12, 1971));
		click(date, R.id.date_ivUpArrow1);
		click(date, R.id.date_ivUpArrow2);
		click(date, R.id.date_ivDownArrow3);
		assertEquals("1/01/" + Calendar.getInstance().get(Calendar.YEAR), fields(date));
		click(date, R.id.date_ivDownArrow1);
		click(date, R.id.date_ivDownArrow2);
		click(date, R.id.date_ivUpArrow3);
		assertEquals("31/12/1971", fields(date));

		// Held: a step at once, then one every 100 ms until the arrow is released.
		View dayUp = date.get().findViewById(R.id.date_ivUpArrow1);
		// Held from 31: the immediate step gives 1, steps at 100 and 200 ms give 2 and 3, and the
		// release at 250 ms stops it, so the extra second adds nothing.
		dayUp.performLongClick();
		advance(250);
		release(dayUp);
		advance(1000);
		assertEquals("3/12/1971", fields(date));
		// Never released: it stops by itself after 31 steps.
		date.get().findViewById(R.id.date_ivDownArrow2).performLongClick();
		// Ten seconds would allow 100 steps, but 31 steps down from month 12 end on 5, since 31 =
		// 2 × 12 + 7.
		advance(10000);
		assertEquals("3/05/1971", fields(date));
	}

	@Test
	public void dateRollsOverImpossibleDaysAndRefusesBadInput() {
		ActivityController<DateEditAct> date = picker(-1);
		// February 2023 has 28 days, so 30 February rolls over to 2 March: a toast names the
		// error, the fields show 2/03/2023 and the picker stays open until a second Set returns
		// at(2, 3, 2023) under unixTime_key.
		enter(date, "30", "2", "2023");
		click(date, R.id.dialogB_llSet);
		assertEquals(str(R.string.error_invalid_day_month), ShadowToast.getTextOfLatestToast());
		assertEquals("2/03/2023", fields(date));
		assertFalse(date.get().isFinishing());
		click(date, R.id.dialogB_llSet);
		assertEquals(at(2, 3, 2023), shadowOf(date.get()).getResultIntent().getIntExtra("unixTime_key", 0));

		date = picker(-1);
		// 31 April rolls over the same way, to 1 May.
		enter(date, "31", "4", "2023");
		click(date, R.id.dialogB_llSet);
		assertEquals("1/05/2023", fields(date));

		date = picker(-1);
		// An empty day or year puts error_empty on that field, and year 1969 gets
		// error_invalid_year.
		enter(date, "", "4", "2023");
		click(date, R.id.dialogB_llSet);
		assertEquals(str(R.string.error_empty), error(date, R.id.date_etDay));
		enter(date, "4", "4", "");
		click(date, R.id.dialogB_llSet);
		assertEquals(str(R.string.error_empty), error(date, R.id.date_etYear));
		enter(date, "4", "4", "1969");
		click(date, R.id.dialogB_llSet);
		assertEquals(str(R.string.error_invalid_year), error(date, R.id.date_etYear));

		// The day after tomorrow is refused and the fields go back to today.
		Calendar c = DateEditAct.currentCalendar();
		c.add(Calendar.DAY_OF_MONTH, 2);
		enter(date, "" + c.get(Calendar.DAY_OF_MONTH), "" + (c.get(Calendar.MONTH) + 1), "" + c.get(Calendar.YEAR));
		click(date, R.id.dialogB_llSet);
		assertEquals(str(R.string.error_future_date), ShadowToast.getTextOfLatestToast());
		c = DateEditAct.currentCalendar();
		// Today's fields are expected with the month unpadded.
		assertEquals(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR), fields(date));
		assertFalse(date.get().isFinishing());
	}

	@Test
	public void mileageTypedOrSteppedComesBackToTheEditor() {
		car = TestSupport.addCar("Odo");
		// The newest mileage, 5000, is what the picker opens with, as 005000; the typed 12345
		// comes back padded as 012345.
		TestSupport.addRecord(car, 28014, at(1, 1, 2020), 5000, new Bundle());
		ActivityController<GBEditAct> ed = editor(GBEditAct.class, 0);
		ActivityController<MileageEditAct> mi = start(ed, R.id.gbC_tvChMi, MileageEditAct.class);
		assertEquals("005000", text(mi, R.id.mileage_etMileage));
		((TextView) mi.get().findViewById(R.id.mileage_etMileage)).setText("12345");
		click(mi, R.id.dialogB_llSet);
		giveBack(ed, mi);
		assertEquals("012345", text(ed, R.id.gbC_tvChMi));

		mi = start(ed, R.id.gbC_tvChMi, MileageEditAct.class);
		// The toggle shows the arrow buttons, which start hidden.
		click(mi, R.id.mileage_tbShowArrows);
		assertTrue(mi.get().findViewById(R.id.mileage_bUpArrow1).isShown());
		click(mi, R.id.mileage_bDownArrow6);	// 0 wraps to 9
		for (int i = 0; i < 5; i++)
			click(mi, R.id.mileage_bUpArrow1);	// 5 .. 9 wraps to 0
		View tensUp = mi.get().findViewById(R.id.mileage_bUpArrow2);
		tensUp.performLongClick();	// held: 4 -> 7
		advance(250);
		release(tensUp);
		advance(1000);
		// Digit6 is the leftmost: 012345 becomes 912345, five ones steps give 912340, three held
		// tens steps give 912370, and no digit carries into its neighbour.
		int[] digits = { R.id.mileage_tvDigit6, R.id.mileage_tvDigit5, R.id.mileage_tvDigit4, R.id.mileage_tvDigit3,
				R.id.mileage_tvDigit2, R.id.mileage_tvDigit1 };
		String shown = "";
		for (int d : digits)
			shown += text(mi, d);
		assertEquals("912370", shown);
		click(mi, R.id.dialogB_llSet);
		giveBack(ed, mi);
		assertEquals("912370", text(ed, R.id.gbC_tvChMi));
		click(ed, R.id.edTrans_bSave);
		assertEquals("912370", details(App.getInstance().getDbSession().getLastTransactionId(car, 7015))[3]);

		// Nothing typed: the editor asks again.
		ed = editor(GBEditAct.class, 0);
		// An empty mileage gives back a result after which the editor starts MileageEditAct again,
		// read from the next queued request once giveBack has taken the first.
		mi = start(ed, R.id.gbC_tvChMi, MileageEditAct.class);
		((TextView) mi.get().findViewById(R.id.mileage_etMileage)).setText("");
		click(mi, R.id.dialogB_llSet);
		giveBack(ed, mi);
		assertEquals(MileageEditAct.class.getName(),
				shadowOf(ed.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * The note button's background is created from selector_button_note until a note exists, then
	 * from selector_note_asterix. Set writes the note to the database before its result reaches
	 * the editor, and reopening shows the stored text.
	 */
	@Test
	public void noteIsSavedWithTheRecordAndMarkedOnTheEditor() {
		int id = partRecord(at(1, 6, 2022));
		ActivityController<PartEditAct> ed = editor(PartEditAct.class, id);
		View noteButton = ed.get().findViewById(R.id.edTrans_bNote);
		assertEquals(R.drawable.selector_button_note, shadowOf(noteButton.getBackground()).getCreatedFromResId());
		ActivityController<NoteEditAct> note = start(ed, R.id.edTrans_bNote, NoteEditAct.class);
		((TextView) note.get().findViewById(R.id.neX_etNoteField)).setText("Bought at the dealer");
		click(note, R.id.dialogB_llSet);
		assertEquals("Bought at the dealer", App.getInstance().getDbSession().getNote(true, id));
		giveBack(ed, note);
		assertEquals(R.drawable.selector_note_asterix, shadowOf(noteButton.getBackground()).getCreatedFromResId());
		note = start(ed, R.id.edTrans_bNote, NoteEditAct.class);
		assertEquals("Bought at the dealer", text(note, R.id.neX_etNoteField));
	}

	@Test
	public void notePhotoFromCameraOrGalleryIsShownRotatedAndDeleted() throws Exception {
		int id = partRecord(at(1, 6, 2022));
		// The camera feature is reported present, and the provider is registered under
		// MediaStore.AUTHORITY so resolver calls for that authority reach it.
		shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MediaStoreProvider media = new MediaStoreProvider();
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo gives the provider its context and authority and calls onCreate.
		media.attachInfo(App.getInstance(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		ActivityController<NoteEditAct> note = start(editor(PartEditAct.class, id), R.id.edTrans_bNote, NoteEditAct.class);
		// imageFile is the file the camera is asked to write and the gallery import copies into.
		File image = note.get().imageFile;
		assertFalse(note.get().findViewById(R.id.neC_bDeleteImage).isEnabled());

		// No camera app: refused. With one, it is asked to write into the note's image file.
		click(note, R.id.neC_bCamera);
		assertEquals(str(R.string.error_no_camera_application), ShadowToast.getTextOfLatestToast());
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// Only once a resolve info exists for ACTION_IMAGE_CAPTURE does the camera button start an
		// activity.
		shadowOf(App.getInstance().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		click(note, R.id.neC_bCamera);
		Intent shoot = shadowOf(note.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// Android hands the file Uri over as the media store's Uri of that file.
		assertEquals(image.getAbsolutePath(), media.paths.get(media.uris.indexOf(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
		// A 40 × 20 RGB PNG is copied into the image file as a camera would leave it; the OK
		// result with an empty intent makes the note screen load it.
		File photo = new File(App.getInstance().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
		Files.copy(photo.toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(note.get()).receiveResult(shoot, Activity.RESULT_OK, new Intent());
		// With an image present the gallery button is disabled.
		assertFalse(note.get().findViewById(R.id.neC_bGallery).isEnabled());
		Bitmap shown = shownBitmap(note);
		// The image is 40 wide and 20 high; a rotation must swap the shown width and height.
		assertTrue(shown.getWidth() > shown.getHeight());
		click(note, R.id.neC_ibImgRotate);
		assertEquals(shown.getWidth() + "x" + shown.getHeight(), shownBitmap(note).getHeight() + "x" + shownBitmap(note).getWidth());

		// Delete asks title_delete_image_dialog: Negative keeps the file, Positive removes it and
		// toasts message_image_deleted.
		click(note, R.id.neC_bDeleteImage);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.title_delete_image_dialog), shadowOf(ask).getTitle().toString());
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(image.isFile());
		click(note, R.id.neC_bDeleteImage);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(image.exists());
		assertEquals(str(R.string.message_image_deleted), ShadowToast.getTextOfLatestToast());

		// The gallery answers with the media store's Uri of the picked photo; one the store has no row for fails.
		click(note, R.id.neC_bGallery);
		Intent pick = shadowOf(note.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Uri 99 has no row in the provider, so no DATA path is found, error_unknown is toasted
		// and no image is written.
		shadowOf(note.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
		assertEquals(str(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
		assertFalse(image.exists());
		// A Uri from media.add maps to the photo's path; the import copies its bytes into the
		// image file and enables delete.
		shadowOf(note.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media.add(photo.getAbsolutePath())));
		assertEquals(str(R.string.message_import_image), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(image.toPath()));
		assertTrue(note.get().findViewById(R.id.neC_bDeleteImage).isEnabled());
	}

	/** The device's media store: a scanned file gets a content Uri, whose DATA column is the file. */
	private static class MediaStoreProvider extends ContentProvider {
		/**
		 * Parallel lists: index n holds the Uri ending in /n and the file path it maps to.
		 */
		final List<Uri> uris = new ArrayList<>();
		final List<String> paths = new ArrayList<>();

		Uri add(String path) {
			// The id is the list size before adding, so Uris are numbered 0, 1, 2 in order of
			// adding.
			uris.add(Uri.parse("content://media/external/images/media/" + uris.size()));
			paths.add(path);
			return uris.get(uris.size() - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {	// MediaStore.scanFile
			// Method and extras are ignored; arg is added as a path and its new Uri returned under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection is ignored: the cursor always has the DATA column, with one row for a
			// known Uri and none for an unknown one.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (uris.contains(uri))
				cursor.addRow(new Object[] { paths.get(uris.indexOf(uri)) });
			return cursor;
		}

		/**
		 * onCreate reports the provider as loaded; the remaining operations return fixed values
		 * and store nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A car with one part record at the given time; returns the record's id. */
	private int partRecord(int unixTime) {
		// A new car on each call, then a record of code 1596 at 1000 km with type Filter.
		car = TestSupport.addCar("Pick");
		Bundle part = new Bundle();
		part.putString("type_key", "Filter");
		return TestSupport.addRecord(car, 1596, unixTime, 1000, part);
	}

	/** An editor started as the dashboard starts it: for the record id, or a new record for 0. */
	private <T extends Activity> ActivityController<T> editor(Class<T> cls, int id) {
		// Id 0 opens a new record, isNew true and no _id; a positive id is passed as _id to edit
		// that record.
		Intent intent = new Intent(App.getInstance(), cls).putExtra("isNew", id == 0).putExtra("v_id", car);
		return Robolectric.buildActivity(cls, id > 0 ? intent.putExtra("_id", id) : intent).setup();
	}

	/** Taps the editor's view and starts the screen it asks for, from the intent it sent. */
	private static <T extends Activity> ActivityController<T> start(ActivityController<?> ed, int viewId, Class<T> cls) {
		click(ed, viewId);
		// peek leaves the request queued; giveBack takes it with getNextStartedActivityForResult,
		// so taking it here would leave giveBack nothing to answer.
		Intent intent = shadowOf(ed.get()).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The editor is paused as the started screen covers it.
		ed.pause();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The picker has finished: its result goes back to the editor, which comes back on screen. */
	private static void giveBack(ActivityController<?> ed, ActivityController<?> picker) {
		assertTrue(picker.get().isFinishing());
		Intent request = shadowOf(ed.get()).getNextStartedActivityForResult().intent;
		// The picker is paused before the editor receives its result, and destroyed only after the
		// editor has resumed.
		picker.pause();
		shadowOf(ed.get()).receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
		ed.resume();
		picker.stop().destroy();
		TestSupport.idle();
	}

	private static ActivityController<DateEditAct> picker(int unixTime) {
		// A date picker on its own, with the given time under unixTime_key, -1 included.
		return Robolectric.buildActivity(DateEditAct.class, new Intent(App.getInstance(), DateEditAct.class).putExtra("unixTime_key", unixTime)).setup();
	}

	private static int at(int day, int month, int year) {
		// Only year, month and day are set; the time of day stays the current one, and month - 1
		// turns a 1-based month into Calendar's 0-based one, so at(2, 3, 2023) is 2 March 2023 at
		// the current time.
		Calendar c = DateEditAct.currentCalendar();
		c.set(year, month - 1, day);
		// Milliseconds to Unix seconds, cast to int.
		return (int) (c.getTimeInMillis() / 1000);
	}

	private static void enter(ActivityController<DateEditAct> date, String day, String month, String year) {
		((TextView) date.get().findViewById(R.id.date_etDay)).setText(day);
		((TextView) date.get().findViewById(R.id.date_etMonth)).setText(month);
		((TextView) date.get().findViewById(R.id.date_etYear)).setText(year);
	}

	private static String fields(ActivityController<DateEditAct> date) {
		return text(date, R.id.date_etDay) + "/" + text(date, R.id.date_etMonth) + "/" + text(date, R.id.date_etYear);
	}

	private static Bitmap shownBitmap(ActivityController<NoteEditAct> note) {
		return ((BitmapDrawable) ((ImageView) note.get().findViewById(R.id.neC_ivImageDisplayer)).getDrawable()).getBitmap();
	}

	/** The finger leaves a held arrow. */
	private static void release(View arrow) {
		// An ACTION_UP at (0, 0) with down and event time 0: the finger lift that stops a held
		// arrow's repeating.
		arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void advance(long millis) {
		// Moves the main looper's clock forward and runs every task due within that time, which is
		// when repeating arrows step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestSupport.idle();
	}

	private static void click(ActivityController<?> act, int id) {
		act.get().findViewById(id).performClick();
		TestSupport.idle();
	}

	private static String text(ActivityController<?> act, int id) {
		return ((TextView) act.get().findViewById(id)).getText().toString();
	}

	private static String error(ActivityController<?> act, int id) {
		CharSequence e = ((TextView) act.get().findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static String str(int id) {
		return App.getInstance().getString(id);
	}

	private static String[] details(int id) {
		return App.getInstance().getDbSession().getTransactionDetails(id, false);
	}
}
