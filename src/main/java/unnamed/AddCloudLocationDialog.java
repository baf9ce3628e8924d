/*
 * Shows a cancelable list of cloud locations inside the shared dialog wrapper, with no buttons and
 * no icon. A CloudLocationAdapter, built in onCreate, fills the RecyclerView once the view exists.
 * When the adapter reports a tap through CloudLocationListener, the dialog closes itself.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.astro.R;

public final class AddCloudLocationDialog extends BaseDialogFragment2
        implements CloudLocationAdapter.CloudLocationListener {

    private CloudLocationAdapter adapter;
    private InsetDividerDecoration spacingDecoration;

    public static AddCloudLocationDialog newInstance() {
        return new AddCloudLocationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's loader manager is passed rather than the fragment's, so any loaders the
        // adapter starts are tied to the activity's lifecycle.
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        adapter = new CloudLocationAdapter(getActivity(), loaderManager, this);
        spacingDecoration = new InsetDividerDecoration(getContext(), R.dimen.dialog_padding);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.list_cloud_locations);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLocationTapped() {
        // dialog is the wrapper that createDialog or setController in the base class assigns; it
        // is null if neither has run.
        dialog.dismiss();
    }

    @Override
    public int[] getButtonLabels() {
        // An empty array makes the wrapper hide its whole button panel, so onDialogButton below is
        // never reached through a button click.
        return new int[0];
    }

    @Override
    public int getDialogIconResId() {
        // Zero tells the wrapper to hide its icon view.
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.add_account;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_add_cloud_location;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public String getDialogTag() {
        return "AddCloud";
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {

    }
}
