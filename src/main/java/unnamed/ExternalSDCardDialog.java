/*
 * Tells the user that the app cannot write to the external SD card, after cancelling the job that
 * hit the problem. The cancel is sent only on first creation, when there is no saved state, so a
 * recreated dialog does not send it again. Links in the message respond to taps, and the single OK
 * button dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;

import java.util.Map;

import unnamed.DialogButtons.ButtonType;

public class ExternalSDCardDialog extends BaseDialogFragment2 {
  public static ExternalSDCardDialog newInstance(JobId jobId, Uri uri) {
    Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astro.JobId", jobId);
    args.putParcelable("com.weltaza.astro.Uri", uri);
    ExternalSDCardDialog fragment = new ExternalSDCardDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state is non-null after rotation or restore, and this block is skipped then.
    if (savedInstanceState == null) {
      JobId jobId = getArguments().getParcelable("com.weltaza.astro.JobId");
      JobDispatcher.sendCancel(getActivity(), jobId);
      Uri uri = getArguments().getParcelable("com.weltaza.astro.Uri");
      Map<String, String> eventValues = Maps.newHashMapWithExpectedSize(1);
      eventValues.put("File", uri.toString());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView message = (TextView) view.findViewById(R.id.tv_message);
    message.setText(R.string.cannot_write_to_external_sdcard_message);
    // LinkMovementMethod makes links inside the message text respond to taps.
    message.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    switch (buttonType) {
      case Positive: {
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
    // With a single label only Positive is offered, and it just dismisses.
    return new int[]{R.string.ok};
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.cannot_write_to_external_sdcard_title;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "ExternalSDCard";
  }
}
