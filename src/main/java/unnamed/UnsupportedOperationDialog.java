/*
 * Tells the user an operation isn't supported, with a title and message from resources and a
 * single OK button. It takes no arguments and keeps no state. Positive dismisses, and any other
 * button type goes to the base class.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

public class UnsupportedOperationDialog extends BaseDialogFragment2 {

	public static UnsupportedOperationDialog createUnsupportedOperationDialog() {
		UnsupportedOperationDialog dialog = new UnsupportedOperationDialog();
		return dialog;
	}

	@Override
	public String getDialogTag() {
		return "UnsupportedOperation";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.ok };
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.unsupported_operation_title;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView message = (TextView)view.findViewById(R.id.tv_message);
		message.setText(R.string.unsupported_operation_message);
	}
	
	@Override
	public void onDialogButton(ButtonType buttonType) {
		switch (buttonType) {
		// Positive only closes the dialog; nothing else runs.
		case Positive:
			dialog.dismiss();
			break;
		default:
			super.onDialogButton(buttonType);
        }
    }
}
