/*
 * Tells the user that a location could not be used, with a fixed error title and message. A single
 * OK button closes the dialog, and no arguments or saved state are needed.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

import unnamed.DialogButtons.ButtonType;

public class InvalidUriDialog extends BaseDialogFragment2 {

  public static InvalidUriDialog create() {
    return new InvalidUriDialog();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView messageTv = (TextView) view.findViewById(R.id.tv_message);
    messageTv.setText(R.string.error_bad_location_message);
  }

  @Override
  public void onDialogButton(ButtonType button) {
    switch (button) {
    case Positive:
      dialog.dismiss();
      break;
    // Any button other than Positive is passed to the base class.
    default:
      super.onDialogButton(button);
      break;
    }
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
    return R.string.error_bad_location_title;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "InvalidUri";
  }
}
