/*
 * Shows a progress dialog titled from its arguments and closes it when a job-finished local
 * broadcast reports completion. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts are only seen while the dialog is resumed; one sent while it is paused
 * leaves the dialog open. getButtonLabels returns an empty array, so no buttons are offered.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.widget.JobFinishedIntents;

import unnamed.DialogButtons.ButtonType;

public class IndeterminateProgressDialog extends BaseDialogFragment2 {

    /**
     * Listens on the filter built by JobFinishedIntents and dismisses the dialog in two cases: an
     * intent with no extras, or one whose status boolean is true. A status of false, or extras
     * without that key, leave the dialog showing.
     */
    private final class SyncReceiver extends LocalBroadcastReceiver {

        void register() {
            IntentFilter intentFilter = JobFinishedIntents.createFilter();
            registerLocalReceiver(ASTRO.getInstance(), this, intentFilter);
        }

        void unregister() {
            unregisterLocalReceiver(ASTRO.getInstance(), this);
        }

        @Override
        protected void onReceiveIntent(ReceiverContext rc, Intent intent) {
            Bundle data = intent.getExtras();
            if (data == null) {
                dialog.dismiss();
                return;
            }
            if (data.containsKey("com.metagao.astro.JOB_STATUS_KEY")
                    && data.getBoolean("com.metagao.astro.JOB_STATUS_KEY"))
                dialog.dismiss();
        }
    }

    public static IndeterminateProgressDialog createWithTitle(String title) {
        Bundle args = new Bundle();
        args.putString("com.weltaza.astro.TITLE_KEY", title);
        IndeterminateProgressDialog fragment = new IndeterminateProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One receiver instance is reused for every resume and pause pair, so register and unregister
     * always act on the same object.
     */
    private final SyncReceiver syncReceiver = new SyncReceiver();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        // The visible title comes from the argument stored by createWithTitle, because
        // getDialogTitleResId returns 0.
        textView.setText(args.getString("com.weltaza.astro.TITLE_KEY"));
    }

    @Override
    public void onResume() {
        super.onResume();
        syncReceiver.register();
    }


    @Override
    public void onPause() {
        super.onPause();
        syncReceiver.unregister();
    }

    @Override
    public void onDialogButton(ButtonType button) {
        super.onDialogButton(button);
    }

    @Override
    public int[] getButtonLabels() {
        return new int[0];
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.delete_progress_layout;
    }

    @Override
    public String getDialogTag() {
        return "IndeterminateSync";
    }
}
