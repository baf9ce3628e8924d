/*
 * Shows a retry/cancel prompt after a connection to a location fails. newInstance packs the job id
 * and the exception into the arguments, and onCreate reads them back. onViewCreated finds the
 * message view, and onViewStateRestored fills it in, so the text is set only after both earlier
 * steps have run. Button presses go to retry or cancel. Each of these reports the choice to the
 * presenter when one is set, or otherwise starts or cancels the job directly, and then dismisses
 * the dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.BundleUtils;
import com.weltaza.astro.util.UriUtils;

import unnamed.DialogButtons.ButtonType;

/**
 * Shown when a connection to a remote location could not be established.
 */
public class ConnectionFailedDialog extends BaseDialogFragment2 {

   private TextView messageView;
   private UriCauseException e;
   private JobId job;

   /**
    * The keys used here must match the ones onCreate reads; the exception must carry the uri that
    * the message is built from.
    */
   public static ConnectionFailedDialog newInstance(JobId job, UriCauseException e) {

      Bundle args = new Bundle();
      args.putParcelable("com.weltaza.astro.ID", job);
      args.putParcelable("com.weltaza.astro.EXCEPTION", e);

      ConnectionFailedDialog df = new ConnectionFailedDialog();
      df.setArguments(args);
      return df;
   }

   @Override
   public void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
      final Bundle args = getArguments();
      // Runs before the two getParcelable calls below, which read back the values stored by
      // newInstance.
      BundleUtils.withClassLoader( args );
      e = args.getParcelable( "com.weltaza.astro.EXCEPTION" );
      job = args.getParcelable( "com.weltaza.astro.ID" );
   }

   @Override
   public void onViewCreated( View view, Bundle savedInstanceState ) {
      super.onViewCreated( view, savedInstanceState );
      messageView = (TextView) view.findViewById( R.id.tv_message );
   }

   @Override
   public void onViewStateRestored( Bundle savedInstanceState ) {
      super.onViewStateRestored( savedInstanceState );
      final String msg;

      // Dropbox locations get a fixed name, and any other uri uses its display name. For example,
      // a uri with scheme "dropbox" shows the connection text followed by the dropbox string.
      if (isDropbox(e.uri)) {
         msg = getString(R.string.could_not_establish_connection_to) + " " + getString(R.string.dropbox);
      } else {
         msg = getString(R.string.could_not_establish_connection_to) + " " + UriUtils.getDisplayName(e.uri);
      }

      messageView.setText(msg);
   }

   public void setJob(JobId job) {
      this.job = job;
   }

   /**
    * With no presenter, the job is restarted through JobDispatcher. With a presenter, the choice
    * is reported under the same "NoConnection" tag that getDialogTag returns. Both paths dismiss
    * the dialog.
    */
   private void retry() {

      if (presenter == null) {
         JobDispatcher.sendStart(getActivity(), job);
         dialog.dismiss();
      } else {
         presenter.onResult("NoConnection", ButtonType.Positive);
         dialog.dismiss();
      }
   }

   /**
    * Mirrors retry: the presenter gets Negative, or else the job is cancelled. The dismiss is
    * shared by both paths.
    */
   private void cancel() {

      if (presenter != null) {
         presenter.onResult("NoConnection", ButtonType.Negative);
      } else {
         JobDispatcher.sendCancel( getActivity(), job );
      }
      dialog.dismiss();
   }

   /**
    * The comparison is case-sensitive, and a uri without a scheme gives false, because equals on
    * null is false.
    */
   private boolean isDropbox(Uri uri) {
      return "dropbox".equals(uri.getScheme());
   }

   /**
    * Positive maps to retry and Negative to cancel; any other button type falls through to the
    * base class.
    */
   @Override
   public void onDialogButton( ButtonType buttonType ) {
      switch ( buttonType ) {
         case Positive:
            retry();
            break;
         case Negative:
            cancel();
            break;
         default:
            super.onDialogButton( buttonType );
      }
   }

   @Override
   public int[] getButtonLabels() {
      return new int[] { R.string.retry, R.string.cancel };
   }

   @Override
   public int getDialogIconResId() {
      return 0;
   }

   @Override
   public int getDialogTitleResId() {
      return R.string.connection_failed;
   }

   @Override
   public int getLayoutResId() {
      return R.layout.dialog_basic_message;
   }

   /**
    * This value matches the result tag passed to the presenter in retry and cancel.
    */
   @Override
   public String getDialogTag() {
      return "NoConnection";
   }
}
