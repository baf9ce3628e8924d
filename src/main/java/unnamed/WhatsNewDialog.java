/*
 * Shows the What's New entries in a RecyclerView with a single OK button. onCreate builds the
 * spacing decoration once, and onViewCreated attaches a new WhatsNewAdapter, a vertical
 * LinearLayoutManager and that decoration each time the view is made. hasWhatsNewEntries lets a
 * caller check the string array before showing the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.astro.R;

/**
 * Dialog that lists the What's New entries
 */
public class WhatsNewDialog extends BaseDialogFragment2 {

    private RecyclerView recyclerView;
    private WhatsNewAdapter adapter;
    /**
     * Created in onCreate rather than onViewCreated, so one instance serves every view this
     * fragment builds.
     */
    private SpacingDecoration itemDecoration;

    public static WhatsNewDialog createWhatsNewDialog() {
        return new WhatsNewDialog();
    }

    @Override
    public String getDialogTag() {
        return "WhatsNew";
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok };
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.whats_new_title;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_whats_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use 1/4 step padding
        itemDecoration = new SpacingDecoration(getContext(), R.dimen.padding_0_25x);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        adapter = new WhatsNewAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // Each view gets a new RecyclerView, so the shared decoration is added once per list and
        // not stacked on the same one.
        recyclerView.addItemDecoration(itemDecoration);
    }

    // Make sure there are entries available
    public static boolean hasWhatsNewEntries(Context context) {
        Resources res = context.getResources();
        String[] pieces = res.getStringArray(R.array.whats_new_strings);
        // An empty array gives false; only the count decides, not what the strings contain.
        return pieces.length > 0;
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }

}
