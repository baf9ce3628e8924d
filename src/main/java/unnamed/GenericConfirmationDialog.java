/*
 * Shows a caller-supplied title and message with OK and Cancel buttons, and reports OK to the
 * presenter under TAG. newInstance puts the texts in the arguments, onCreate reads them back, and
 * onViewCreated applies them. Cancel only closes the dialog, without reporting.
 */
package unnamed;

import static com.weltaza.astro.util.BundleUtils.withClassLoader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

import unnamed.DialogButtons.ButtonType;

public class GenericConfirmationDialog extends BaseDialogFragment2 {
  /**
   * TAG is also the dialog tag and the key passed to presenter.onResult, so a receiver can tell
   * which dialog a result came from.
   */
  public static final String TAG = "GenericConfirmation";

  private static final String TITLE_TEXT_KEY = "title_text_key";
  private static final String MSG_TEXT_KEY = "msg_text_key";

  private String title;
  private String message;

  public static GenericConfirmationDialog newInstance(String titleText, String msgText) {
    Bundle args = new Bundle();
    args.putString(TITLE_TEXT_KEY, titleText);
    args.putString(MSG_TEXT_KEY, msgText);

    GenericConfirmationDialog dialog = new GenericConfirmationDialog();
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    withClassLoader(args);
    title = args.getString(TITLE_TEXT_KEY);
    message = args.getString(MSG_TEXT_KEY);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    dialog.setTitle(title);
    final TextView messageView = (TextView) view.findViewById(R.id.tv_message);
    messageView.setText(message);
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    switch (buttonType) {
      case Positive: {
        // This is skipped when no presenter is set; the dialog dismisses either way.
        if (presenter != null) presenter.onResult(TAG, buttonType);
        dialog.dismiss();
        break;
      }

      case Negative: {
        // Cancel is not reported to the presenter.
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
    return new int[]{R.string.ok, R.string.cancel};
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    // The resource id is 0 because the title text is set directly by setTitle in onViewCreated.
    return 0;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_message;
  }

  @Override
  public String getDialogTag() {
    return TAG;
  }
}
