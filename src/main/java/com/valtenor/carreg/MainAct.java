package com.valtenor.carreg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

														//	+++ MainAct +++
/**
 * Main activity represents the main display of application, from this Activity several selector/defining 
 * Activities are launched.
 * </hr>
 * <p>{@link CarManagerAct} - opened from the manager button.</p> 
 * <p>{@link CarInfEditAct} - launched to insert a new car.</p>
 * <p>{@link CarsSelectorAct} - gets launched when user clicks on the car header.</p> 
 * <p>{@link TimeLineAct} - timeline Activity, opened when the timeline group gets expanded.
 */
public class MainAct extends Activity implements ExpandableListView.OnGroupExpandListener, View.OnClickListener { 

	
	// ---FIELDS---//
	
	protected static String[] groupTitles;
	//	Car id of selected car.
	protected int carId = 0;
	// Task loading the selected car's header information.
	AsyncTask loadTask;
	/**
	 * Intents of launched activities, instantiated only once.
	 * */
	private Intent timeLineIntent, carManagerIntent, carsSelectorIntent, carInfEditIntent; 
	/**
	 * Used for showing/hiding purposes.
	 * */
	View loadingView;
	private View carHeadLayout, managerButton;
	// ↓↓	{display_main.xml} Resources
	ImageView logoImage, colorLabelImage, carColorImage;
	private ImageView cornerImage;
	TextView carNameText, manufactText, modelText, yearText;
	private ExpandableListView transactionsLView;
	private CarTransAdapter transAdapter;
	AlertDialog addCarDialog;
	private boolean isLoading = false;
	boolean backPressedOnce = false;
	
	
	// ---Helper Methods---/
	
	/**
	 * On selectCar method call, first check is provided car Id greater than zero, and than initiate a new
	 * AsyncTask to load selected car information if none is running.
	 * */
	private void selectCar(int carId) {
		// Ids of zero or below are ignored entirely: no load task is started and the loading flag
		// is left as it is.
		if (carId > 0) {
			if (this.carId != carId) {	// selected different car, store its id and flag loading.
				this.carId = carId;
				setLoading(true);
			}
			// Only one header load task exists at a time; onStop cancels it and clears the field,
			// so the next selectCar after a restart starts a fresh one. It reads carId, set above.
			if (loadTask == null)
				loadTask = new MainHeaderLoadTask(this).execute();
			// The transaction list is refreshed only once the adapter reports its data loaded.
			if (transAdapter.isLoaded())
				transAdapter.notifyDataSetChanged();
			setLoading(false);
		}
	}
	
	final void openNewCar() {
		// The intent is created once and reused, so the "isNew" extra stays set on every later
		// launch.
		if (carInfEditIntent == null)
			carInfEditIntent = new Intent(this, CarInfEditAct.class);
		carInfEditIntent.putExtra("isNew", true);
		startActivity(carInfEditIntent);
		overridePendingTransition(R.anim.right_slide_enter, R.anim.left_slide_exit);
	}
	
	/**
	 * Exit button of the add-car dialog: with no car there is nothing to show, so the app is left.
	 */
	final void exitApp() {
		finish();
	}
	
	private void openCarManager() {
		if (carManagerIntent == null)
			carManagerIntent = new Intent(this, CarManagerAct.class);
		startActivity(carManagerIntent);
		overridePendingTransition(R.anim.right_slide_enter, R.anim.left_slide_exit);
	}
	
	private void openCarsSelector() {
		if (carsSelectorIntent == null)
			carsSelectorIntent = new Intent(this, CarsSelectorAct.class);
		carsSelectorIntent.putExtra("selectorFootBut", 24972);
		startActivity(carsSelectorIntent);
	}
	
	/**
	 * Expand group method passes on integer parameter to the transactions list's expand group method.
	 * */
	protected void expandGroup(int groupPosition) {
		// Does nothing while the list view is not yet bound.
		if (transactionsLView != null)
			transactionsLView.expandGroup(groupPosition);
	}
	
	protected void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	protected boolean isLoading() {
		return isLoading;
	}
	
	protected void showAddCarDialog() {
		// The dialog is built and shown only on the first call; later calls do nothing while the
		// field holds it. Being non-cancelable forces a choice among its three buttons.
		if (addCarDialog == null)
			addCarDialog = new AlertDialog.Builder(this).setTitle(R.string.title_add_car).setIcon(R.drawable.unknown_manufact)
			.setMessage(R.string.message_add_car).setPositiveButton(R.string.button_add_new, new MainNewCarListener(this))
			.setNegativeButton(R.string.button_exit, new MainExitListener(this))
			.setNeutralButton(R.string.button_import, new FileChooserListener(this)).setCancelable(false).show();
	}
	
	/**
	 * Just a passing collapse group argument to the transactions list's collapse group method.
	 * */
	protected void collapseGroup(int groupPosition) {
		// Unlike expandGroup there is no null check, so this relies on initViews having run in
		// onCreate.
		transactionsLView.collapseGroup(groupPosition);
	}
	
	/**
	 * Sets the content view, binds its views and sets click listeners.
	 * */
	private void initViews() {
		
		setContentView(R.layout.display_main);
		loadingView = findViewById(R.id.carHead_pbLoading);
		carHeadLayout = findViewById(R.id.carHead_rl);
		managerButton = findViewById(R.id.dash_bVmanager);
		// Initialize resources:
		logoImage = (ImageView) findViewById(R.id.carHead_ivLogo);
		colorLabelImage = (ImageView) findViewById(R.id.carHead_ivColorLable);
		carColorImage = (ImageView) findViewById(R.id.dash_ivCarColor);
		cornerImage = (ImageView) findViewById(R.id.carHead_ivCorner);
		carNameText = (TextView) findViewById(R.id.carHead_tvCarName);
		manufactText = (TextView) findViewById(R.id.carHead_tvCarMfct);
		modelText = (TextView) findViewById(R.id.carHead_tvCarModel);
		yearText = (TextView) findViewById(R.id.carHead_tvMfctYear);
		transactionsLView = (ExpandableListView) findViewById(R.id.dash_elvLastTrans);
		transactionsLView.setOnGroupExpandListener(this);
		managerButton.setOnClickListener(this);
		cornerImage.setVisibility(View.VISIBLE);
		carHeadLayout.setOnClickListener(this);
	}
	
	
	// ---Overridden---/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// With no cars stored, no car is selected and the user is asked to add or import one
		// instead.
		if (App.getInstance().getDbSession().hasVehicles()) {
			selectCar(App.getInstance().getSelectedCarId());
			expandGroup(0);
		} else
			showAddCarDialog();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Index transactionTypeIds.length is the timeline group placed after the transaction
		// groups. Collapsing it here lets a later expand fire onGroupExpand again and reopen the
		// timeline.
		collapseGroup(App.transactionTypeIds.length);	// Always collapse the timeline group on onStart.
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// App resources are released only when this activity is really finishing, not when it
		// merely goes to the background.
		if (isFinishing()) 
			App.getInstance().closeDbSession();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	
	// ---Inherited---/

	/**
	 * Main activity start method, here we initialize resources.
	 * Sets 'selected car id' integer value from {@link App}, binds the layout views
	 * and sets a CarTransAdapter to the associated ExpandableListView.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Above HONEYCOMB_MR2 means API 14 or later, where ActionBar.setIcon exists.
		if (App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2)
			getActionBar().setIcon(R.drawable.car_reg_white);
		// Seeded before the first selectCar, so reselecting this same id in onResume does not
		// count as a different car.
		carId = App.getInstance().getSelectedCarId();	// carId field associated with this instance.
		// Initialize views.
		initViews();
		// Transactions ListView and MainAct adapter
		transAdapter = new CarTransAdapter(this, transactionsLView);
		transactionsLView.setAdapter(transAdapter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isItemHandled = true;
		switch (item.getItemId()) {
		case R.id.mDateFormat: 
			startActivity(new Intent(this, DateMenuAct.class));
			break;
		case R.id.mNotifsFreq: 
			startActivity(new Intent(this, NotifsMenuAct.class));
			break;
		case R.id.mBackup:
			App.getInstance().getDbHelper().backupDatabase();
			break;
		default: isItemHandled = super.onOptionsItemSelected(item);
		}
		return isItemHandled;
	}

	@Override
	public void onBackPressed() {
		// The first press only sets the flag, shows a hint and posts a runnable for 2500 ms later;
		// the activity closes only on a press while the flag is still set.
		if (backPressedOnce)
			super.onBackPressed();
		else {
			backPressedOnce = true;
			Toast.makeText(this, R.string.message_press_back_again, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new MainFlagResetRunnable(this), 2500);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onGroupExpand(int groupPosition) {	
		// Positions below transactionTypeIds.length are transaction groups; the position equal to it
		// is the timeline.
		if (groupPosition == App.transactionTypeIds.length) { 	// if the timeline group is getting expanded, open timeline activity.
			if (timeLineIntent == null)
				timeLineIntent = new Intent(this, TimeLineAct.class);
			startActivity(timeLineIntent);
			overridePendingTransition(R.anim.down_slide_enter, R.anim.up_slide_exit); // timeline enter animation
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dash_bVmanager: openCarManager();
		break;
		case R.id.carHead_rl : openCarsSelector();
		break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Short-circuit order means restoreBackup runs only after the request code, result code and
		// data checks all pass. A cancelled chooser or another result tried no import and says
		// nothing.
		if (requestCode == 27062015 && resultCode == RESULT_OK && data != null
				&& App.getInstance().getDbHelper().restoreBackup(data.getData().getPath()))
			Toast.makeText(this, R.string.message_import_done, Toast.LENGTH_LONG).show();
		else if (requestCode == 27062015 && resultCode == RESULT_OK)
			Toast.makeText(this, R.string.error_import_failed, Toast.LENGTH_LONG).show();
	}
}
