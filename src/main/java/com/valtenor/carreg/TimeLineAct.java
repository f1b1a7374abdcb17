/*
 * Shows the transaction timeline for one car or for all cars, and opens the matching editor for a
 * tapped row. onCreate binds the views, turns every type filter on and draws the car header from
 * MainAct.groupTitles. Each onResume starts TransCursorLoadTask with carFilter, and setupAdapter
 * puts the cursor into the list. Tapping the header picks a car through CarsSelectorAct; its
 * result sets carId (0 for all cars) and then either shows the all-cars header or starts
 * TimeLineDetailLoadTask.
 */
package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mojauto.R;

public class TimeLineAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * One flag per entry of App.transactionTypeIds. The array is static, so it is shared across
     * instances and reset on every onCreate.
     */
    protected static boolean[] carFilter;
    /**
     * Never assigned in this class; setupAdapter hands whatever it holds to the list.
     */
    Cursor cursor;
    boolean pending;
    /**
     * 0 stands for all cars.
     */
    int carId;
    View loadingView;
    private SimpleCursorAdapter cursorAdapter;
    private ListView timeLineList;
    private View emptyView, carHeadView, headerView, progressLayout, filterButton;
    private TextView carNameView, carMfctView, carModelView, carYearView;
    private ImageView cornerView, colorLabelView, carLogoView, groupLikeView;
    private Intent carSelectorIntent, filterIntent;
    private Intent eOilIntent, brakeIntent, acIntent, gbIntent, tireIntent, batteryIntent, currentIntent, partIntent;
    final SimpleCursorAdapter.ViewBinder viewBinder = new TimeLineViewBinder(this);

    private void bindViews() {


        carHeadView = findViewById(R.id.carHead_rl);
        loadingView = findViewById(R.id.carHead_pbLoading);
        progressLayout = findViewById(R.id.llFetechProgess);
        headerView = findViewById(R.id.tLine_llHeader);
        filterButton = findViewById(R.id.dash_bFilter);

        colorLabelView = (ImageView) findViewById(R.id.carHead_ivColorLable);
        carLogoView = (ImageView) findViewById(R.id.carHead_ivLogo);
        groupLikeView = (ImageView) findViewById(R.id.tLine_ivGroupLike);
        cornerView = (ImageView) findViewById(R.id.carHead_ivCorner);

        carNameView = (TextView) findViewById(R.id.carHead_tvCarName);
        carMfctView = (TextView) findViewById(R.id.carHead_tvCarMfct);
        carModelView = (TextView) findViewById(R.id.carHead_tvCarModel);
        carYearView = (TextView) findViewById(R.id.carHead_tvMfctYear);

        timeLineList = (ListView) findViewById(R.id.tLine_lvTimeLine);
        // Inflated without attaching; setupAdapter later adds it to the list's parent.
        emptyView = App.layoutInflater.inflate(R.layout.message_no_trans, (ViewGroup) findViewById(R.id.llRoot), false);

        carHeadView.setOnClickListener(this);
        headerView.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        timeLineList.setOnItemClickListener(this);
    }

    /**
     * Opens the editor that matches a transaction code as an existing record of car vId. Unknown
     * codes open nothing.
     */
    private void startEditor(int transCode, int _id, int vId) {
        Intent idIntent;
        // Each transaction code maps to one editor; for example, 1596 opens PartEditAct.
        switch (transCode) {
            case 1591:
                if (eOilIntent == null) {
                    eOilIntent = new Intent(this, EOilEditAct.class);
                }
                idIntent = eOilIntent;
                break;

            case 1593:
                if (acIntent == null) {
                    acIntent = new Intent(this, AcEditAct.class);
                }
                idIntent = acIntent;
                break;

            case 7015:
                if (gbIntent == null) {
                    gbIntent = new Intent(this, GBEditAct.class);
                }
                idIntent = gbIntent;
                break;

            case 1595:
                if (tireIntent == null) {
                    tireIntent = new Intent(this, TireEditAct.class);
                }
                idIntent = tireIntent;
                break;

            case 1594:
                if (batteryIntent == null) {
                    batteryIntent = new Intent(this, BatteryEditAct.class);
                }
                idIntent = batteryIntent;
                break;

            case 1592:
                if (brakeIntent == null) {
                    brakeIntent = new Intent(this, BrakeEditAct.class);
                }
                idIntent = brakeIntent;
                break;

            case 28014:
                if (currentIntent == null) {
                    currentIntent = new Intent(this, CurrentEditAct.class);
                }
                idIntent = currentIntent;
                break;

            case 1596:
                if (partIntent == null) {
                    partIntent = new Intent(this, PartEditAct.class);
                }
                idIntent = partIntent;
                break;

            default:
                idIntent = null;
                break;
        }

        // The intents are cached and reused, so every extra is set again on each launch.
        if (idIntent != null) {
            idIntent.putExtra("isNew", false);
            idIntent.putExtra("_id", _id);
            // The record's own car, which differs from the selected one in the all-cars list.
            idIntent.putExtra("v_id", vId);
            startActivity(idIntent);
            overridePendingTransition(R.anim.right_slide_enter, R.anim.left_slide_exit);
        }

    }

    void showCarHeader(String[] groupValueAry) {
        // Needs at least seven entries, of which entries 1 to 6 are used. A null or shorter array
        // leaves the header, including its loading indicator, unchanged.
        if (groupValueAry != null && groupValueAry.length > 6) {
            cornerView.setVisibility(View.VISIBLE);
            carNameView.setText(groupValueAry[1]);
            carMfctView.setVisibility(View.VISIBLE);
            carMfctView.setText(groupValueAry[2]);
            // Entry 3 holds a drawable resource id and entry 4 a color int, both as text;
            // non-numeric text throws NumberFormatException.
            carLogoView.setImageResource(Integer.parseInt(groupValueAry[3]));
            colorLabelView.setVisibility(View.VISIBLE);
            colorLabelView.setBackgroundColor(Integer.parseInt(groupValueAry[4]));
            carModelView.setVisibility(View.VISIBLE);
            carModelView.setText(groupValueAry[5]);
            carYearView.setVisibility(View.VISIBLE);
            carYearView.setText(groupValueAry[6]);
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    final void setupAdapter() {

        // The first call builds the adapter and attaches the empty view; later calls only swap the
        // cursor.
        if (cursorAdapter == null) {

            // Columns and row views pair up by position; for example, "transKm_key" fills
            // R.id.tl_tvTransMi. viewBinder may take over the binding of any of them.
            String[] timeLineEntryKeys = {"unixTime_key", "rgbInt_key", "logoPicName_key", "transKm_key",
                    "trans_code_key", "mileageUnit_key"};
            int[] timeLineEntryIds = {R.id.tl_tvDate, R.id.tl_ivColorLable, R.id.tl_ivMLogo, R.id.tl_tvTransMi,
                    R.id.tl_ivTransIcon, R.id.tl_tvMiUnit};
            cursorAdapter = new SimpleCursorAdapter(this, R.layout.row_timeline, cursor, timeLineEntryKeys, timeLineEntryIds);

            cursorAdapter.setViewBinder(viewBinder);
            timeLineList.setAdapter(cursorAdapter);
            ((ViewGroup) timeLineList.getParent()).addView(emptyView);
            timeLineList.setEmptyView(emptyView);

        } else {
            // changeCursor also closes the previous cursor.
            cursorAdapter.changeCursor(cursor);
        }

    }

    private void showAllCars() {
        // The all-cars header keeps only the name and the all icon.
        cornerView.setVisibility(View.INVISIBLE);
        carMfctView.setVisibility(View.INVISIBLE);
        colorLabelView.setVisibility(View.INVISIBLE);
        carModelView.setVisibility(View.INVISIBLE);
        carYearView.setVisibility(View.INVISIBLE);
        carLogoView.setImageResource(R.drawable.all_icon);
        carNameView.setText(R.string.button_all_vehicle);
    }

    private void closeTimeline() {
        groupLikeView.setImageResource(R.drawable.expander_open_holo_light);
        finish();
        overridePendingTransition(R.anim.up_slide_enter, R.anim.down_slide_exit);
    }

    public void setLoading(boolean loading) {
        // Does nothing until bindViews has found both views.
        if (progressLayout != null && timeLineList != null) {

            // While loading, the list stays INVISIBLE, so it keeps its place in the layout.
            progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
            timeLineList.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {

            switch (requestCode) {
                case 303214:

                    // The all-cars flag wins over any v_id; a missing v_id gives -1.
                    if (data.getBooleanExtra("allCarsButKey", false)) {
                        carId = 0;
                        showAllCars();

                    } else {
                        carId = data.getIntExtra("v_id", -1);
                        TimeLineDetailLoadTask setupCarHeadTask = new TimeLineDetailLoadTask(this);
                        setupCarHeadTask.execute(carId);

                    }
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        closeTimeline();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dash_bFilter:
                if (filterIntent == null) {
                    filterIntent = new Intent(this, FilterAct.class);
                }
                // The filter screen's result is not handled here; the list reloads in onResume,
                // which reads carFilter.
                startActivityForResult(filterIntent, 1532014);
                break;
            case R.id.tLine_llHeader:
                closeTimeline();
                break;

            case R.id.carHead_rl:
                if (carSelectorIntent == null) {
                    carSelectorIntent = new Intent(this, CarsSelectorAct.class);
                }
                carSelectorIntent.putExtra("selectorFootBut", 12428);
                startActivityForResult(carSelectorIntent, 303214);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar icon is set only above HONEYCOMB_MR2; the NewApi lint warning is
        // suppressed for this call.
        if (App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
            getActionBar().setIcon(R.drawable.car_reg_white);
        }
        setContentView(R.layout.display_timeline);
        // Every transaction type starts out visible.
        carFilter = new boolean[App.transactionTypeIds.length];
        for (int i = 0; i < carFilter.length; i++) {
            carFilter[i] = true;
        }
        bindViews();
        // Starts on the app's selected car.
        carId = App.getInstance().getSelectedCarId();

        showCarHeader(MainAct.groupTitles);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // id is the row id the cursor adapter reads from the cursor's _id column, narrowed to int.
        int _id = (int) id;
        // The type code comes from the database and the car from the row's v_id column, so an
        // all-cars list opens each record with its own car.
        int recordTypeCode = App.getInstance().getDbSession().getTransactionCode(_id);
        Cursor row = (Cursor) parent.getItemAtPosition(position);
        startEditor(recordTypeCode, _id, row.getInt(row.getColumnIndex("v_id")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from an editor or the filter screen, so
        // edits and filter changes appear.
        TransCursorLoadTask refreshTimeLineTask = new TransCursorLoadTask(this);
        refreshTimeLineTask.execute(carFilter);
    }
}
