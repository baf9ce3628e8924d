/*
 * Lets the user tick which locations a search covers and saves the ticked URIs as preferences.
 * onViewCreated swaps the basic message body for an empty vertical list. onStart rebuilds the
 * options from local and cloud shortcuts, keeps only supported schemes, and adds one checkbox row
 * per option, pre-ticked when its URI is among the stored preference URIs. Each checkbox writes
 * straight into its TargetOption, and OK gathers the ticked ones in list order and stores them in
 * place of the earlier set.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookCredentials;
import com.weltaza.astro.module.one_drive.OneDriveProvider;
import com.weltaza.astro.util.AstroUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TargetChooserDialog extends BaseDialogFragment2 {

	/**
	 * Holds one row's state: label and icon for display, the location URI, and whether it is
	 * ticked. toString leaves out the URI.
	 */
	public static class TargetOption {
		public String label;
		public int iconId;
		public boolean selected;
		public Uri uri;

		@Override
		public String toString() {
			return "TargetOption [label=" + label + ", iconId=" + iconId
					+ ", selected=" + selected + "]";
		}
	}

	/**
	 * Rebuilt on every onStart and read by OK, so the selection lives only in these objects.
	 */
	private List<TargetOption> options = new ArrayList<>();
	private LinearLayout optionContainer;

	public static TargetChooserDialog createTargetChooserDialog() {
		TargetChooserDialog dialog = new TargetChooserDialog();
		return dialog;
	}

	@Override
	public String getDialogTag() {
		return "TargetChooser";
	}
	
	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.ok, R.string.cancel };
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.search_dir;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		RelativeLayout container = (RelativeLayout)view.findViewById(R.id.rl_body_container);
		// Drops the layout's message views so the body holds only the option list.
		container.removeAllViews();
		
		optionContainer = new LinearLayout(getActivity());
		optionContainer.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(optionContainer, lp);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Because loading happens here rather than once, each return to the dialog re-reads the
		// shortcuts and the stored selection.
		options = loadOptions(getActivity());
		LayoutInflater inflater =
				(LayoutInflater) getActivity().getLayoutInflater();
		// Cleared first so a second onStart doesn't add duplicate rows.
		optionContainer.removeAllViews();
		for (TargetOption option: options) {
			addOptionView(inflater, option);
		}
	}

	private static boolean isSupportedTarget(TargetOption option) {
		final Uri uri = option.uri;
		final String scheme = uri.getScheme();
		AppLog.info("TargetChooser", "NCC - URI: " + uri.toString());
		
		// check for local scheme, if pass return
		if (SchemeLists.LOCAL_SCHEMES.contains(scheme)) {
			return true;
		}
		else if (scheme.equalsIgnoreCase("file")) {
			return true;
		}
		// facebook only counts when its credentials are present
		else if (scheme.equalsIgnoreCase("facebook") && FacebookCredentials.isPresent()) {
			return true;
		}
		else if (uri.getAuthority().length() < 1) {
			return false;
		}
		
		if (scheme.equalsIgnoreCase("file")) {
			return true;
		}
		if (scheme.equalsIgnoreCase("box")) {
			return true;
		}
		if (scheme.equalsIgnoreCase("googledrive")) {
			return true;
		}
		if (scheme.equalsIgnoreCase("dropbox")) {
			return true;
		}
		if (OneDriveProvider.SCHEMES.contains(scheme)) {
			return true;
		}

		return false;
	}

	private void addOptionView(LayoutInflater inflater, TargetOption option) {
		LinearLayout lly =
				(LinearLayout)inflater.inflate(R.layout.target_chooser_item,
						optionContainer, false);
		ImageView ig = (ImageView)lly.findViewById(R.id.icon);
		TextView tv = (TextView)lly.findViewById(R.id.text);
		CheckBox cb = (CheckBox)lly.findViewById(R.id.checkbox);
		
		// preselect the options stored in the preferences
		Set<Uri> selectedUris = new HashSet<>();
		for(Uri uri: AstroUtils.getPreferenceUris()) {
			selectedUris.add(uri);
		}
		if (selectedUris.contains(option.uri)) {
			option.selected = true;
			cb.setChecked(true);
		}
		// The option is kept in the checkbox tag so the listener updates this row's own object.
		cb.setTag(option);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				((TargetOption)buttonView.getTag()).selected = isChecked;
			}
		});
		ig.setImageResource(option.iconId);
		tv.setText(option.label);
		optionContainer.addView(lly);
	}

	public static List<TargetOption> loadOptions(Context context) {
		List<TargetOption> list = new ArrayList<TargetOption>();

		List<SearchShortcut> localShortcuts = ShortcutManager.getSortedLocalLocations(context);
		List<PanelShortcut> cloudShortcuts = ShortcutManager.getLocationsOnly();
		ArrayList<PanelShortcut> gatherList = new ArrayList<>();
		// Local locations come first, then cloud ones, and that order is kept for the rows and for
		// the saved list.
		gatherList.addAll(localShortcuts);
		gatherList.addAll(cloudShortcuts);

		for (final PanelShortcut s : gatherList) {
			TargetOption option = new TargetOption();
			option.label = s.getDisplayName(context);
			// Falls back to the file icon type when a shortcut has none.
			option.iconId = s.getIconTypeOr(LocationTypes.LocationType.FILE).small;
			option.uri = s.getUri();
			AppLog.info("TargetChooser", "NCC - URI Scheme: "+option.uri.getScheme());
			
			if (!isSupportedTarget(option)) {
				continue;
			}

			list.add(option);
		}

		return list;
	}

	@Override
	public void onDialogButton(ButtonType buttonType) {
		switch (buttonType) {
			case Positive:
				// Unticked options are left out, so OK with nothing ticked stores an empty list.
				final List<Uri> list = new ArrayList<>();
				for (TargetOption opt: options) {
					if (opt.selected) {
						list.add(opt.uri);
					}
				}
				AstroUtils.setPreferenceUris(list);
				dialog.dismiss();
				break;
			case Negative:
				dialog.dismiss();
				break;
			default:
				super.onDialogButton(buttonType);
		}
	}
}
