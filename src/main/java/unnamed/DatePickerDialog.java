/*
 * Shows a DatePicker and reports the picked day to a DateSetListener, tagged with the dateId given
 * to createWithDateId, so one listener can tell several date fields apart. The id travels in the
 * arguments bundle and is read back in onCreate, while the listener is set directly by the caller
 * and isn't put in arguments. Save builds a Calendar and calls the listener, and Cancel only
 * dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.weltaza.astro.R;

import java.util.Calendar;

public class DatePickerDialog extends BaseDialogFragment2 {

	private DateSetListener listener;
	private int dateId;
	private DatePicker datePicker;

	public void setListener(DateSetListener listener) {
		this.listener = listener;
	}

	public static DatePickerDialog createWithDateId(int dateId) {
		Bundle bundle = new Bundle();
		bundle.putInt("dateId", dateId);
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public String getDialogTag() {
		return "SetDate";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.save, R.string.cancel };
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return 0;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_set_date;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments, dateId stays 0.
			dateId = arguments.getInt("dateId");
		}
		AppLog.debug(this, "onCreate dateId:", dateId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		datePicker = (DatePicker)view.findViewById(R.id.date_picker);
		// Keep the picker's fields from taking focus
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void applyPickedDate() {
		AppLog.debug(this, "setDate parentFrag:", getParentFragment());
		Calendar cal = Calendar.getInstance();
		// clear() wipes the current time, so the result holds only year, month and day at
		// midnight. DatePicker and Calendar both count months from 0, so getMonth passes straight
		// through.
		cal.clear();
		cal.set(Calendar.YEAR, datePicker.getYear());
		cal.set(Calendar.MONTH, datePicker.getMonth());
		cal.set(Calendar.DATE, datePicker.getDayOfMonth());
		// With no listener set the pick is dropped, but the dialog still closes.
		if (listener != null) {
			listener.onDateSet(dateId, cal);
		}
		dialog.dismiss();
	}

	@Override
	public void onDialogButton(ButtonType buttonType) {
		switch (buttonType) {
			case Positive:
				applyPickedDate();
				break;
			case Negative:
				dialog.dismiss();
				break;
			default:
				super.onDialogButton(buttonType);
		}
	}

	public interface DateSetListener {
		void onDateSet(int dateId, Calendar date);
	}
}
