/*
 * Announces a newly attached USB device with its name, total size and used size, read from the
 * arguments passed to newInstance. Positive reports the choice to the presenter, if one is set,
 * under the "NewUSBDevice" key and closes the dialog; Negative only closes it.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

import java.util.Locale;

public class NewUsbDialog extends BaseDialogFragment2 {

	public static NewUsbDialog newInstance( Bundle args ) {
		NewUsbDialog dialog = new NewUsbDialog();
		dialog.setArguments( args );
		return dialog;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		// With no arguments every label stays empty.
		String mountName = "";
		long totalSize = 0;
		long freeSize = 0;
		long usedSize = 0;

		String totalText = "";
		String usedText = "";

		Bundle args = getArguments();
		if ( args != null ) {
			// Missing keys fall back to an empty name and zero sizes, so absent sizes show as a
			// formatted zero.
			mountName = args.getString( "usb.name", "" );
			totalSize = args.getLong( "usb.total", 0 );
			freeSize = args.getLong( "usb.available", 0 );
			// Used space is derived, e.g. total 32000000000 and available 12000000000 give
			// 20000000000 used bytes.
			usedSize = totalSize - freeSize;

			totalText = String.format(
					Locale.getDefault(),
					getString( R.string.new_usb_total ),
					BinaryUnitType.formatBytes( getContext(), totalSize ) );
			usedText = String.format(
					Locale.getDefault(),
					getString( R.string.new_usb_used ),
					BinaryUnitType.formatBytes( getContext(), usedSize ) );
		}

		TextView txtMountPath = view.findViewById( R.id.txt_device_name );
		TextView txtMountTotal = view.findViewById( R.id.txt_total );
		TextView txtMountUsed = view.findViewById( R.id.txt_used );

		txtMountPath.setText( mountName );
		txtMountTotal.setText( totalText );
		txtMountUsed.setText( usedText );
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {
		switch ( button ) {
			case Positive:
				// presenter may be null, in which case the choice goes unreported and the dialog
				// still closes.
				if ( presenter != null ) {
					presenter.onResult( "NewUSBDevice", button );
				}
				dialog.dismiss();
				break;
			case Negative:
				dialog.dismiss();
				break;
			default:
				super.onDialogButton( button );
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[]{ R.string.ok, R.string.cancel };
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_properties;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.new_usb_title;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_new_usb_content;
	}

	@Override
	public String getDialogTag() {
		return "NewUSBDevice";
	}
}
