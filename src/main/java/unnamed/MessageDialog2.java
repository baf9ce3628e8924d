/*
 * Shows a message with a single button, optionally marked as an error with an icon, or as fatal,
 * in which case closing it also finishes the host activity. Both static helpers post the show
 * through ASTRO.getInstance() rather than showing at once. showMessage rethrows a failure with the
 * caller's stack attached, while showIfResumed skips showing once the activity's state is saved.
 * Message and flags travel in arguments and are read by readArguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;

import unnamed.DialogButtons.ButtonType;

/**
 * Shows a message dialog.
 *
 */
public class MessageDialog2 extends BaseDialogFragment2 {

  private boolean mIsError = false;
  private boolean fatalError = false;
  private String message = "";
  /**
   * Applied in onCreate, so setRetainOnRotate only takes effect when called before the fragment is
   * created, for example right after newInstance and before show.
   */
  private boolean retainInstance;

  public static final void showMessage(final AstroActivity activity, final String message) {
    // The stack trace of the caller is kept so a failure inside the posted runnable can be traced.
    ASTRO.getInstance().post(new Runnable() {
      // This field initializer runs when the Runnable is built on the calling thread, so it
      // records where showMessage was called, not the stack of the later run. The anonymous cause
      // below reports this trace.
      final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      @Override
      public void run() {
        MessageDialog2 messageDialog = MessageDialog2.createWithMessage(message);
        try {
          messageDialog.show(activity.getSupportFragmentManager(), null);
        } catch (IllegalStateException e) {
          AppLog.error(this, "IllegalStateException.  Dialog could not be shown.  Message:",
              message);
          IllegalStateException exception = new IllegalStateException("Message: " + message,
              new Exception() {
            @Override
            public StackTraceElement[] getStackTrace() {
              return stackTrace;
            }
          });
          throw exception;
        }
      }
    });
  }

  /**
   * Unlike showMessage, this drops the dialog without error when the activity's state is already saved.
   */
  public static final void showIfResumed(final AstroActivity activity, final String message,
      final boolean isError, final boolean isFatal) {
    ASTRO.getInstance().post(new Runnable() {
      @Override
      public void run() {
        // Once the state is saved, a fragment transaction would throw, so the dialog is silently
        // dropped instead.
        if (!activity.isStateSaved()) {
          MessageDialog2 dialog = MessageDialog2.newInstance(message, isError, isFatal);
          dialog.show(activity.getSupportFragmentManager(), null);
        }
      }
    });
  }

  public static MessageDialog2 createWithMessage(String message) {
    return newInstance(message, false, false);
  }

  public static MessageDialog2 createWithError(String message, boolean isError) {
    return newInstance(message, isError, false);
  }

  public static MessageDialog2 newInstance(String message, boolean isError,
      boolean isFatalError) {
    Bundle args = new Bundle();
    args.putString("message_dialog_key", message);
    args.putBoolean("is_error_key", isError);
    args.putBoolean("is_fatal_error_key", isFatalError);

    MessageDialog2 dialogFragment = new MessageDialog2();
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(retainInstance);
    readArguments(getArguments());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (mIsError) {
      dialog.setDialogIconRes(R.drawable.error_icon);
    }

    TextView messageTv = (TextView) view.findViewById(R.id.tv_message);
    messageTv.setText(message);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState == null) {
      // On first display the arguments are read again. With a saved bundle, only the two flags are
      // taken from it, and only if present; the message stays as read in onCreate.
      readArguments(getArguments());
      return;
    }

    if (savedInstanceState.containsKey("is_error_key")) {
      mIsError = savedInstanceState.getBoolean("is_error_key");
    }
    if (savedInstanceState.containsKey("is_fatal_error_key")) {
      fatalError = savedInstanceState.getBoolean("is_fatal_error_key");
    }
  }

  @Override
  public void onDialogButton(ButtonType button) {
    // Every button closes the dialog, and a fatal error also finishes the host activity.
    dialog.dismiss();
    if (fatalError) {
      getActivity().finish();
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.cancel };
  }

  /**
   * Each field changes only when its key is present, so missing keys keep the defaults: not an
   * error, not fatal, and an empty message.
   */
  protected void readArguments(Bundle args) {
    if (args.containsKey("is_error_key")) {
      mIsError = args.getBoolean("is_error_key");
    }
    if (args.containsKey("is_fatal_error_key")) {
      fatalError = args.getBoolean("is_fatal_error_key");
    }
    if (args.containsKey("message_dialog_key")) {
      message = args.getString("message_dialog_key");
    }
  }

  public void setRetainOnRotate(boolean retain) {
    retainInstance = retain;
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.error;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "GenericMessage";
  }
}
