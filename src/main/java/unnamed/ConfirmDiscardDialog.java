/*
 * Shows a fixed prompt asking whether to discard changes, with Discard and Cancel buttons. It
 * takes no arguments and acts on nothing itself.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

import unnamed.DialogButtons.ButtonType;

public class ConfirmDiscardDialog extends BaseDialogFragment2 {

	public static ConfirmDiscardDialog newInstance() {
		final ConfirmDiscardDialog cd = new ConfirmDiscardDialog();
		return cd;
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.discard_changes_title;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		final TextView tv_message = (TextView)view.findViewById( R.id.tv_message );
		tv_message.setText( R.string.discard_changes_message );
	}

	@Override
	public String getDialogTag() {
		return "ConfirmDiscard";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.discard, R.string.cancel };
	}

	@Override
	public void onDialogButton( ButtonType buttonType ) {
		// Every button press is only passed to the presenter by its type, if a presenter is set,
		// and the dialog then closes whichever button was pressed.
		if ( presenter != null ) {
			presenter.onResult( getDialogTag(), buttonType );
		}
		dialog.dismiss();
	}

}
