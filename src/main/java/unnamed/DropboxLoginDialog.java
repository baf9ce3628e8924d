/*
 * Runs the Dropbox OAuth2 login for a job that failed on a Dropbox URI, then hands the token to
 * that job and restarts it. On the first resume with no token it launches the auth flow. When the
 * user returns, onResume runs again and either forwards the token or shows a failure message.
 * firstRun is saved across recreation, so a resume after returning from the auth screen does not
 * start the flow a second time.
 */
package unnamed;

import static com.weltaza.astro.util.BundleUtils.withClassLoader;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.module.dropbox.DropboxFileSystem;
import com.weltaza.astro.module.dropbox.DropboxUriException;

import unnamed.DialogButtons.ButtonType;

public class DropboxLoginDialog extends BaseDialogFragment2 {
  private DropboxUriException dropboxError;
  private JobId job;
  /**
   * Stays true until the auth flow has been launched once. It is kept in saved state so recreation
   * does not lose it.
   */
  private boolean firstRun = true;
  private String token;
  private TextView messageView;

  public static DropboxLoginDialog newInstance(JobId job, DropboxUriException e) {
    Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astro.ID", job);
    args.putParcelable("com.weltaza.astro.EXCEPTION", e);

    DropboxLoginDialog d = new DropboxLoginDialog();

    d.setArguments(args);

    return d;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    withClassLoader(args);
    dropboxError = args.getParcelable("com.weltaza.astro.EXCEPTION");
    job = args.getParcelable("com.weltaza.astro.ID");
    if (savedInstanceState != null) {
      // Defaults to true when the key is absent.
      firstRun = savedInstanceState.getBoolean("com.weltaza.astro.FIRST_RUN", true);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    messageView = ((TextView) view.findViewById(R.id.tv_message));
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // The message resets to the "preparing" text whenever view state is restored. onResume runs
    // later and may replace it with the failure text.
    messageView.setText(R.string.preparing_to_open);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("com.weltaza.astro.FIRST_RUN", firstRun);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Check if the OAuth2 flow was a success

    token = com.dropbox.core.android.Auth.getOAuth2Token();
    Log.d(getClass().toString(), "DBLE AUTH SUCC " + (token != null) + " FIRST RUN " + firstRun);
    // A null token and an empty token both count as not logged in. On the first pass auth is
    // launched; on later passes the user came back without a token, so the failure text is shown
    // and Retry can launch auth again.
    if (token == null || token.length() == 0) {
      if (firstRun == true) {
        // Cleared before auth starts, so the false value is already set when leaving for the auth
        // screen triggers onSaveInstanceState.
        firstRun = false;
        startAuth();
      } else {
        messageView.setText(getString(R.string.dropbox_auth_failed_text));
      }
    } else {
      resumeWithToken();
    }
  }

  private void startAuth() {
    com.dropbox.core.android.Auth.startOAuth2Authentication(getActivity(), DropboxFileSystem.getAppKey());
  }

  private void resumeWithToken() {
    // The token is keyed by the password string resource id inside the sparse update for the
    // failing URI.
    SparseArray<String> extra = new SparseArray<String>();
    extra.put(R.string.password, token);

    UriSparseUpdate args = new UriSparseUpdate(dropboxError.uri, extra, true);
    // The update command is sent to the job before the job is started.
    JobDispatcher.sendCommand(getActivity(), job, args);
    JobDispatcher.sendStart(getActivity(), job);
    dialog.dismiss();
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    switch (buttonType) {
      case Positive: {
        // Retry launches auth directly, whatever the value of firstRun.
        startAuth();
        break;
      }

      case Negative: {
        JobDispatcher.sendCancel(getActivity(), job);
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
    return new int[]{R.string.retry, R.string.cancel};
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.dropbox;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "DropboxLogin";
  }
}
