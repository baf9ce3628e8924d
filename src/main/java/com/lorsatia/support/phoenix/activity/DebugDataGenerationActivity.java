/*
 * Form for generating debug usage data. onCreate fills each reused row layout with a title, a unit
 * and a default amount: 6 GB domestic and 3 GB roaming data, 1000 domestic voice minutes and
 * texts, 100 for the long-distance and roaming rows, and a 3-month period. The data and period
 * rows get popup menus whose selection lives in the unit button's tag: a DataUnit for data and a
 * string for the period. The package-visible helpers parseAmount, getDataUnit and getDays turn the
 * fields back into values. getDays converts a number of months into the exact count of days back
 * from today.
 */
package com.lorsatia.support.phoenix.activity;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatia.support.phoenix.R;

import java.util.Calendar;

import unnamed.DataUnit;
import unnamed.Logger;

public class DebugDataGenerationActivity extends BaseActivity
{
    Button domesticDataUnitButton, roamingDataUnitButton, periodUnitButton;
    EditText domesticDataInput, domesticVoiceInput, longDistanceVoiceInput, domesticTextInput,
            longDistanceTextInput, roamingVoiceInput, roamingTextInput, roamingDataInput;
    private EditText periodInput;
    CheckBox startTodayCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // content_frame comes from the layout set up by super.onCreate, as no setContentView is
        // called here.
        LinearLayout frame = (LinearLayout) findViewById(R.id.content_frame);
        View v = LayoutInflater.from(this).inflate(R.layout.debug_date_gen, frame, false);
        frame.addView(v);

        //find buttons
        Button goButton = (Button)findViewById(R.id.btn_generate);
        // These activity-level lookups only find views inside v because v was added to the frame
        // just above; doing them before addView would return null.
        goButton.setOnClickListener(new GenerateDataClickListener(this));

        Button settingsButton = (Button)findViewById(R.id.btn_date_settings);
        settingsButton.setOnClickListener(new DateSettingsClickListener(this));

       //initialise data view
        TextView domesticDataTitle = (TextView)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.title);
        domesticDataTitle.setText(R.string.data_to_generate);
        domesticDataUnitButton = (Button)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.dropdown);
        domesticDataUnitButton.setText(R.string.gibibyte);
        // The tag holds a DataUnit object, which getDataUnit casts back, so whatever the menu
        // listener stores here must also be a DataUnit or that cast fails.
        domesticDataUnitButton.setTag(DataUnit.Gibibyte);
        domesticDataInput = (EditText)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.edit_text);
        domesticDataInput.setText("6");
        // setRawInputType only chooses the numeric keyboard with a decimal point. It installs no
        // digit filter, so the text can still hold characters a number parser rejects.
        domesticDataInput.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        PopupMenu domesticDataUnitMenu = new PopupMenu(this, domesticDataUnitButton, 0);
        domesticDataUnitMenu.getMenu().add(getString(R.string.mebibyte));
        domesticDataUnitMenu.getMenu().add(getString(R.string.gibibyte));
        domesticDataUnitMenu.setOnMenuItemClickListener(new DataUnitMenuListener(this));
        domesticDataUnitButton.setOnClickListener(new DataUnitClickListener(this, domesticDataUnitMenu));

        //initalise roaming data view
        TextView roamingDataTitle = (TextView)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.title);
        roamingDataTitle.setText(R.string.data_to_generate);
        roamingDataUnitButton = (Button)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.dropdown);
        roamingDataUnitButton.setText(R.string.gibibyte);
        roamingDataUnitButton.setTag(DataUnit.Gibibyte);
        roamingDataInput = (EditText)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.edit_text);
        roamingDataInput.setText("3");
        roamingDataInput.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        PopupMenu roamingDataUnitMenu = new PopupMenu(this, roamingDataUnitButton, 0);
        // add(int) takes a string resource id, so this menu shows the same titles as the getString
        // calls in the domestic menu.
        roamingDataUnitMenu.getMenu().add(R.string.mebibyte);
        roamingDataUnitMenu.getMenu().add(R.string.gibibyte);
        roamingDataUnitMenu.setOnMenuItemClickListener(new RoamingDataUnitMenuListener(this));
        roamingDataUnitButton.setOnClickListener(new RoamingDataUnitClickListener(this, roamingDataUnitMenu));

        //find voice view and initialise
        TextView voiceTitle = (TextView)findViewById(R.id.row_voice_limit).findViewById(R.id.title);
        voiceTitle.setText(R.string.voice_to_generate);
        // Voice and text rows have a fixed unit label instead of a dropdown, so their amounts are
        // read without any unit choice.
        TextView voiceUnit = (TextView)findViewById(R.id.row_voice_limit).findViewById(R.id.unit);
        voiceUnit.setText(R.string.minutes);
        domesticVoiceInput = (EditText)findViewById(R.id.row_voice_limit).findViewById(R.id.edit_text);
        domesticVoiceInput.setText("1000");
        // Integer-only keyboard, matching the Integer.parseInt in parseAmount.
        domesticVoiceInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //find long distance voice view and initialise
        TextView voiceLdTitle = (TextView)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.title);
        voiceLdTitle.setText(R.string.long_distance_voice_to_generate);
        TextView voiceLdUnit = (TextView)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.unit);
        voiceLdUnit.setText(R.string.minutes);
        longDistanceVoiceInput = (EditText)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.edit_text);
        longDistanceVoiceInput.setText("100");
        longDistanceVoiceInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //find domestic text view and initialise
        TextView textTitle = (TextView)findViewById(R.id.row_text_limit).findViewById(R.id.title);
        textTitle.setText(R.string.text_to_generate);
        TextView textUnit = (TextView)findViewById(R.id.row_text_limit).findViewById(R.id.unit);
        textUnit.setText(R.string.texts);
        domesticTextInput = (EditText)findViewById(R.id.row_text_limit).findViewById(R.id.edit_text);
        domesticTextInput.setText("1000");
        domesticTextInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //find long distance text view and initialise
        TextView textLdTitle = (TextView)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.title);
        textLdTitle.setText(R.string.long_distance_text_to_generate);
        TextView textLdUnit = (TextView)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.unit);
        textLdUnit.setText(R.string.texts);
        longDistanceTextInput = (EditText)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.edit_text);
        longDistanceTextInput.setText("100");
        longDistanceTextInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //find roaming voice view and initialise
        TextView roamingVoiceTitle = (TextView)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.title);
        roamingVoiceTitle.setText(R.string.voice_to_generate);
        TextView roamingVoiceUnit = (TextView)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.unit);
        roamingVoiceUnit.setText(R.string.minutes);
        roamingVoiceInput = (EditText)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.edit_text);
        roamingVoiceInput.setText("100");
        roamingVoiceInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //find roaming text view and initialise
        TextView roamingTextTitle = (TextView)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.title);
        roamingTextTitle.setText(R.string.text_to_generate);
        TextView roamingTextUnit = (TextView)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.unit);
        roamingTextUnit.setText(R.string.texts);
        roamingTextInput = (EditText)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.edit_text);
        roamingTextInput.setText("100");
        roamingTextInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //find period view and initialise
        TextView periodTitle = (TextView)findViewById(R.id.row_data_period).findViewById(R.id.title);
        periodTitle.setText(R.string.period_to_generate);
        periodUnitButton = (Button)findViewById(R.id.row_data_period).findViewById(R.id.dropdown);
        periodUnitButton.setText(R.string.months);
        // The tag is the localized months text, while getDays switches on the literal "months" and
        // "weeks". Those cases only match when the resources read exactly those words; any other
        // tag keeps the number as days.
        periodUnitButton.setTag(getString(R.string.months));
        periodInput = (EditText)findViewById(R.id.row_data_period).findViewById(R.id.edit_text);
        periodInput.setText("3");
        periodInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        PopupMenu periodUnitMenu = new PopupMenu(this, periodUnitButton, 0);
        periodUnitMenu.getMenu().add(getString(R.string.days));
        periodUnitMenu.getMenu().add(getString(R.string.weeks));
        periodUnitMenu.getMenu().add(getString(R.string.months));
        periodUnitMenu.setOnMenuItemClickListener(new PeriodMenuListener(this));
        periodUnitButton.setOnClickListener(new PeriodClickListener(this, periodUnitMenu));

        //start date cb
        startTodayCheckBox = (CheckBox)findViewById(R.id.cb_start_today);
    }

    final String getText(EditText et)
    {
        return et.getText().toString();
    }

    /**
     * Text that is not an integer is logged and counts as 0. With isTime the result is multiplied
     * by 60 after parsing, so "5" gives 300 and a failed parse stays 0.
     */
    final int parseAmount(EditText et, boolean isTime)
    {
        int amount = 0;
        try
        {
            amount = Integer.parseInt(et.getText().toString());
        }
        catch (NumberFormatException e)
        {
            Logger.error("DebugDataGen", e.getMessage(), e);
        }

        if (isTime)
        {
            amount = amount * 60;
        }

        return amount;
    }

    /**
     * Unchecked cast of the tag set in onCreate; a null tag returns null.
     */
    final DataUnit getDataUnit(Button dataUnitButton)
    {
        return (DataUnit) dataUnitButton.getTag();
    }

    /**
     * Unlike parseAmount, the period text is parsed without a catch, so empty or non-numeric input
     * throws NumberFormatException to the caller.
     */
    final int getDays()
    {
        int amount = Integer.parseInt(periodInput.getText().toString());
        int days = amount;

        //days are used as entered, so no unit check needed
        switch ((String)periodUnitButton.getTag()) {
            // Counts back from today: the days already passed this month plus the full lengths of
            // the previous amount months. For 15 March with amount 2 in a non-leap year, that is
            // 14 days; the calendar then moves to 28 February, adds 28 and then January's 31,
            // giving 73. Amount 0 gives only the elapsed days.
            case "months":
                Calendar cal = Calendar.getInstance();
                //find how many days it is to the beginning of the month
                if (cal.get(Calendar.DAY_OF_MONTH) != 1)
                {
                    // Completed days before today, e.g. 14 on the 15th; resetting to the 1st lets
                    // the next step land on the previous month's last day.
                    days = cal.get(Calendar.DAY_OF_MONTH) - 1;
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                }
                else
                {
                    // On the 1st no days of this month have passed, and the calendar is already on
                    // the 1st.
                    days = 0;
                }

                //last day of the previous month
                cal.add(Calendar.DAY_OF_YEAR, -1);
                for (int i = amount; i > 0; i--)
                {
                    // Only the month's length is read, so any day clamping that
                    // Calendar.add(MONTH, -1) applies does not affect the sum.
                    int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    days += maxDays;
                    cal.add(Calendar.MONTH, -1);
                }

                break;
            case "weeks":
                // For example 3 weeks gives 21 days.
                days = amount * 7;
                break;
        }

        return days;
    }
}
