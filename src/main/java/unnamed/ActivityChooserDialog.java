/*
 * Shows a dialog that lists candidate activities as tappable rows and acts on the one the user
 * picks. Callers fill it through setAppInfos, setIntent and setFileInfos before it is shown.
 * onCreateView keeps the inflater, onViewCreated restores the three values from saved state and
 * finds the row container, and onActivityCreated builds one row per ResolveInfo. A tap starts the
 * stored intent aimed at the chosen activity, hands the files to an upload helper for one package,
 * or broadcasts the chosen ActivityInfo when no intent is set; each of these paths then dismisses
 * the dialog.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.widget.ActivitySelectedIntents;

import java.util.ArrayList;
import java.util.List;

public class ActivityChooserDialog extends BaseDialogFragment2 {

    public static ActivityChooserDialog newInstance() {
        ActivityChooserDialog dialog = new ActivityChooserDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for populateApps, which inflates the rows later in onActivityCreated; no rows are
        // built while this is null.
        inflater_ = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, so after recreation populateApps lists the restored
        // appInfoList.
        if(savedInstanceState != null) restoreState(savedInstanceState);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // appInfoList must be non-null here, either set through setAppInfos or restored from
        // state, because populateApps iterates it directly.
        populateApps(appInfoList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads back; changing only one side loses
        // that value when the fragment is recreated.
        outState.putParcelableArrayList("app.info.list", appInfoList);
        outState.putParcelableArrayList("file.info.list", fileInfoList);
        outState.putParcelable("intent", mIntent);
    }

    private void populateApps(List<ResolveInfo> infos) {
        // Cleared first so that a repeated call replaces the rows instead of appending duplicates.
        llContainer.removeAllViews();
        for (ResolveInfo info : infos) {
            if (inflater_ != null) {
                View inflaterView = inflater_.inflate(R.layout.available_app_item_layout, null);
                addAppView(inflaterView, info);
            }
        }
    }

    private void addAppView(View view, ResolveInfo info) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

        if (tvName != null) {
            // Label and icon are loaded through the application-wide package manager, not through
            // the hosting activity.
            tvName.setText(info.loadLabel(ASTRO.getAppContext().getPackageManager()));
        }

        if (ivIcon != null) {
            ivIcon.setImageDrawable(info.loadIcon(ASTRO.getAppContext().getPackageManager()));
        }

        setAppClickListener(view, info);
        llContainer.addView(view);
    }


    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public void setFileInfos(ArrayList<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    @Override
    public void onDialogButton(DialogController.ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                // Dismisses directly; every other button type goes to the base class handling.
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{
                R.string.cancel,
        };
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.activity_chooser;
    }

    @Override
    public String getDialogTag() {
        return "ActivitiesForIntent";
    }

    @Override
    public int getLayoutResId() {  return R.layout.available_apps_dialog_layout; }

    private void restoreState(Bundle state) {
        appInfoList = state.getParcelableArrayList("app.info.list");
        fileInfoList = state.getParcelableArrayList("file.info.list");
        mIntent = state.getParcelable("intent");
    }

    private void setAppClickListener(View view, final ResolveInfo resolveInfo) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntent != null) {
                    // Matched ignoring case. For this package the intent is not launched; the file
                    // list goes to the upload helper in FileOpenHelper instead.
                    if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.google.android.youtube")) {
                        FileOpenHelper.uploadToYouTube(((AstroActivity) getActivity()), fileInfoList);
                        dialog.dismiss();
                    } else {

                        // Makes the shared intent explicit for the tapped activity. The same
                        // Intent object is reused, so a later tap overwrites this component.
                        ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        mIntent.setComponent(name);

                        // Exact, case-sensitive package match. For an image share that has no
                        // stream list under EXTRA_STREAM, an analytics event is logged and a share
                        // message is added as EXTRA_TEXT. Shares that carry a stream list are
                        // launched unchanged.
                        if (resolveInfo.activityInfo.packageName.equals("com.whatsapp")) {
                            if (MimeType.isImage(MimeType.parse(mIntent.getType()))) {
                                ArrayList<Uri> uriList = mIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                if (uriList == null) {
                                    MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_SHARE_IMAGE_WHATSAPP);
                                    mIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message,
                                            "https://play.google.com/store/apps/details?id=com.weltaza.astro&referrer=utm_source%3Dshare%26utm_medium%3Dwhatsapp%26utm_campaign%3Dwhatsapp"));
                                }
                            }
                        }

                        getActivity().startActivity(mIntent);
                        dialog.dismiss();
                    }
                } else {
                    // With no intent set, the choice is only broadcast as an ActivityInfo through
                    // ActivitySelectedIntents.
                    ActivitySelectedIntents.broadcastActivitySelected(getActivity(), resolveInfo.activityInfo);
                    dialog.dismiss();
                }
            }
        });
    }

    public void setAppInfos(ArrayList<ResolveInfo> appInfos) {
        appInfoList = appInfos;
    }

    /**
     * Row container found in onViewCreated; populateApps clears and refills it.
     */
    private LinearLayout llContainer;
    private LayoutInflater inflater_;
    /**
     * Intent to launch on a tap; while it is null, taps take the broadcast path instead.
     */
    private Intent mIntent;
    /**
     * Files handed to the upload helper; they are saved and restored along with the dialog.
     */
    private ArrayList<FileInfo> fileInfoList;
    private ArrayList<ResolveInfo> appInfoList;

}
