/*
 * Message dialog that can also show an exception text in a separate code block view beneath the
 * message.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

public class CodeBlockDialog extends MessageDialog2 {

  /**
   * Builds a non-fatal error dialog. The message and the exception text travel in the fragment
   * arguments, so they are available again when the fragment is recreated.
   */
  public static MessageDialog2 createErrorDialog(String messageText, String exceptionMessage) {
    Bundle arguments = new Bundle();
    arguments.putString("message_dialog_key", messageText);
    arguments.putString("message_exception_key", exceptionMessage);
    arguments.putBoolean("is_error_key", true);
    arguments.putBoolean("is_fatal_error_key", false);
    MessageDialog2 dialog = new CodeBlockDialog();
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The code block is made visible only when an exception text was read; otherwise it keeps the
    // visibility set in its layout.
    if (exceptionText != null) {
      TextView codeView = (TextView) view.findViewById(R.id.tv_codeblock);
      codeView.setVisibility(View.VISIBLE);
      codeView.setText(exceptionText);
    }

  }

  @Override
  protected void readArguments(Bundle arguments) {
    super.readArguments(arguments);
    // Checked with containsKey so that dialogs created without this key keep exceptionText null
    // and never show the code block.
    if(arguments.containsKey("message_exception_key")) {
      exceptionText = arguments.getString("message_exception_key");
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_body_message_and_codeblock;
  }

  private String exceptionText = null;

}
