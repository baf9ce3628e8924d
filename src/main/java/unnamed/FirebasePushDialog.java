/*
 * Shows a message dialog whose title, body, button labels and optional link all come from the
 * bundle it was created with. If an action string is present, Positive opens it as a URI with
 * ACTION_VIEW and Negative closes. With no action, only one button shows, labeled with the second
 * button's text, and it just closes. The action is kept in instance state and read from there
 * first on recreation.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

import unnamed.DialogButtons.ButtonType;

public class FirebasePushDialog extends BaseDialogFragment2 {

  private String action;

  public static FirebasePushDialog newInstance(Bundle bundle) {
    FirebasePushDialog fragment = new FirebasePushDialog();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Bundle args = getArguments();
    TextView message = (TextView) view.findViewById(R.id.tv_message);
    message.setText(args.getString("dialog_body"));

    dialog.setTitle(args.getString("dialog_title"));

    // Saved state takes precedence over the arguments, and both sources fall back to an empty
    // string when the key is missing.
    if (savedInstanceState != null && savedInstanceState.containsKey("extra.action")) {
      action = savedInstanceState.getString("extra.action", "");
    } else {
      action = args.getString("button_1_action", "");
    }

    // For example, with no button_1_action the action is empty, so one button is shown, labeled
    // with button_2_text, and Negative is hidden.
    if (!action.isEmpty()) {
      dialog.setButtonLabel(ButtonType.Positive, args.getString("button_1_text"));
      dialog.setButtonLabel(ButtonType.Negative, args.getString("button_2_text"));
    } else {
      dialog.setButtonLabel(ButtonType.Positive, args.getString("button_2_text"));
      dialog.setButtonVisible(ButtonType.Negative, false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("extra.action", action);
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    switch (buttonType) {
      case Positive: {
        // With no action, Positive only dismisses.
        if (action != null && !action.isEmpty()) {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(action));
          startActivity(i);
        }

        dialog.dismiss();
        break;
      }

      case Negative: {
        dialog.dismiss();
        break;
      }

      default: {
        super.onDialogButton(buttonType);
        break;
      }
    }
  }


  @Override
  public int[] getButtonLabels() {
    // These labels are replaced in onViewCreated by texts from the bundle.
    return new int[]{R.string.empty_string, R.string.empty_string};
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    // The title is replaced in onViewCreated by the bundle's dialog_title.
    return R.string.empty_string;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "FirebasePush";
  }
}
