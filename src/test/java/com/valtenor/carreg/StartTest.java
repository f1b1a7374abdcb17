/*
 * Checks a fresh installation's first start: App seeds the manufacturer and colour tables from the
 * string arrays and creates the notes and backup directories, a second onCreate seeds nothing
 * more, and MainAct with no cars shows the add-car dialog with Add new, Exit and Import buttons.
 */
package com.valtenor.carreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mojauto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartSeedsOnceAndAsksForACar() {
		App app = App.getInstance();
		CarDatabase db = app.getDbSession();
		// Expected row counts come from the resource arrays, so the checks follow any change in
		// their length.
		int manufacts = app.getResources().getStringArray(R.array.manufact_name).length;
		int colors = app.getResources().getStringArray(R.array.color_name).length;
		assertEquals(manufacts, db.countRows("manufacts_table"));
		assertEquals(colors, db.countRows("colors_table"));
		assertTrue(app.getNotesDir().isDirectory());
		assertTrue(app.getBackupDir().isDirectory());

		// A second start of the same installation seeds nothing more.
		app.onCreate();
		// onCreate ran again on the same instance, and the manufacturer count must be unchanged,
		// so seeding must not duplicate rows.
		assertEquals(manufacts, app.getDbSession().countRows("manufacts_table"));

		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// Positive, negative and neutral buttons must carry the Add new, Exit and Import labels
		// that SettingsTest clicks by position.
		assertEquals(app.getString(R.string.button_add_new), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.button_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals(app.getString(R.string.button_import), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertNotNull(main.getActionBar());
	}
}
