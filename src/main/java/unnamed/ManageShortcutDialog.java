/*
 * Lets the user rename, hide or delete a shortcut, or start account signup from it. newInstance
 * passes the shortcut as its string form plus a category name; onCreate parses both back, and
 * onCreateView chooses the layout from the category. onViewCreated sets the main button's role and
 * canDelete from whether the shortcut is an account, a signup entry, editable, or none of these.
 * Deleting goes through a child DeleteShortcutDialog that reports back via onResult, and saving
 * writes the new label and hidden flag through ShortcutManager.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;

import unnamed.DialogButtons.ButtonType;
import unnamed.LocationConstants.ShortcutType;

public class ManageShortcutDialog extends BaseDialogFragment2 implements View.OnClickListener, ResultListener {

  public static ManageShortcutDialog newInstance(LocationConstants shortcut, ShortcutCache.ShortcutCategory type) {
    Bundle args = new Bundle();
    args.putString("SHORTCUT", shortcut.toString());
    args.putString("SHORTCUT_TYPE", type.name());
    ManageShortcutDialog dialog = new ManageShortcutDialog();
    dialog.setArguments(args);
    return dialog;
  }

  private EditText nameEdit;
  private CheckBox hideCheckbox;

  private PanelShortcut shortcut = null;
  private boolean isAccount = false;
  private boolean isSignup = false;
  private ShortcutCache.ShortcutCategory shortcutType;

  /**
   * This is set only for account and editable shortcuts. onClick uses it to choose between opening
   * the delete confirmation and launching signup.
   */
  private boolean canDelete = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    String scString = getArguments().getString("SHORTCUT");

    AppLog.debug(this, "onCreate scString:", scString);

    shortcut = ShortcutParser.fromString(scString);

    // A category name that is not one of the enum constants makes valueOf throw.
    shortcutType = ShortcutCache.ShortcutCategory.valueOf(getArguments().getString("SHORTCUT_TYPE"));

    // onViewCreated checks isAccount before isSignup, so an account shortcut that also has the
    // signup extra is treated as an account.
    isAccount = shortcut.hasCategory(ShortcutType.ACCOUNT);
    isSignup = shortcut.getBooleanExtra("signup", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v;
    switch (shortcutType) {
    case SEARCHES:
      v = inflater.inflate(R.layout.dialog_manage_search_shortcut, container, false);
      break;
    case BOOKMARKS:
      v = inflater.inflate(R.layout.dialog_manage_shortcut, container, false);
      break;
    // Categories other than searches and bookmarks also set the dialog icon from the shortcut,
    // passing LocationType.FILE as the fallback.
    default:
      v = inflater.inflate(R.layout.dialog_manage_shortcut, container, false);
      dialog.setDialogIconRes(shortcut.getIconTypeOr(LocationTypes.LocationType.FILE).small);
      break;
    }
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Button mainBtn = (Button) view.findViewById(R.id.btn_main);
    nameEdit = (EditText) view.findViewById(R.id.et_input_one);
    hideCheckbox = (CheckBox) view.findViewById(R.id.cb_hide);

    TextView text1 = (TextView) view.findViewById(R.id.tv_text1);
    TextView hideDescription = (TextView) view.findViewById(R.id.tv_hide_description);

    if (shortcutType == ShortcutCache.ShortcutCategory.BOOKMARKS) {
      hideDescription.setText(getString(R.string.hide_on_home_subtitle_favorite));
    } else {
      hideDescription.setText(getString(R.string.hide_on_home_subtitle_location));
    }

    final String label = shortcut.getDisplayName(getActivity());
    String title;

    int labelId = shortcut.getNameResId();
    // 0 means there is no label resource, so the display name is used
    title = labelId == 0 ? label : getString(labelId);

    // See deleteLabel: SEARCH is checked before NAV_BOOKMARK, so a shortcut in both categories
    // gets the search wording, and anything else gets the location wording.
    int deleteLabel = deleteLabel(shortcut);

    if (isAccount) {
      mainBtn.setText(deleteLabel);
      text1.setText(null);
      canDelete = true;
    } else if (isSignup) {
      mainBtn.setText(R.string.add_account);
      String text = String.format(getString(R.string.new_location_text1), title);
      text1.setText(text);
    } else if (shortcut.isEditable()) {
      mainBtn.setText(deleteLabel);
      text1.setText(null);
      canDelete = true;
    } else {
      // not editable: no delete button, no save, no hiding
      mainBtn.setVisibility(View.GONE);
      dialog.setButtonEnabled(ButtonType.Positive, false);

      hideCheckbox.setEnabled(false);
      View sep1 = view.findViewById(R.id.sepeartor1);
      sep1.setVisibility(View.GONE);
    }
    // The listener is attached in every case, but onClick does nothing when neither canDelete nor
    // isSignup is set.
    mainBtn.setOnClickListener(this);

    hideCheckbox.setChecked(shortcut.isHidden());
    nameEdit.setText(label);
    dialog.setTitle(title);
    boolean editable = shortcut.isEditable();
    nameEdit.setEnabled(editable);
  }

  private int deleteLabel(LocationConstants shortcut) {
    return shortcut.hasCategory(ShortcutType.SEARCH) ? R.string.delete_search
        : shortcut.hasCategory(ShortcutType.NAV_BOOKMARK) ? R.string.delete_favorite
            : R.string.delete_location;
  }

  @Override
  public void onResult(String tag, ButtonType button) {
    switch (button) {
    case Positive:
      dialog.dismiss();
      break;
    default:
      break;
    }
  }

  @Override
  public void onClick(View v) {
    if (canDelete) {
      final FragmentManager fm = getChildFragmentManager();
      DeleteShortcutDialog deleteDlg = DeleteShortcutDialog.createSingle(shortcut);
      deleteDlg.setResultListener(this);
      deleteDlg.show(fm, "DeleteShortcut");
    } else if (isSignup) {
      // add new shortcut!
      shortcut.launch(getActivity(), null);
      dialog.dismiss();
    }
  }

  @Override
  public void onDialogButton(ButtonType button) {
    switch (button) {
    case Positive:
      // A blank name saves nothing and leaves the dialog open. Otherwise the label and hidden flag
      // are written to the writable database before the dialog closes.
      if (null != shortcut && !Strings.isNullOrEmpty(nameEdit.getEditableText().toString())) {
        shortcut.setLabelName(nameEdit.getEditableText().toString());
        shortcut.setHidden(hideCheckbox.isChecked());
        ShortcutManager.updateShortcut(shortcut, AstroDatabaseHelper.getInstance().getWritableDatabase());
        dialog.dismiss();
      }
      break;
    case Negative:
      dialog.dismiss();
      break;
    default:
      super.onDialogButton(button);
      break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.save, R.string.cancel };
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
    // Returns 0 because onCreateView here inflates its own layout, chosen by category.
    return 0;
  }

  @Override
  public String getDialogTag() {
    return "ManageShortcut";
  }
}
