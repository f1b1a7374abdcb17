/*
 * Lets the user pick how often notifications come, in days, from six radio choices (1, 3, 7, 30,
 * 45 or 60). onCreate reads the stored frequency and checks the matching button. From then on,
 * onCheckedChanged keeps freqDays in step with the checked button. saveAndFinish writes the value
 * back to App and closes the screen. The set button's click is handled by a
 * NotifsMenuClickListener built with this activity.
 */
package com.valtenor.carreg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.mojauto.R;

public class NotifsMenuAct extends Activity implements RadioGroup.OnCheckedChangeListener {

    private int freqDays;
    private RadioGroup freqGroup;

    /**
     * Maps a day count to its radio button; any value outside the six choices, such as 0 or 14,
     * selects the 7-day button.
     */
    private int dayToRadioId(int days) {
        int radioId;
        switch (days) {
            case 1:
                radioId = R.id.rb1Day;
                break;
            case 3:
                radioId = R.id.rb3Day;
                break;
            case 7:
                radioId = R.id.rb7Day;
                break;
            case 30:
                radioId = R.id.rb30Day;
                break;
            case 45:
                radioId = R.id.rb45Day;
                break;
            case 60:
                radioId = R.id.rb60Day;
                break;
            default:
                radioId = R.id.rb7Day;
                break;
        }
        return radioId;

    }


    protected void saveAndFinish() {
        // A frequency of 0 or less is neither stored nor closes the screen.
        if (freqDays > 0) {
            App.getInstance().setNotificationFrequency(freqDays);
            finish();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the six buttons leave freqDays as it was.
        switch (checkedId) {
            case R.id.rb1Day:
                freqDays = 1;
                break;
            case R.id.rb3Day:
                freqDays = 3;
                break;
            case R.id.rb7Day:
                freqDays = 7;
                break;
            case R.id.rb30Day:
                freqDays = 30;
                break;
            case R.id.rb45Day:
                freqDays = 45;
                break;
            case R.id.rb60Day:
                freqDays = 60;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freqDays = App.getInstance().getNotificationFrequency();
        setContentView(R.layout.dialog_notifications_freq);
        freqGroup = (RadioGroup) findViewById(R.id.rgRoot);
        freqGroup.setOnCheckedChangeListener(this);

        int id = dayToRadioId(freqDays);
        // The listener is attached before this, so if check changes the selection,
        // onCheckedChanged rewrites freqDays to that button's day count.
        freqGroup.check(id);

        findViewById(R.id.dialogB_llSet).setOnClickListener(new NotifsMenuClickListener(this));

    }


}
