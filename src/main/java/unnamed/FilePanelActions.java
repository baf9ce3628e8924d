/*
 * Defines the menu actions of a file panel as ItemDisplayProvider instances. Each gives a label,
 * an icon, a supported test and the work done in refreshItem. supported decides from the panel's
 * selected files, its selected folder URI and its shortcut. Every refreshItem except selectAll
 * ends by calling setSelectionMode(false). Copy and move are built by one factory, and paste uses
 * the PendingFileOp they store. actions lists all fourteen providers in menu order.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.PendingFileOp;
import com.weltaza.astro.gui.ProgressDialogListener;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.gui.filepanel.PanelFragment;
import com.weltaza.astro.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class FilePanelActions {

    /**
     * Works as a toggle: the label and the action taken both depend on whether every item is
     * already selected.
     */
    public static final ItemDisplayProvider<PanelFragment> selectAll = new ItemDisplayProvider<PanelFragment>() {

        @Override
        public String displayName(PanelFragment panel) {
            if (panel.isAllSelected()) {
                return ASTRO.getInstance().getString(R.string.deselect_all);
            }

            return ASTRO.getInstance().getString(R.string.select_all);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            if (panel.isAllSelected()) {
                return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_select_all_dark);
            } else {
                return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_select_all_dark);
            }
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // Offered only where the panel reports that it can select all.
            return panel.canSelectAll();
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // Inverts the current state, so tapping again after selecting all deselects
            // everything.
            if (panel.isAllSelected()) {
                panel.setAllSelected(false);
            } else {
                panel.setAllSelected(true);
            }
        }
    };

    public static final ItemDisplayProvider<PanelFragment> properties = new ItemDisplayProvider<PanelFragment>() {

        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.properties);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_properties);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // Needs exactly one selected entry, because the details dialog takes a single URI.
            return panel.getSelectedFiles().size() == 1;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // With nothing selected it returns before ending selection mode, so the panel stays as
            // it was.
            if (panel.getSelectedFiles() == null || panel.getSelectedFiles().size() == 0) {
                return;
            }

            // With two or more entries selected no dialog opens, but selection mode still ends
            // below.
            if (panel.getSelectedFiles().size() == 1) {
                Uri uri = panel.getSelectedFiles().get(0).uri();
                FileDetailsDialog.newInstance(uri).show(panel.getActivity().getSupportFragmentManager(), "FileDetails");
            }

            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> share = new ItemDisplayProvider<PanelFragment>() {

        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.share);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_share);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            return panel.getSelectedFiles().size() > 0;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // The selection is checked again here, so a call with an empty selection shows a short
            // nothing-selected toast instead of sharing.
            if (panel.getSelectedFiles().size() > 0) {
                // The cast assumes the panel's activity is an AstroActivity; any other activity
                // type throws ClassCastException.
                FileOpenHelper.shareFiles((AstroActivity) panel.getActivity(), panel.getSelectedFiles());
            } else {
                Toast.makeText(ASTRO.getInstance(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
            }

            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> zip = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.zip);
        }

        @Override
        public Drawable icon(PanelFragment mp) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_compress);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            List<FileInfo> files = panel.getSelectedFiles();
            Optional<PanelShortcut> loc = panel.getOptionalShortcut();
            // Zip is hidden when the panel has a shortcut without the LOCATION category. A panel
            // with no shortcut at all goes on to the file checks.
            if (loc.isPresent() && !loc.get().hasCategory(LocationConstants.ShortcutType.LOCATION)) {
                return false;
            }

            if (files.size() > 0) {
                // A lone zip file is offered only when the panel has no selected folder URI. Any
                // other non-empty selection, such as two zips or one text file, is offered.
                if (files.size() == 1 && MimeType.isZip(files.get(0).mimetype)) {
                    return !panel.getSelectedUri().isPresent();
                }

                return true;
            }

            return false;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // The selection is copied into a new list before the dialog receives it.
            ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>(panel.getSelectedFiles());
            if (fileInfos.size() > 0) {
                // The archive is created in the panel's selected folder. Without that URI no
                // dialog opens, though selection mode still ends.
                if (panel.getSelectedUri().isPresent()) {
                    try {
                        NewZipDialog.newInstance(panel.getSelectedUri().get(), fileInfos)
                                .show(panel.getActivity().getSupportFragmentManager(), null);
                    } catch (IllegalStateException e) {
                        // The error is logged and swallowed, so the action completes and selection
                        // mode still ends.
                        AppLog.error(this, e);
                    }
                }
            }
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> extract = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.extract);
        }

        @Override
        public Drawable icon(PanelFragment mp) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_extract);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            List<FileInfo> files = panel.getSelectedFiles();
            // Extract needs exactly one selected entry with a zip MIME type, plus a folder URI to
            // extract into. Otherwise it returns false.
            if (files.size() == 1 && MimeType.isZip(files.get(0).mimetype)) {
                return panel.getSelectedUri().isPresent();
            }
            return false;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // supported is checked again here, so a stale menu entry does nothing except end
            // selection mode.
            if (supported(panel)) {
                FileInfo zipfile = panel.getSelectedFiles().get(0);
                if (panel.getSelectedUri().isPresent()) {
                    // The dialog receives the panel's selected folder and the zip's FileInfo.
                    ExtractZipDialog.newInstance(panel.getSelectedUri().get(), zipfile)
                            .show(panel.getActivity().getSupportFragmentManager(), "EX");
                }
            }
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> extractHere = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.extract_here);
        }

        @Override
        public Drawable icon(PanelFragment mp) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_extract);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            List<FileInfo> files = panel.getSelectedFiles();
            if (files.size() == 1 && MimeType.isZip(files.get(0).mimetype)) {
                return panel.getSelectedUri().isPresent();
            }
            return false;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            if (supported(panel)) {
                FileInfo zipfile = panel.getSelectedFiles().get(0);
                // Treats the archive's contents as a folder: the URI uses the "zip" scheme, is
                // built from the archive's URI, and points at the root path "/".
                Uri toCopy = UriUtils.buildUri("zip", zipfile.uri(), "/");
                if (panel.getSelectedUri().isPresent()) {
                    // A single copy operation from that archive root into the folder the panel has
                    // selected.
                    FileOperationJob job = new FileOperationJob.Builder().addCopy(toCopy, panel.getSelectedUri().get(), false).build();
                    ProgressDialogListener listener = new ProgressDialogListener(panel.getActivity().getSupportFragmentManager());
                    ProgressDismissJob dismiss = new ProgressDismissJob(panel.getActivity(), job);
                    // The listener is added before start so it receives the job's progress from
                    // the beginning.
                    dismiss.addListener(listener);
                    dismiss.start();
                }
            }
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> open = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.open);
        }

        @Override
        public Drawable icon(PanelFragment mp) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_open_as);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            List<FileInfo> files = panel.getSelectedFiles();
            // Needs one selected entry that is a regular file; folders fail the isFile test.
            return files.size() == 1 && files.get(0).isFile;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            if (supported(panel)) {
                FileInfo toOpen = panel.getSelectedFiles().get(0);
                // show can throw IllegalStateException, for example after the activity has saved
                // its state. The error is logged so selection mode still ends.
                try {
                    OpenAsDialog.newInstance(toOpen.uri())
                            .show(panel.getActivity().getSupportFragmentManager(), "BORK BORK BORK");
                } catch (IllegalStateException e) {
                    AppLog.error(this, e);
                }
            }
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> favorite = new ItemDisplayProvider<PanelFragment>() {

        @Override
        public String displayName(PanelFragment panel) {
            // Picks one of four labels. A saved search reads remove_search and an unsaved one
            // reads save_search; other locations read delete_favorite or add_favorite.
            boolean search = panel.getShortcut().hasCategory(LocationConstants.ShortcutType.SEARCH);
            if (panel.getShortcut().isNavBookmark()) {
                return ASTRO.getInstance().getString(search ? R.string.remove_search : R.string.delete_favorite);
            } else {
                return ASTRO.getInstance().getString(search ? R.string.save_search : R.string.add_favorite);
            }
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            // Searches always get the add-search icon, whatever their bookmark state. Other
            // locations show whether they are bookmarked.
            if (panel.getShortcut().hasCategory(LocationConstants.ShortcutType.SEARCH)) {
                return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_add_search);
            }

            if (panel.getShortcut().isNavBookmark()) {
                return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_bookmark_yes);
            } else {
                return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_bookmark_no);
            }
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // Offered for every panel; refreshItem decides between saving and removing.
            return true;
        }

        /**
         * Saves the panel's location or search as a favourite, or removes it, as the image viewer
         * does for an image.
         */
        @Override
        public void refreshItem(PanelFragment panel) {
            PanelShortcut shortcut = panel.getShortcut();
            // Removing deletes the stored favorite by URI, then clears the flag. Saving sets the
            // flag and the current time first, so the inserted row carries both.
            if (shortcut.isNavBookmark()) {
                ShortcutManager.removeFavorite(shortcut.getUri());
                shortcut.setNavBookmark(false);
            } else {
                shortcut.setNavBookmark(true);
                shortcut.setTimeStamp(System.currentTimeMillis());
                ShortcutManager.insertShortcutQuiet(shortcut, AstroDatabaseHelper.getInstance().getWritableDatabase(), false);
            }
            // The toast reads the flag after the toggle, so a removal shows favorite_removed and a
            // save shows favorite_saved.
            Toast.makeText(panel.getActivity(), shortcut.isNavBookmark() ? R.string.favorite_saved : R.string.favorite_removed,
                    Toast.LENGTH_SHORT).show();
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> newFolder = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.new_folder);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_create_new_folder);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // Hidden when the panel has no selected folder URI.
            return panel.getSelectedUri().isPresent();
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // The folder is created under the one the panel shows.
            if (panel.getSelectedUri().isPresent()) {
                NewDirectoryDialog.newInstance(panel.getSelectedUri().get())
                        .show(panel.getActivity().getSupportFragmentManager(), "NewDirectory");
            }
            panel.setSelectionMode(false);
        }
    };

    /**
     * Copy and move both come from pendingOp and differ only in label, icon and the operation they
     * record.
     */
    public static final ItemDisplayProvider<PanelFragment> copy = pendingOp(R.string.panel_copy, R.drawable.ic_copy, PendingFileOp.Operation.COPY);

    public static final ItemDisplayProvider<PanelFragment> move = pendingOp(R.string.panel_move, R.drawable.ic_move, PendingFileOp.Operation.MOVE);

    /**
     * Copy and move only remember the selection; paste carries the operation out in the folder
     * shown then.
     */
    private static ItemDisplayProvider<PanelFragment> pendingOp(final int label, final int iconRes, final PendingFileOp.Operation op) {
        // Each call builds a fresh provider that keeps the three arguments.
        return new ItemDisplayProvider<PanelFragment>() {
            @Override
            public String displayName(PanelFragment panel) {
                return ASTRO.getInstance().getString(label);
            }

            @Override
            public Drawable icon(PanelFragment panel) {
                return ASTRO.getInstance().getResources().getDrawable(iconRes);
            }

            @Override
            public boolean supported(PanelFragment panel) {
                // Any non-empty selection can be recorded.
                return panel.getSelectedFiles().size() > 0;
            }

            @Override
            public void refreshItem(PanelFragment panel) {
                // The selection is copied because ending selection mode clears it.
                PendingFileOp.setPending(new PendingFileOp(new ArrayList<FileInfo>(panel.getSelectedFiles()), op));
                panel.setSelectionMode(false);
            }
        };
    }

    public static final ItemDisplayProvider<PanelFragment> paste = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.panel_paste);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_paste);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // Paste needs an operation recorded by copy or move and a destination folder URI. If
            // either is missing, paste is hidden.
            return PendingFileOp.getPending() != null && panel.getSelectedUri().isPresent();
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // Unlike most actions here, refreshItem does not check supported again before
            // starting.
            panel.startPendingOperation(panel);
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> rename = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.rename);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.ic_rename);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // One entry only, because the dialog renames a single FileInfo.
            return panel.getSelectedFiles().size() == 1;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // A changed extension is confirmed by the dialog through ExtensionChangedDialog.
            if (supported(panel)) {
                RenameDialog2.newInstance(panel.getSelectedFiles().get(0))
                        .show(panel.getActivity().getSupportFragmentManager(), "Rename");
            }
            panel.setSelectionMode(false);
        }
    };

    public static final ItemDisplayProvider<PanelFragment> delete = new ItemDisplayProvider<PanelFragment>() {
        @Override
        public String displayName(PanelFragment panel) {
            return ASTRO.getInstance().getString(R.string.delete);
        }

        @Override
        public Drawable icon(PanelFragment panel) {
            return ASTRO.getInstance().getResources().getDrawable(R.drawable.delete);
        }

        @Override
        public boolean supported(PanelFragment panel) {
            // Offered for any non-empty selection.
            return panel.getSelectedFiles().size() > 0;
        }

        @Override
        public void refreshItem(PanelFragment panel) {
            // The delete job starts only once the user confirms.
            if (supported(panel)) {
                // The dialog gets its own list, separate from the panel's selection, which
                // setSelectionMode(false) acts on next.
                ConfirmDeleteDialog.newInstance(new ArrayList<FileInfo>(panel.getSelectedFiles()))
                        .show(panel.getActivity().getSupportFragmentManager(), "ConfirmDelete");
            }
            panel.setSelectionMode(false);
        }
    };

    /**
     * Static fields are initialized in the order they appear. This field must stay below every
     * provider; if it moved above one, buildActions would add null and Guava's ImmutableList
     * builder would throw NullPointerException.
     */
    public static final List<ItemDisplayProvider<PanelFragment>> actions = buildActions();

    /**
     * The order of the adds is the order of the returned immutable list: fourteen entries, with
     * selectAll first and favorite last.
     */
    private static List<ItemDisplayProvider<PanelFragment>> buildActions() {
        ImmutableList.Builder<ItemDisplayProvider<PanelFragment>> actions = ImmutableList.builder();

        actions.add(selectAll);
        actions.add(open);
        actions.add(newFolder);
        actions.add(copy);
        actions.add(move);
        actions.add(paste);
        actions.add(rename);
        actions.add(delete);
        actions.add(properties);
        actions.add(share);
        actions.add(zip);
        actions.add(extract);
        actions.add(extractHere);
        actions.add(favorite);
        return actions.build();
    }

}
