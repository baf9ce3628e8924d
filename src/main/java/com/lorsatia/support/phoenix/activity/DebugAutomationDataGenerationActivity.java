/*
 * Form that collects domestic and roaming data, domestic and roaming face-time amounts, a period,
 * package lists and a start-today flag, and hands them to the data generator. bindViews finds each
 * input and attaches listener objects, and setupDropdown keeps each unit button's current choice
 * in its tag. parseDataUnit, parseTimeAmount and getPeriodDays later read those tags.
 * startDataGeneration gathers all values, starts the asynchronous generation and shows the working
 * text until onDebugGenerateDataComplete sets done. The parsing helpers log bad input and return
 * null or 0 rather than throw.
 */
package com.lorsatia.support.phoenix.activity;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatia.support.phoenix.R;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;

import unnamed.DataUnit;
import unnamed.Logger;

public class DebugAutomationDataGenerationActivity extends BaseActivity
{
    private Button domesticDataUnitButton, roamingDataUnitButton, domesticFaceTimeUnitButton, roamingFaceTimeUnitButton, generateDataButton, timePeriodUnitButton;
    private EditText domesticDataInput, roamingDataInput, domesticFaceTimeInput, roamingFaceTimeInput, timePeriodInput, packageNamesInput;
    private CheckBox startTodayCheckBox;
    TextView generationStatus;
    EditText updatePackagesInput;
    EditText reinstallPackagesInput;
    EditText uninstallPackagesInput;
    private Button updateEventsButton;
    private Button reinstallEventsButton;
    private Button uninstallEventsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("AUTOMATION DEBUG");

        // No setContentView is called here, so content_frame is expected in the layout installed
        // by super.onCreate; a missing frame would fail on addView.
        LinearLayout frame = (LinearLayout) findViewById(R.id.content_frame);
        // Inflating with the parent but attachToRoot false gives the form the frame's layout
        // parameters; the next line attaches it.
        View v = LayoutInflater.from(this).inflate(R.layout.debug_automation_date_gen, frame, false);
        frame.addView(v);

        bindViews(v);
    }

    /**
     * Only GenerateDebugData and CreateInstallationEvent completions set the status to done; other
     * task types leave the text as it is.
     */
    @Override
    public void onDebugGenerateDataComplete(AutomationTaskEnum taskType)
    {
        super.onDebugGenerateDataComplete(taskType);

        switch (taskType)
        {
            case GenerateDebugData:
                generationStatus.setText(R.string.done);
                break;
            case CreateInstallationEvent:
                generationStatus.setText(R.string.done);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the tag left by setupDropdown: "MB" gives Mebibyte, "GB" gives Gibibyte, and any other
     * string gives null. A tag that is not a String is logged and also gives null.
     */
    private DataUnit parseDataUnit(Button dataUnitButton)
    {
        DataUnit dataUnit = null;

        try
        {
            String unit = (String) dataUnitButton.getTag();
            switch (unit)
            {
                case "MB":
                    dataUnit = DataUnit.Mebibyte;
                    break;
                case "GB":
                    dataUnit = DataUnit.Gibibyte;
                    break;
            }
        }
        catch (ClassCastException exception)
        {
            Logger.error("AutomationDataGen", exception.getMessage(), exception);
        }

        return dataUnit;
    }

    /**
     * Returns minutes: "minutes" keeps the number and "hours" multiplies it by 60, so 2 hours
     * gives 120. An unknown unit, a non-String tag or unparsable text gives 0.
     */
    private int parseTimeAmount(EditText input, Button button)
    {
        int amount = 0;

        try
        {
            String unit = (String) button.getTag();
            switch (unit)
            {
                case "minutes":
                    // Empty or non-numeric text throws NumberFormatException, which is logged
                    // and gives 0.
                    amount = Integer.parseInt(input.getText().toString());
                    break;

                case "hours":
                    amount = Integer.parseInt(input.getText().toString());
                    amount = amount * 60;
                    break;
            }
        }
        catch (ClassCastException | NumberFormatException exception)
        {
            Logger.error("AutomationDataGen", exception.getMessage(), exception);
        }

        return amount;
    }

    /**
     * Returns the period in days: the entered number, times 7 when the unit tag is "weeks" (3
     * weeks gives 21). The tag comes from the days and weeks string resources, so the weeks case
     * only matches when that resource reads exactly "weeks"; otherwise the number is used as days.
     */
    private int getPeriodDays()
    {
        int days = 0;

        try
        {
            // Parsing comes before the unit check, so unparsable text skips the multiplication and
            // returns 0.
            days = Integer.parseInt(timePeriodInput.getText().toString());
            switch ((String) timePeriodUnitButton.getTag())
            {
                case "weeks":
                    days *= 7;
                    break;
            }
        }
        catch (ClassCastException | NumberFormatException exception)
        {
            Logger.error("AutomationDataGen", exception.getMessage(), exception);
        }

        return days;
    }

    private void bindViews(View v)
    {
        domesticDataInput = (EditText) v.findViewById(R.id.domestic_data_input);
        domesticDataUnitButton = (Button) v.findViewById(R.id.dropdown_domestic_data_unit);
        setupDropdown(domesticDataUnitButton, "MB", "GB");

        roamingDataInput = (EditText) v.findViewById(R.id.roaming_data_input);
        roamingDataUnitButton = (Button) v.findViewById(R.id.dropdown_roaming_data_unit);
        setupDropdown(roamingDataUnitButton, "MB", "GB");

        domesticFaceTimeInput = (EditText) v.findViewById(R.id.domestic_face_time_input);
        domesticFaceTimeUnitButton = (Button) v.findViewById(R.id.dropdown_domestic_face_time_unit);
        setupDropdown(domesticFaceTimeUnitButton, "minutes", "hours");

        roamingFaceTimeInput = (EditText) v.findViewById(R.id.roaming_face_time_input);
        roamingFaceTimeUnitButton = (Button) v.findViewById(R.id.dropdown_roaming_face_time_unit);
        setupDropdown(roamingFaceTimeUnitButton, "minutes", "hours");

        packageNamesInput = (EditText) v.findViewById(R.id.package_names_input);
        uninstallPackagesInput = (EditText) v.findViewById(R.id.uninstall_packages);
        uninstallEventsButton = (Button) v.findViewById(R.id.btn_uninstall_events);
        uninstallEventsButton.setOnClickListener(new UninstallClickListener(this));

        reinstallPackagesInput = (EditText) v.findViewById(R.id.reinstall_packages);
        reinstallEventsButton = (Button) v.findViewById(R.id.btn_reinstall_events);
        reinstallEventsButton .setOnClickListener(new ReinstallClickListener(this));

        updatePackagesInput = (EditText) v.findViewById(R.id.update_packages);
        updateEventsButton = (Button) v.findViewById(R.id.btn_update_events);
        updateEventsButton.setOnClickListener(new UpdateClickListener(this));

        timePeriodInput = (EditText) v.findViewById(R.id.time_period_input);
        timePeriodUnitButton = (Button) v.findViewById(R.id.dropdown_time_period_unit);
        setupDropdown(timePeriodUnitButton, getString(R.string.days), getString(R.string.weeks));

        generationStatus = (TextView) v.findViewById(R.id.generation_status);
        generateDataButton = (Button) v.findViewById(R.id.btn_generate_data);
        generateDataButton.setOnClickListener(new GenerateClickListener(this));

        startTodayCheckBox = (CheckBox) v.findViewById(R.id.cb_start_today);
    }

    /**
     * items must be non-empty, since the first one becomes the default text and tag. The parse
     * methods read the tag, not the visible text, so items must be the exact strings their
     * switches compare against.
     */
    private void setupDropdown(final Button dropdown, String... items)
    {
        PopupMenu menu = new PopupMenu(this, dropdown, 0);
        for (String i: items)
        {
            menu.getMenu().add(i);
        }

        dropdown.setText(items[0]);
        dropdown.setTag(items[0]);

        menu.setOnMenuItemClickListener(new UnitMenuItemListener(this, dropdown));
        dropdown.setOnClickListener(new UnitClickListener(this, menu));
    }

    /**
     * Each value is read at click time from the current fields; failed parses arrive as 0 or a
     * null unit rather than stopping the request.
     */
    final void startDataGeneration()
    {
        // The unit argument is null when the button tag was neither MB nor GB.
        long domesticData = DataUnit.parse(domesticDataInput.getText().toString(), parseDataUnit(domesticDataUnitButton));
        long roamingData = DataUnit.parse(roamingDataInput.getText().toString(), parseDataUnit(roamingDataUnitButton));
        int domesticFaceTime = parseTimeAmount(domesticFaceTimeInput, domesticFaceTimeUnitButton);
        int roamingFaceTime = parseTimeAmount(roamingFaceTimeInput, roamingFaceTimeUnitButton);
        int days = getPeriodDays();

        String[] packageNames = null;
        // An empty field sends null rather than an empty array. Splitting on commas keeps
        // surrounding spaces, so "a, b" yields "a" and " b".
        if (!packageNamesInput.getText().toString().isEmpty())
        {
            packageNames = packageNamesInput.getText().toString().split(",");
        }

        getDataGenerator().asyncStartDebugDataGeneration(domesticData, roamingData, domesticFaceTime, roamingFaceTime, packageNames, days, startTodayCheckBox.isChecked());
        // Set after the request is issued; onDebugGenerateDataComplete replaces it with done when
        // a matching task finishes.
        generationStatus.setText(R.string.working);
    }
}
