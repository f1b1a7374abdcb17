/*
 * Lets the user set a six-digit odometer reading, 0 to 999999, either by typing into one EditText
 * or by stepping each digit with its own up and down arrow, and returns it to the caller as the
 * int extra "transKm_key". The int array digits is the model for arrow mode, with index 0 as the
 * ones digit. showEditMode and showArrowMode copy the value between digits and the EditText
 * whenever the mode changes. Long presses set upHeld or downHeld and post a MileageRepeatRunnable
 * to handler, and a touch release clears the flag. saveAndFinish reads whichever side is active,
 * and onPause reports RESULT_CANCELED if the screen closes without it.
 */
package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mojauto.R;

public class MileageEditAct extends Activity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Trims the string and left-pads it with zeros to six characters; strings already six or
     * longer come back as trimmed, e.g. " 4521" gives "004521".
     */
    protected static String padLeadingZeros( String str )
    {
        String result = str.trim();
        while ( result.length() < 6 )
            result = "0".concat( result );
        return result;
    }

    /**
     * Zero and every negative value, the -1 marker included, give "000000"; 4521 gives "004521".
     */
    protected static String formatMileage( int mileage )
    {
        return ( mileage > 0 ) ? padLeadingZeros( String.valueOf( mileage ) )
                : "000000";
    }

    private Intent startIntent;
    /**
     * Set only by saveAndFinish, so that onPause does not replace its RESULT_OK with
     * RESULT_CANCELED.
     */
    private boolean resultSet = false;
    /**
     * Created in onCreate on the UI thread, so runnables posted from onLongClick run on that same
     * thread.
     */
    Handler        handler;
    // main Views to be tracked
    private View upArrow6;
    private View upArrow5;
    private View upArrow4;
    private View upArrow3;
    private View upArrow2;
    private View upArrow1;
    private View downArrow6;
    private View downArrow5;
    private View downArrow4;
    private View downArrow3;
    private View downArrow2;
    private View downArrow1;
    private View digitsLayout;
    private View fullArrowsLayout;
    private LinearLayout upArrowsLayout;
    private LinearLayout downArrowsLayout;
    private ToggleButton showArrowsToggle;
    private RadioButton arrowsRadio;
    private RadioButton editTextRadio;
    private View saveButton;
    private EditText mileageEditText;
    private TextView digit1View;
    private TextView digit2View;
    private TextView digit3View;
    private TextView digit4View;
    private TextView digit5View;
    private TextView digit6View;
    // input action trackers
    private boolean editTextMode;
    /**
     * Obtained in onCreate before initDisplay, because showEditMode calls it straight away.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Both counters are reset to 0 in onTouch when a held arrow is released.
     */
    int upRepeatCount = 0;
    int downRepeatCount = 0;
    // for individual working digit values range 0-9
    private int[] digits = new int[6]; // 6 digits array (range of
                                       // Mileage values 0-999999)

    private int mileage; // for Odometer result

    /**
     * Set by onLongClick for a held arrow and cleared by onTouch on ACTION_UP or ACTION_CANCEL;
     * the up and down arrows of one position post identical runnables, so these flags are the only
     * thing that differs between the two directions.
     */
    boolean upHeld = false;
    boolean downHeld = false;

    // initializations methods
    private void initDisplay()
    {
        // -1 is the default when the caller passed no "transKm_key"; the screen then opens at
        // 000000.
        if ( mileage == -1 )
            mileage = 0;
        // The value goes through digits first so that showEditMode, which fills the EditText from
        // digitsToString, shows it zero-padded: 4521 appears as "004521".
        setDigitsFromString( String.valueOf( mileage ) );
        showEditMode();
    }

    /**
     * Must run after setContentView. Routes every click, long click and arrow touch to this
     * activity's own handlers, which then branch on the view id.
     */
    private void bindViews()
    {
        fullArrowsLayout = findViewById( R.id.mileage_llFullArrows );
        saveButton = findViewById( R.id.dialogB_llSet );
        upArrow6 = findViewById( R.id.mileage_bUpArrow6 ); // ^
        upArrow5 = findViewById( R.id.mileage_bUpArrow5 );
        upArrow4 = findViewById( R.id.mileage_bUpArrow4 );
        upArrow3 = findViewById( R.id.mileage_bUpArrow3 );
        upArrow2 = findViewById( R.id.mileage_bUpArrow2 );
        upArrow1 = findViewById( R.id.mileage_bUpArrow1 );
        downArrow6 = findViewById( R.id.mileage_bDownArrow6 ); // v
        downArrow5 = findViewById( R.id.mileage_bDownArrow5 );
        downArrow4 = findViewById( R.id.mileage_bDownArrow4 );
        downArrow3 = findViewById( R.id.mileage_bDownArrow3 );
        downArrow2 = findViewById( R.id.mileage_bDownArrow2 );
        downArrow1 = findViewById( R.id.mileage_bDownArrow1 );
        upArrowsLayout = ( LinearLayout ) findViewById(R.id.mileage_llUpArrows);
        downArrowsLayout = ( LinearLayout )findViewById(R.id.mileage_llDownArrows);
        digitsLayout = findViewById(R.id.mileage_llDigits);
        editTextRadio = ( RadioButton )findViewById(R.id.mileage_rbEditText);
        arrowsRadio = ( RadioButton ) findViewById(R.id.mileage_rbArrows);
        showArrowsToggle = ( ToggleButton )findViewById(R.id.mileage_tbShowArrows);
        mileageEditText = ( EditText )findViewById(R.id.mileage_etMileage);
        digit6View = ( TextView )findViewById(R.id.mileage_tvDigit6); // hundred
                                                                    // thousands
        digit5View = ( TextView )findViewById(R.id.mileage_tvDigit5); // ten
                                                                    // thousands
        digit4View = ( TextView )findViewById(R.id.mileage_tvDigit4); // thousands
        digit3View = ( TextView )findViewById(R.id.mileage_tvDigit3); // hundreds
        digit2View = ( TextView )findViewById(R.id.mileage_tvDigit2);
        digit1View = ( TextView )findViewById(R.id.mileage_tvDigit1);

        // set font
        mileageEditText.setTypeface (App.getInstance().getDigitalFont());
        digit6View.setTypeface(App.getInstance().getDigitalFont());
        digit5View.setTypeface(App.getInstance().getDigitalFont());
        digit4View.setTypeface(App.getInstance().getDigitalFont());
        digit3View.setTypeface(App.getInstance().getDigitalFont());
        digit2View.setTypeface(App.getInstance().getDigitalFont());
        digit1View.setTypeface(App.getInstance().getDigitalFont());

        // all clicks go to this
        editTextRadio.setOnClickListener( this );
        arrowsRadio.setOnClickListener( this );
        saveButton.setOnClickListener( this );
        mileageEditText.setOnClickListener( this );
        digitsLayout.setOnClickListener( this );
        upArrow6.setOnClickListener( this );
        upArrow5.setOnClickListener( this );
        upArrow4.setOnClickListener( this );
        upArrow3.setOnClickListener( this );
        upArrow2.setOnClickListener( this );
        upArrow1.setOnClickListener( this );
        downArrow6.setOnClickListener( this );
        downArrow5.setOnClickListener( this );
        downArrow4.setOnClickListener( this );
        downArrow3.setOnClickListener( this );
        downArrow2.setOnClickListener( this );
        downArrow1.setOnClickListener( this );

        // long press go here
        upArrow6.setOnLongClickListener( this );
        upArrow5.setOnLongClickListener( this );
        upArrow4.setOnLongClickListener( this );
        upArrow3.setOnLongClickListener( this );
        upArrow2.setOnLongClickListener( this );
        upArrow1.setOnLongClickListener( this );
        downArrow6.setOnLongClickListener( this );
        downArrow5.setOnLongClickListener( this );
        downArrow4.setOnLongClickListener( this );
        downArrow3.setOnLongClickListener( this );
        downArrow2.setOnLongClickListener( this );
        downArrow1.setOnLongClickListener( this );

        // touches go here
        upArrow6.setOnTouchListener( this );
        upArrow5.setOnTouchListener( this );
        upArrow4.setOnTouchListener( this );
        upArrow3.setOnTouchListener( this );
        upArrow2.setOnTouchListener( this );
        upArrow1.setOnTouchListener( this );
        downArrow6.setOnTouchListener( this );
        downArrow5.setOnTouchListener( this );
        downArrow4.setOnTouchListener( this );
        downArrow3.setOnTouchListener( this );
        downArrow2.setOnTouchListener( this );
        downArrow1.setOnTouchListener( this );

        // Selecting all on focus lets a new reading replace the old one without deleting it first.
        mileageEditText.setSelectAllOnFocus( true );
        showArrowsToggle.setOnCheckedChangeListener( this );

        // set a 6 dig filter on internal mileage EditText Value
        InputFilter[] msgFilterArray = new InputFilter[1];
        // IntRangeInputFilter bounds typed input to 0..999999, the same range the six digits can
        // hold.
        msgFilterArray[0] = new IntRangeInputFilter( 0, 999999 );
        mileageEditText.setFilters( msgFilterArray );
    }

    // individual ArrowButton clicked
    void incrementDigit( int viewNum )
    {
        // viewNum 1..6 selects digits[viewNum - 1] and its TextView; any other value changes
        // nothing. Each digit wraps from 9 to 0 on its own with no carry, so stepping up 000019 at
        // position 1 gives 000010, not 000020.
        switch ( viewNum )
        {
        case 6:
            if ( digits[5] < 9 )
                digits[5]++;
            else
                digits[5] = 0;
            digit6View.setText( Integer.toString( digits[5] ) );
            break;
        case 5:
            if ( digits[4] < 9 )
                digits[4]++;
            else
                digits[4] = 0;
            digit5View.setText( Integer.toString( digits[4] ) );
            break;
        case 4:
            if ( digits[3] < 9 )
                digits[3]++;
            else
                digits[3] = 0;
            digit4View.setText( Integer.toString( digits[3] ) );
            break;
        case 3:
            if ( digits[2] < 9 )
                digits[2]++;
            else
                digits[2] = 0;
            digit3View.setText( Integer.toString( digits[2] ) );
            break;
        case 2:
            if ( digits[1] < 9 )
                digits[1]++;
            else
                digits[1] = 0;
            digit2View.setText( Integer.toString( digits[1] ) );
            break;
        case 1:
            if ( digits[0] < 9 )
                digits[0]++;
            else
                digits[0] = 0;
            digit1View.setText( Integer.toString( digits[0] ) );
            break;
        }// end switch
    }

    final void decrementDigit( int viewNum )
    {
        // Mirror of incrementDigit: a digit at 0 wraps to 9 without borrowing, so 000100 stepped
        // down at position 1 gives 000109.
        switch ( viewNum )
        {
        case 6:
            if ( digits[5] > 0 )
                digits[5]--;
            else
                digits[5] = 9;
            digit6View.setText( Integer.toString( digits[5] ) );
            break;
        case 5:
            if ( digits[4] > 0 )
                digits[4]--;
            else
                digits[4] = 9;
            digit5View.setText( Integer.toString( digits[4] ) );
            break;
        case 4:
            if ( digits[3] > 0 )
                digits[3]--;
            else
                digits[3] = 9;
            digit4View.setText( Integer.toString( digits[3] ) );
            break;
        case 3:
            if ( digits[2] > 0 )
                digits[2]--;
            else
                digits[2] = 9;
            digit3View.setText( Integer.toString( digits[2] ) );
            break;
        case 2:
            if ( digits[1] > 0 )
                digits[1]--;
            else
                digits[1] = 9;
            digit2View.setText( Integer.toString( digits[1] ) );
            break;
        case 1:
            if ( digits[0] > 0 )
                digits[0]--;
            else
                digits[0] = 9;
            digit1View.setText( Integer.toString( digits[0] ) );
            break;
        }// end switch

    }

    private String digitsToString()
    {
        String result = "";
        try
        {
            // Joins from the most significant digit, digits[5], down to digits[0], so
            // {3,2,1,0,0,0} gives "000123"; the result feeds both the EditText and
            // Integer.parseInt in saveAndFinish.
            result = "" + digits[5] + digits[4] + digits[3] + digits[2]
                    + digits[1] + digits[0];
        } catch ( Exception e )
        {
            Log.e( "CarMiEditAct", " !!! getArrows() Exception : "
                    + e.toString() );
            result = "000000";
        }
        return result;
    }

    /**
     * Right-aligns the string into digits: the last character lands in digits[0], and positions
     * the string does not reach are zeroed. Tracing "123": i=5, 4 and 3 get 0, then i=2 gets 1,
     * i=1 gets 2 and i=0 gets 3, giving 000123. An empty string zeroes all six.
     */
    private void setDigitsFromString( String newtime )
    {
        if ( digits == null ) return;// error!!

        String curValue = newtime.trim(); // spaces get trimmed
        int strlen = curValue.length();
        int k = 0; // reverse counting variable
        for ( int i = digits.length - 1; i > -1; i-- ) // -- control for
                                                       // reverse counting
        {
            // Subtracting 48, the character code of '0', below turns a digit character into its
            // value.
            if ( i <= strlen - 1 )
            {
                // convert char 0-9 to int 0-9
                digits[i] = ( curValue.charAt( k ) - 48 );
                // k stops at strlen - 1, which keeps charAt inside the string.
                if ( k < strlen - 1 ) k++;
            } else
                digits[i] = 0; // auto fill 0 to unset digits
        }

        try
        {
            // Each TextView shows the digit one index below its own number, so digit6View shows
            // digits[5].
            digit6View.setText( String.valueOf( digits[5] ) );
            digit5View.setText( String.valueOf( digits[4] ) );
            digit4View.setText( String.valueOf( digits[3] ) );
            digit3View.setText( String.valueOf( digits[2] ) );
            digit2View.setText( String.valueOf( digits[1] ) );
            digit1View.setText( String.valueOf( digits[0] ) );
        } catch ( Exception e )
        {
            Log.e( "CarMiEditAct", " !!! setArrows() Exception : "
                    + e.toString() );
            digit6View.setText( String.valueOf( 0 ) );
            digit5View.setText( String.valueOf( 0 ) );
            digit4View.setText( String.valueOf( 0 ) );
            digit3View.setText( String.valueOf( 0 ) );
            digit2View.setText( String.valueOf( 0 ) );
            digit1View.setText( String.valueOf( 0 ) );
        }// end catch
    }

    private void showEditMode()
    {
        // Copies digits into the EditText so arrow changes carry over into typing, and disables
        // only the direct children of both arrow rows. The keyboard forced open here is hidden
        // again by showArrowMode.
        editTextMode = true;
        editTextRadio.setChecked( true );
        arrowsRadio.setChecked( false );
        setChildrenEnabled( false, upArrowsLayout );
        setChildrenEnabled( false, downArrowsLayout );
        mileageEditText.setText( digitsToString() );
        mileageEditText.setTextColor( App.resources.getColor( R.color.black ));
        mileageEditText.selectAll();
        inputMethodManager.showSoftInput( editTextRadio,
                InputMethodManager.SHOW_FORCED );
    }

    private void showArrowMode()
    {
        // Reverse of showEditMode: the typed text is parsed into digits before the arrows are
        // enabled, so the first arrow press steps the typed value. The EditText stays on screen,
        // tinted with table_row and with its caret moved to the end.
        editTextMode = false;
        arrowsRadio.setChecked( true );
        editTextRadio.setChecked( false );
        String fromEdit = mileageEditText.getText().toString();
        setDigitsFromString( fromEdit );
        mileageEditText.setSelection( fromEdit.length() );
        mileageEditText.setTextColor( App.resources.getColor( R.color.table_row ));
        setChildrenEnabled( true, upArrowsLayout );
        setChildrenEnabled( true, downArrowsLayout );
        inputMethodManager.hideSoftInputFromWindow(
                editTextRadio.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

    }

    private void saveAndFinish()
    {
        // set Activity Return value
        try
        {
            // The active mode picks the source. In edit mode the typed text is parsed and digits
            // is ignored. In arrow mode the digits are joined, e.g. 0,0,4,5,2,1 as "004521",
            // giving 4521. An empty EditText throws NumberFormatException and returns -1.
            if ( editTextMode )
                mileage = Integer.parseInt( mileageEditText.getText()
                        .toString() );
            else
            {
                mileage = Integer.parseInt( digitsToString() );
            }
        } catch ( NumberFormatException e )
        {
            e.printStackTrace();
            mileage = -1;// unset value for the calling Activity (NO Change)
        }
        // Caps the result at the largest six-digit value, whatever the text held.
        if ( mileage > 999999 ) mileage = 999999;
        // Must be set before finish(), since closing passes through onPause, which would otherwise
        // replace this result with RESULT_CANCELED.
        resultSet = true;
        setResult( RESULT_OK,
                new Intent().putExtra( "transKm_key", mileage ) );
        finish();
    }

    /**
     * Only ends a long-press repeat: an ACTION_UP or ACTION_CANCEL on an arrow of the held
     * direction clears that flag and its repeat count. Returning false lets the normal click and
     * long-click handling see the same events.
     */
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        switch ( v.getId() )
        {
        case R.id.mileage_bUpArrow6:
        case R.id.mileage_bUpArrow5:
        case R.id.mileage_bUpArrow4:
        case R.id.mileage_bUpArrow3:
        case R.id.mileage_bUpArrow2:
        case R.id.mileage_bUpArrow1:
            if ( upHeld ) // long Button was pressed ?
            { // Up mileage View
                if ( event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL )
                {
                    upHeld = false;
                    upRepeatCount = 0; // reset counter
                }
            }
            break;
        case R.id.mileage_bDownArrow6:
        case R.id.mileage_bDownArrow5:
        case R.id.mileage_bDownArrow4:
        case R.id.mileage_bDownArrow3:
        case R.id.mileage_bDownArrow2:
        case R.id.mileage_bDownArrow1:
            if ( downHeld ) // long Button was pressed ?
            { // Down mileage View
                if ( event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL )
                {
                    downHeld = false;
                    downRepeatCount = 0; // reset counter
                }
            }
            break;
        }
        return false;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Open in Edit Mode with given mileage
        startIntent = this.getIntent();
        // finish() does not end onCreate; the layout, views and display are still set up, with
        // mileage left at its default 0.
        if ( startIntent != null )
        {
            mileage = startIntent.getIntExtra( "transKm_key", -1 );
        } else
        {
            Log.e( "CarMiEditAct", " !! NO Starter Intent found! " );
            this.finish();
        }
        // setContentView must precede bindViews, whose findViewById calls need the inflated
        // layout.
        setContentView( R.layout.dialog_mileage );
        bindViews();

        // used for Non-thread repeater for stable view operations
        handler = new Handler();
        // obtain Text Input manager
        inputMethodManager = ( InputMethodManager ) getSystemService( Activity.INPUT_METHOD_SERVICE );
        // Runs last because showEditMode needs both the bound views and inputMethodManager.
        initDisplay();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // RESULT_CANCELED is reported only when the activity is closing without saveAndFinish,
        // e.g. via Back; a pause for another reason leaves the result alone.
        if ( this.isFinishing() )
            if ( !resultSet )
                setResult( RESULT_CANCELED );
    }

    @Override
    public boolean onLongClick( View v )
    {
        // Sets the flag for the arrow's direction and posts a MileageRepeatRunnable with the
        // arrow's position 1..6. Returning false leaves the long press unconsumed, so Android
        // still delivers onClick for the same press on release, adding one ordinary step.
        switch ( v.getId() )
        {
        case R.id.mileage_bUpArrow6:
            upHeld = true;
            handler.post( new MileageRepeatRunnable( this, 6 ) );
            break;
        case R.id.mileage_bUpArrow5:
            upHeld = true;
            handler.post( new MileageRepeatRunnable( this, 5 ) );
            break;
        case R.id.mileage_bUpArrow4:
            upHeld = true;
            handler.post( new MileageRepeatRunnable( this, 4 ) );
            break;
        case R.id.mileage_bUpArrow3:
            upHeld = true;
            handler.post( new MileageRepeatRunnable( this, 3 ) );
            break;
        case R.id.mileage_bUpArrow2:
            upHeld = true;
            handler.post( new MileageRepeatRunnable( this, 2 ) );
            break;
        case R.id.mileage_bUpArrow1:
            upHeld = true;
            handler.post( new MileageRepeatRunnable( this, 1 ) );
            break;
        case R.id.mileage_bDownArrow6:
            downHeld = true;
            handler.post( new MileageRepeatRunnable( this, 6 ) );
            break;
        case R.id.mileage_bDownArrow5:
            downHeld = true;
            handler.post( new MileageRepeatRunnable( this, 5 ) );
            break;
        case R.id.mileage_bDownArrow4:
            downHeld = true;
            handler.post( new MileageRepeatRunnable( this, 4 ) );
            break;
        case R.id.mileage_bDownArrow3:
            downHeld = true;
            handler.post( new MileageRepeatRunnable( this, 3 ) );
            break;
        case R.id.mileage_bDownArrow2:
            downHeld = true;
            handler.post( new MileageRepeatRunnable( this, 2 ) );
            break;
        case R.id.mileage_bDownArrow1:
            downHeld = true;
            handler.post( new MileageRepeatRunnable( this, 1 ) );
            break;
        }
        return false;
    }

    @Override
    public void onClick( View v )
    {
        // Handles short clicks on the save view, the twelve arrows and the four mode-switching
        // views. The mode switches check editTextMode, so tapping the mode already active does not
        // reload the EditText or digits.
        switch ( v.getId() )
        { // for all buttons normal short clicks
        case R.id.dialogB_llSet:
            saveAndFinish();
            break;
        case R.id.mileage_bUpArrow6:
            incrementDigit( 6 );
            break;
        case R.id.mileage_bUpArrow5:
            incrementDigit( 5 );
            break;
        case R.id.mileage_bUpArrow4:
            incrementDigit( 4 );
            break;
        case R.id.mileage_bUpArrow3:
            incrementDigit( 3 );
            break;
        case R.id.mileage_bUpArrow2:
            incrementDigit( 2 );
            break;
        case R.id.mileage_bUpArrow1:
            incrementDigit( 1 );
            break;
        case R.id.mileage_bDownArrow6:
            decrementDigit( 6 );
            break;
        case R.id.mileage_bDownArrow5:
            decrementDigit( 5 );
            break;
        case R.id.mileage_bDownArrow4:
            decrementDigit( 4 );
            break;
        case R.id.mileage_bDownArrow3:
            decrementDigit( 3 );
            break;
        case R.id.mileage_bDownArrow2:
            decrementDigit( 2 );
            break;
        case R.id.mileage_bDownArrow1:
            decrementDigit( 1 );
            break;
        case R.id.mileage_llDigits: // clicking anywhere will work
        case R.id.mileage_rbArrows:
            // Tapping the digit row or the arrows radio in edit mode switches to arrows and
            // carries the typed value into digits.
            if ( editTextMode ) showArrowMode();
            break;
        case R.id.mileage_rbEditText: // clicking anywhere will
        case R.id.mileage_etMileage: // work THE SAME way !
            // Tapping the EditText or its radio in arrow mode returns to typing with the arrow
            // value.
            if ( !editTextMode ) showEditMode();
            break;
        } // end switch
    }

    /**
     * Enables or disables only the direct children of the group; nested views keep their own
     * state.
     */
    protected void setChildrenEnabled( boolean enabled, ViewGroup llV )
    {
        for ( int i = 0; i < llV.getChildCount(); i++ )
        {
            llV.getChildAt( i ).setEnabled( enabled );
        }
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        // Unlike the radio clicks, the toggle switches mode without checking editTextMode. Turning
        // it on re-parses the EditText into digits, and turning it off rewrites the EditText from
        // digits.
        switch ( buttonView.getId() )
        {
        case R.id.mileage_tbShowArrows:
            if ( isChecked )
            {
                // fullArrowsLayout changes visibility only here; the radios switch mode without
                // touching it.
                fullArrowsLayout.setVisibility( View.VISIBLE );
                showArrowsToggle.setTextColor( App.resources.getColor( R.color.white ));
                showArrowMode();
            } else
            {
                fullArrowsLayout.setVisibility( View.GONE );
                showArrowsToggle.setTextColor( App.resources.getColor( R.color.black ));
                showEditMode();
            }
        }
    }
}
