/*
 * Offers a cancelable, button-less list of actions for adding a storage location, drawn from
 * AppConfig.sharedItems. ItemAdapter binds each ProviderAction to a row with an icon and a title.
 * Tapping a row runs that action against the host activity and then closes the dialog. Rows are
 * inflated with the inflater captured in onCreateView, so they can only be built after the view
 * has been created.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astro.AppConfig;
import com.weltaza.astro.R;

import java.util.List;

public final class AddNetworkLocationDialog extends BaseDialogFragment2 {

    /**
     * Set in onCreateView and read by createItemView; it stays null until the view is created.
     */
    private LayoutInflater mLayoutInflater;
    private ItemAdapter adapter;
    private InsetDividerDecoration spacingDecoration;

    public static AddNetworkLocationDialog newInstance() {
        return new AddNetworkLocationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter holds the same list reference, not a copy, so rows show the list's contents
        // at the time they are bound.
        adapter = new ItemAdapter(AppConfig.sharedItems);
        spacingDecoration = new InsetDividerDecoration(getContext(), R.dimen.dialog_padding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // The base class inflates the layout from getLayoutResId; this override only keeps the
        // inflater for later row inflation.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int[] getButtonLabels() {
        // With no labels, the wrapper hides its button panel and never calls onDialogButton from a
        // click.
        return new int[0];
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.add_storage_locations;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_add_network_location;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public String getDialogTag() {
        return "AddNetworkLocation";
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {

    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView textView;

        ItemHolder(final View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon_view);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        /**
         * May be null; getItemCount then reports zero rows and nothing is bound.
         */
        final List<ProviderAction> items;

        ItemAdapter(List<ProviderAction> items) {
            this.items = items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void bindItem(ItemHolder holder, int position) {
            final ProviderAction item = items.get(position);
            holder.textView.setText(item.title);
            // An iconId of zero or below counts as no icon. The view is made INVISIBLE rather than
            // GONE so it keeps its space in the row.
            if (item.iconId > 0) {
                holder.iconView.setImageResource(item.iconId);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind because holders are recycled. It captures the
            // item for this position, so a reused row runs the action it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    // The action runs only when the host is an AstroActivity, but the dialog is
                    // dismissed either way.
                    if (activity instanceof AstroActivity) {
                        item.run((AstroActivity) activity);
                    }
                    dialog.dismiss();
                }
            });

        }

        public ItemHolder createItemView(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false lets the RecyclerView add the row itself, while
            // the parent still supplies the layout parameters.
            View view = mLayoutInflater.inflate(R.layout.li_add_network_location, parent, false);
            return new ItemHolder(view);
        }
    }
}
