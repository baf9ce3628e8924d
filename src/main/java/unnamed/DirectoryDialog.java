/*
 * Base dialog that shows a directory name and lets the user pick another one through
 * FileChooserActivity. The Neutral button starts the chooser for a result. The returned uri and
 * "key_string" extra replace dirUri and dirName, and the subclass's updateSubtitle then refreshes
 * the view. Both values go into the saved-state bundle, and every other button is handled by the
 * base class.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.FileChooserActivity;
import com.weltaza.astro.R;

/**
 * Shows a chosen directory with Save/Reset/Edit; Edit opens the directory chooser. Subclasses
 * implement updateSubtitle, which runs after the chooser returns.
 */
public abstract class DirectoryDialog extends BaseDialogFragment2 {

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    messageView = (TextView) view.findViewById(R.id.tv_message);
    // The message shows dirName as it is when the view is created; later changes reach the view
    // only through updateSubtitle.
    messageView.setText(dirName);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result of the directory chooser
    AppLog.debug(this, "KTW - REQUEST CODE: ", requestCode);
    // Any non-null result is processed; neither requestCode nor resultCode is checked.
    if (data != null) {
      dirUri = data.getData();
      // dirName is replaced with the chooser's "key_string", but messageView is not updated here.
      // That is left to updateSubtitle.
      dirName = data.getStringExtra("key_string");
      updateSubtitle();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under "dir.uri" and "dir.name"; any code that restores this dialog must read the same
    // keys.
    outState.putParcelable("dir.uri", dirUri);
    outState.putString("dir.name", dirName);
  }

  //******************************************************************************************
  // Sub-class entry points
  //******************************************************************************************
  @Override
  public void onDialogButton(DialogController.ButtonType buttonType) {
    switch (buttonType) {
      case Neutral:
        Intent intent = new Intent();
        intent.setAction("com.weltaza.astro.intent.action.get_directory");
        intent.setClass(getActivity(), FileChooserActivity.class);
        // Opens the directory chooser with request code 7. Every other button goes to the base
        // class.
        startActivityForResult(intent, 7);
        break;
      default:
        super.onDialogButton(buttonType);
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{
        R.string.save,
        R.string.reset,
        R.string.edit,
    };
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public boolean isCancelable() {
    // Always true, regardless of any earlier setCancelable call.
    return true;
  }


  /**
   * Called after dirUri and dirName take the chooser's result; implementations must update
   * messageView themselves.
   */
  protected abstract void updateSubtitle();

  /**
   * Directory label shown in messageView; it may be null when the chooser result lacks the
   * "key_string" extra.
   */
  protected String dirName;
  protected Uri dirUri;
  protected TextView messageView;
}
