/*
 * Asks the user to confirm logging out of a named cloud account. The name arrives through
 * newInstance arguments, is shown inside the logout message, and is kept across recreation by
 * onSaveInstanceState. OK reports the "CloudLogout" tag and the pressed button to the presenter,
 * if one is set, and then closes; Cancel just closes.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

import java.util.Locale;

import unnamed.DialogButtons.ButtonType;

public class CloudLogoutDialog extends BaseDialogFragment2 {

  public static CloudLogoutDialog newInstance(String cloudName) {
    CloudLogoutDialog dialogFragment = new CloudLogoutDialog();
    Bundle args = new Bundle();
    args.putString("extra.cloud.name", cloudName);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  private String cloudName;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle args = getArguments();

    // A name written by onSaveInstanceState takes priority over the original argument. Either way,
    // a missing name becomes "" rather than null.
    if (savedInstanceState != null && savedInstanceState.containsKey("extra.cloud.name")) {
      cloudName = savedInstanceState.getString("extra.cloud.name", "");
    } else {
      cloudName = args.getString("extra.cloud.name", "");
    }

    TextView messageTv = (TextView) view.findViewById(R.id.tv_message);
    // The name is substituted into the logout_dialog_body format string using the device's default
    // locale.
    messageTv.setText(String.format(Locale.getDefault(), getString(R.string.logout_dialog_body), cloudName));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This uses the same key that onViewCreated checks first, so a recreated dialog shows the same
    // name.
    outState.putString("extra.cloud.name", cloudName);
  }

  @Override
  public void onDialogButton(ButtonType button) {
    switch (button) {
    case Positive:
      if (null != presenter) {
        presenter.onResult("CloudLogout", button);
      }
      dialog.dismiss();
      break;
    case Negative:
      dialog.dismiss();
      break;
    // Buttons other than Positive and Negative are left to the base class.
    default:
      super.onDialogButton(button);
      break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.ok, R.string.cancel };
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.logout;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "CloudLogout";
  }
}
