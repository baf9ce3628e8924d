/*
 * Builds the Options tab of the search screen and turns its widgets into filters on a
 * SearchShortcut2. applyOptions reads the size fields, date fields and checkboxes into the
 * shortcut; restoreOptions does the reverse from a serialized search found under "current_search"
 * in the arguments. Date fields are not typed into: a click clears the field and opens a
 * DatePickerDialog whose id, 0 for older-than and 1 for newer-than, comes back through onDateSet,
 * which writes text that parseDate reads back with the same DateFormat.
 */
package com.weltaza.astro.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.weltaza.astro.R;
import com.weltaza.astro.util.ByteSize;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppLog;
import unnamed.DatePickerDialog;
import unnamed.MimeType;
import unnamed.SearchShortcut2;
import unnamed.SelectionFragment;
import unnamed.ShortcutParser;

public class OptionsFragment extends SelectionFragment implements View.OnClickListener, DatePickerDialog.DateSetListener {

	/*
	 * Layouts and UI elements that we need to manipulate
	 */
	private CheckBox caseSensitiveBox;
	private CheckBox searchSubDirsBox;
	private CheckBox includeDirBox;

	private EditText sizeAtLeastView;
	private Spinner sizeUnitAtLeast;
	private EditText sizeAtMostView;
	private Spinner sizeUnitAtMost;

	private EditText olderThanView;
	private EditText newerThanView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
		 * Inflate the layout for this fragment
		 */
		View v = inflater.inflate(R.layout.search_tab_options, container, false);

		sizeAtLeastView = (EditText) v.findViewById(R.id.search_size_at_least);
		sizeAtMostView = (EditText) v.findViewById(R.id.search_size_at_most);
		caseSensitiveBox = (CheckBox) v.findViewById(R.id.cb_case_sensitive);

		searchSubDirsBox = (CheckBox) v.findViewById(R.id.cb_search_sub_dirs);
		includeDirBox = (CheckBox) v
				.findViewById(R.id.cb_search_check_include_dir);

		sizeUnitAtLeast = (Spinner) v.findViewById(R.id.sp_search_size_chosen);
		sizeUnitAtMost = (Spinner) v
				.findViewById(R.id.sp_search_size_less_than_chosen);

		olderThanView = (EditText) v.findViewById(R.id.et_older_than_text);
		newerThanView = (EditText) v.findViewById(R.id.et_newer_than_text);

		// Default settings
		caseSensitiveBox.setChecked(true);
		searchSubDirsBox.setChecked(true);
		includeDirBox.setChecked(true);

		olderThanView.setOnClickListener(this);
		newerThanView.setOnClickListener(this);

		sizeUnitAtLeast.setSelection(0);
		sizeUnitAtMost.setSelection(0);
		// Restoring runs after the defaults above, so a saved search overrides them; with no
		// arguments or no saved string the defaults stay.
		final Bundle args = getArguments();
		if (args != null) {
			restoreOptions(args.getString("current_search"));
		}

		return v;

	}

	@Override
	public void onClick(View v) {
		AppLog.debug(this, "onClick id:", v.getId());

		switch (v.getId()) {
		case R.id.et_newer_than_text:
			// The field is cleared before the picker opens, so it stays empty unless onDateSet
			// fills it; the id given to the dialog picks which field that will be.
			setNewerThan(null);
			final DatePickerDialog newerPicker = DatePickerDialog.createWithDateId(1);
			newerPicker.setListener(this);
			newerPicker.show(getChildFragmentManager(), "SearchOptionsFragment");
			break;

		case R.id.et_older_than_text:
			setOlderThan(null);
			final DatePickerDialog olderPicker = DatePickerDialog.createWithDateId(0);
			olderPicker.setListener(this);
			olderPicker.show(getChildFragmentManager(), "SearchOptionsFragment");
			break;
		}

	}

	/*
	 * Handle the date set event from the DatePickerDialog.
	 */
	@Override
	public void onDateSet(int id, Calendar date) {
		// Default-style date in the default locale, the same format parseDate uses; the time of
		// day is dropped, so the date parses back as midnight in the default time zone. Ids other
		// than 0 and 1 change nothing.
		DateFormat dateFormat = DateFormat.getDateInstance();

		switch (id) {
		case 0:
			setOlderThan(dateFormat.format(date.getTime()));
			break;
		case 1:
			setNewerThan(dateFormat.format(date.getTime()));
			break;
		}

	}

	public void applyOptions(SearchShortcut2 ss) {
		AppLog.info(this, "prepareSearch");

		// Size at least:
		if (sizeAtLeastView.getText().length() != 0
				&& sizeAtMostView.getText().length() == 0) {
			// The three size blocks are told apart by which fields are empty, so at most one
			// setSizeIncludes call runs; both fields empty means no size filter at all.
			long min = 0;
			String selection = (String) sizeUnitAtLeast.getSelectedItem();
			// The text is parsed as a float and cast to long before the unit multiply, so the
			// fraction goes first: "1.5" with "mb" gives 1 × MB.value. A unit other than kb, mb or
			// gb is taken as bytes; non-numeric text makes parseFloat throw NumberFormatException.
			if (selection.equalsIgnoreCase("kb"))
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString()) * (long) ByteSize.Unit.KB.value;
			else if (selection.equalsIgnoreCase("mb"))
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString()) * (long) ByteSize.Unit.MB.value;
			else if (selection.equalsIgnoreCase("gb"))
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString()) * (long) ByteSize.Unit.GB.value;
			else
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString());

			ss.setSizeIncludes(min, Long.MAX_VALUE);
		}
		// A value for Size less than spinner is set
		if (sizeAtMostView.getText().length() != 0
				&& sizeAtLeastView.getText().length() == 0) {
			long max = 0;
			String selection = (String) sizeUnitAtMost.getSelectedItem();
			if (selection.equalsIgnoreCase("kb"))
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString()) * (long) ByteSize.Unit.KB.value;
			else if (selection.equalsIgnoreCase("mb"))
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString()) * (long) ByteSize.Unit.MB.value;
			else if (selection.equalsIgnoreCase("gb"))
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString()) * (long) ByteSize.Unit.GB.value;
			else
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString());

			ss.setSizeIncludes(0, max);
		}
		// Values for both size at least and size less than
		if (sizeAtMostView.getText().length() != 0
				&& sizeAtLeastView.getText().length() != 0) {
			// Each bound is converted with its own unit spinner, so 2 kb to 1 mb gives min 2 ×
			// KB.value and max 1 × MB.value.
			long max = 0;
			long min = 0;
			String selection = (String) sizeUnitAtLeast.getSelectedItem();
			if (selection.equalsIgnoreCase("kb"))
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString()) * (long) ByteSize.Unit.KB.value;
			else if (selection.equalsIgnoreCase("mb"))
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString()) * (long) ByteSize.Unit.MB.value;
			else if (selection.equalsIgnoreCase("gb"))
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString()) * (long) ByteSize.Unit.GB.value;
			else
				min = (long) Float.parseFloat(sizeAtLeastView.getText()
						.toString());
			selection = (String) sizeUnitAtMost.getSelectedItem();
			if (selection.equalsIgnoreCase("kb"))
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString()) * (long) ByteSize.Unit.KB.value;
			else if (selection.equalsIgnoreCase("mb"))
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString()) * (long) ByteSize.Unit.MB.value;
			else if (selection.equalsIgnoreCase("gb"))
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString()) * (long) ByteSize.Unit.GB.value;
			else
				max = (long) Float.parseFloat(sizeAtMostView.getText()
						.toString());

			ss.setSizeIncludes(min, max);
		}

		// Newer-than is the earliest date and older-than the latest; an empty field leaves that
		// side open.
		long newerThan = parseDate(newerThanView);
		long olderThan = parseDate(olderThanView);
		// parseDate gives 0 for empty or unparsable text, so a date range is set only if a field
		// holds a date: newer-than alone gives [newer, Long.MAX_VALUE], older-than alone gives [0,
		// older].
		if (newerThan != 0 || olderThan != 0) {
			ss.setDateIncludes(newerThan, olderThan != 0 ? olderThan : Long.MAX_VALUE);
		}

		// Option for sub-directory search, checked as default
		ss.setRecursive(searchSubDirsBox.isChecked());

		// case sensitive, checked as default
		ss.setCaseInsensitive(!caseSensitiveBox.isChecked());

		// include directories in the results, checked as default
		if (!includeDirBox.isChecked()) {
			// Replaces the exclusion list with DIRECTORY.
			ss.setMimeExclude(MimeType.DIR_PLAIN);
		}

	}

	/**
	 * A null string or a null parse result leaves the defaults untouched; the cast expects the
	 * parser to return a SearchShortcut2.
	 */
	private void restoreOptions(String searchStr) {
		AppLog.debug(this, "restoreSearchState  searchStr:", searchStr);
		if (searchStr == null) {
			return;
		}

		final SearchShortcut2 ss = (SearchShortcut2) ShortcutParser.fromString(searchStr);

		if (ss != null) {
			caseSensitiveBox.setChecked(!ss.isCaseInsensitive());
			searchSubDirsBox.setChecked(ss.isRecursive());

			final ArrayList<MimeType> mtList = ss.getMimeExcludes();
			// Unchecked exactly when DIR_PLAIN is in the exclusion list, the reverse of what
			// applyOptions writes.
			includeDirBox.setChecked(!mtList.contains(MimeType.DIR_PLAIN));

			long[] sizes = ss.getSizeIncludes();
			if (sizes != null) {
				long minSize = sizes[0];
				long maxSize = sizes[1];
				
				// Zero means no bound. Long.MAX_VALUE from a one-sided range also means no upper
				// bound, so it is not shown.
				if(minSize != 0) {
					final ByteSize minBytes = new ByteSize(minSize, false);
					sizeAtLeastView.setText(String.valueOf(minBytes.getValue()));
					// ByteSize picks a unit and a value in it; the spinner position is that unit's
					// ordinal minus one, and the value shown is what applyOptions multiplies back
					// out.
					sizeUnitAtLeast.setSelection(minBytes.getUnit().ordinal()-1);
				}
				if(maxSize != 0 && maxSize != Long.MAX_VALUE) {
					final ByteSize maxBytes = new ByteSize(maxSize, false);
					sizeAtMostView.setText(String.valueOf(maxBytes.getValue()));
					sizeUnitAtMost.setSelection(maxBytes.getUnit().ordinal()-1);
				}
			}
			
			long[] dates = ss.getDateIncludes();
			if(dates != null) {
				long minDate = dates[0];
				long maxDate = dates[1];
				
				// The lower date bound goes to the newer-than field (id 1) and the upper bound to
				// the older-than field (id 0), matching how applyOptions builds the range.
				if(minDate != 0) {
					final Calendar minCal = Calendar.getInstance();
					minCal.setTimeInMillis(minDate);
					onDateSet(1, minCal);
				}
				if(maxDate != 0 && maxDate != Long.MAX_VALUE) {
					final Calendar maxCal = Calendar.getInstance();
					maxCal.setTimeInMillis(maxDate);
					onDateSet(0, maxCal);
				}
			}

		}

	}

	/**
	 * Reads a field filled by onDateSet; an empty field gives 0.
	 */
	private static long parseDate(EditText dateView) {
		if (dateView.getText().length() == 0) {
			return 0;
		}
		try {
			return DateFormat.getDateInstance().parse(dateView.getText().toString()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * A null argument empties the field.
	 */
	private void setOlderThan(String dateStr) {
		olderThanView.setText(dateStr);

	}

	private void setNewerThan(String dateStr) {
		newerThanView.setText(dateStr);

	}

}
