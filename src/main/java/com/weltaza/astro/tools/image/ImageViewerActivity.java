/*
 * Shows images full screen: either one image on its own or a swipeable pager over every image
 * found next to it, in the user's recents or favourites, or by a picture search. onCreate resolves
 * the incoming uri. Content uris go straight to a single-image fragment; other uris pass through
 * up to three loaders. The first finds the real file and its parent, the second lists the sibling
 * images, and the third reads the saved bookmarks. Listed uris collect in imageUriList, which
 * feeds ImagePagerAdapter. The single image stays on screen until the pager's current fragment has
 * loaded, and then it is swapped out. Menu actions (rotate, share, bookmark, delete, slideshow,
 * checkerboard) always act on currentFragment.
 */
package com.weltaza.astro.tools.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.OperationSupport;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.CollectionUtils;
import com.weltaza.astro.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.AstroDatabaseHelper;
import unnamed.ConfirmDeleteDialog;
import unnamed.DialogController;
import unnamed.FileOptionsStore;
import unnamed.JobLoader;
import unnamed.LocationConstants;
import unnamed.MessageDialog2;
import unnamed.MimeType;
import unnamed.PanelShortcut;
import unnamed.SearchJob;
import unnamed.SearchShortcut;
import unnamed.SearchShortcut2;
import unnamed.ShortcutCache;
import unnamed.ShortcutManager;

/**
 * Besides handling the lifecycle, the activity receives fragment events through
 * ImageViewerListener and is itself the Runnable that mHandler re-posts every three seconds while
 * a slideshow runs.
 */
public class ImageViewerActivity extends AstroActivity implements ImageViewerListener, Runnable {

    /**
     * The handler comes from the application-wide singleton, so callbacks posted here outlive the
     * activity unless onPause removes them.
     */
    final Handler mHandler = ASTRO.getInstance().getHandler();

    /**
     * The image now on screen; onPrimaryItemChanged and onUriLoaded replace it as the user pages
     * or as the real file uri becomes known.
     */
    private Uri imageUri;
    /**
     * The uri the viewer was opened with, kept apart from imageUri so that onBackPressed records
     * that image in recents whichever image is showing.
     */
    private Uri initialUri;
    /**
     * Directory whose images fill the pager; it stays null until the image-uri loader reports one
     * or the saved state restores it, and while null, loadUris starts that loader.
     */
    private Uri parentUri;
    private String imageTitle;
    private String imageMimeType;
    /**
     * Name filters passed to the directory search, taken from the intent or the saved state; null
     * means no name filter.
     */
    private ArrayList<String> searchQuery;
    /**
     * Uris shown by the pager, in pager order; addImages appends loaded batches, and a confirmed
     * delete removes an entry before the adapter is refreshed.
     */
    private ArrayList<Uri> imageUriList = new ArrayList<Uri>();
    /**
     * Null until the bookmark loader finishes; while null, the bookmark menu item is hidden, which
     * keeps toggleBookmark from running on a null list.
     */
    private ArrayList<PanelShortcut> bookmarks;
    private ProgressBar mProgressBar;
    private RelativeLayout rootLayout;
    private MenuItem bookmarkMenuItem;
    private FrameLayout singleImageHolder;
	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;
    /**
     * Non-null only while the single-image holder is shown; onPrimaryItemChanged removes it once a
     * pager fragment has loaded.
     */
    private ImageFragment singleImageFragment;
	/**
	 * Target of every menu action; set to null after a delete so that the menu ignores taps until
	 * the pager reports a new primary item.
	 */
	private ViewableImage currentFragment;
    /**
     * Bookmark built for the image on screen; while null, onPrepareOptionsMenu leaves the menu as
     * it was inflated.
     */
    private SearchShortcut currentBookmark;

    /**
     * Whether the slideshow should run; it is saved across recreation, and loaders re-arm the
     * timer from it once their results arrive.
     */
    private boolean slideShow = false;
    private boolean checkerboardEnabled = false;
    private boolean actionBarVisible = true;
    private boolean searchPictures = false;
    private boolean searchDirectory = false;
    /**
     * recent and favourite pick the source of the pager's list in loadParentDirectory: recents
     * first, then bookmarks, and otherwise the directory search.
     */
    private boolean recent = false;
    private boolean favourite = false;
    /**
     * When true, going back records initialUri in recents; deleting that image clears it.
     */
    private boolean addToRecents = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(this, "onCreate");
        // The uri is read from the intent before the null check so that a missing uri can end the
        // activity before any window setup is done.
        imageUri = resolveUri(getIntent().getData());
        initialUri = imageUri;
        imageTitle = getIntent().getStringExtra("image.title");
        searchPictures = getIntent().getBooleanExtra("search.pictures", false);
        searchDirectory = getIntent().getBooleanExtra("search.directory", false);
        recent = getIntent().getBooleanExtra("recent", false);
        favourite = getIntent().getBooleanExtra("favourite", false);
        addToRecents = getIntent().getBooleanExtra("add.to.recents", false);
        imageMimeType = getIntent().getStringExtra("image.mimetype");
        searchQuery = getIntent().getStringArrayListExtra("search.query");
        if (imageUri == null) {
            AppLog.warn(this, "No uri received");
            // super.onCreate must run even on this early exit, since an Activity that skips it
            // fails at runtime; finish then closes the empty viewer.
            super.onCreate(savedInstanceState);
            finish();
            return;
        } 

        registerUsbReceiver(false);
        // Window features and flags are set before super.onCreate and setContentView, because
        // Android accepts feature requests only before content is added.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // load view, set up toolbar and the views for the pager and the single image
        setContentView(R.layout.activity_image_viewer);
        setupToolbar(0, false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        singleImageHolder = (FrameLayout) findViewById(R.id.single_image_holder);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Makes sure that title does not show up in nav bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        
        // restore the state saved in onSaveInstanceState()
        if (savedInstanceState != null) {
            // The saved values override the intent ones, so a restored activity returns to the
            // image the user was on and not the one it was opened with. searchPictures and
            // searchDirectory are not saved, so they are re-read from the intent each time.
            imageUri = (Uri) savedInstanceState.getParcelable("image uri");
            initialUri = (Uri) savedInstanceState.getParcelable("initial.uri");
            imageTitle = savedInstanceState.getString("image.title");
            recent = savedInstanceState.getBoolean("recent");
            favourite = savedInstanceState.getBoolean("favourite");
            addToRecents = savedInstanceState.getBoolean("add.to.recents");
            parentUri = (Uri) savedInstanceState.getParcelable("parent uri");
            slideShow = savedInstanceState.getBoolean("slide show");
            checkerboardEnabled = savedInstanceState.getBoolean("key_checkerboard_enabled");
            // A restored non-empty list makes loadParentDirectory skip reloading and only
            // reposition the pager.
            imageUriList = savedInstanceState.getParcelableArrayList("uri_list");
            imageMimeType = savedInstanceState.getString("image.mimetype");
            searchQuery = savedInstanceState.getStringArrayList("search.query");
            AppLog.debug(this, "onCreate slideShow:", slideShow);
        }

        // if uri list wasn't found, init to get ready for files
        if (imageUriList == null) {
            imageUriList = new ArrayList<Uri>();
        }
        // The adapter is created before any uri is loaded, so later appends only need
        // notifyDataSetChanged.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setUris(imageUriList);
        viewPager.setAdapter(pagerAdapter);

        // content uris are shown as a single image; for anything else we'll load the info we need
        if ("content".equals(imageUri.getScheme())) {
            showSingleImage();
        } else {
            // Load the image uris that we need to run through ImageViewer
            loadUris();

            // Query the db for bookmarks
            Bundle shortcutBundle = new Bundle();
            shortcutBundle.putString("shortcut.type", ShortcutCache.ShortcutCategory.BOOKMARKS.name());
            // Bookmark loading starts apart from the image loading and uses its own loader id (2),
            // so both can run at once. On the content-uri path it never starts, which leaves
            // bookmarks null and the bookmark item hidden.
            getSupportLoaderManager().initLoader(ShortcutsLoaderCallbacks.BOOKMARK_LOADER, shortcutBundle, new ShortcutsLoaderCallbacks());
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key here must match the one read back in onCreate; a mismatch silently falls back
        // to defaults or null.
        outState.putParcelable("image uri", imageUri);
        outState.putParcelable("parent uri", parentUri);
        outState.putBoolean("slide show", slideShow);
        outState.putBoolean("key_checkerboard_enabled", checkerboardEnabled);
        outState.putParcelableArrayList("uri_list", imageUriList);
        outState.putParcelable("initial.uri", initialUri);
        outState.putString("image.title", imageTitle);
        outState.putBoolean("recent", recent);
        outState.putBoolean("favourite", favourite);
        outState.putBoolean("add.to.recents", addToRecents);
        outState.putString("image.mimetype", imageMimeType);
        outState.putStringArrayList("search.query", searchQuery);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        AppLog.debug(this, "onPause");
        super.onPause();
        // Only pending slideshow posts are dropped; slideShow keeps its value.
        mHandler.removeCallbacks(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        super.onCreateOptionsMenu(menu);
        inflater.inflate(R.menu.image_viewer_menu, menu);
        // Kept so that updateBookmarkMenu can change its icon and title later without another
        // lookup.
        bookmarkMenuItem = menu.findItem(R.id.menu_bookmark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// currentFragment is null before the first image is ready and after a delete, so every
    	// action here would otherwise dereference null.
    	if (this.currentFragment == null){
    		// no current image to act on
    		return false;
    	}
        switch (item.getItemId()) {
            case R.id.menu_enable_checkerboard:
                checkerboardEnabled = !checkerboardEnabled;
                setCheckerboardEnabled(checkerboardEnabled);
                return true;
            case R.id.menu_rotate:
                // The fragment turns the visible image at once, while rotateImage stores the same
                // -90 degree step, so the turn survives reopening the image.
                currentFragment.rotate(-90f);
                rotateImage(currentFragment.getUri());
                return true;
            case R.id.menu_slideshow:
                slideShow = !slideShow;
                scheduleSlideShow(slideShow);
                return true;
            case R.id.menu_share:
                FileOpenHelper.shareUris(this, currentFragment.getUri());
                return true;
            case R.id.menu_bookmark:
                toggleBookmark();
                return true;
            case R.id.menu_delete:
                confirmDelete(currentFragment.getUri());
                // Cleared right away, so no second action can target the image while the delete
                // dialog is open; onPrimaryItemChanged sets it again after the pager refreshes.
                currentFragment = null;
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Guard against a time when there isn't an imageUri yet available.
        if ((imageUri == null) || (currentBookmark == null)) {
            return true;
        }

        // hide delete if operation isn't supported for this imageUri type
        OperationSupport opSupport = new OperationSupport(imageUri);
        // Delete is shown or hidden according to OperationSupport for the image on screen, so
        // images from sources that cannot delete never offer the item.
        boolean deleteVisible = opSupport.isOperationSupported(2);
        menu.findItem(R.id.menu_delete).setVisible(deleteVisible);

        // hide slide show menu item if there is only one image
        boolean slideShowVisible = imageUriList.size() > 1;
        menu.findItem(R.id.menu_slideshow).setVisible(slideShowVisible);

        // show bookmarks once they are loaded, but not for content or awg uris
        bookmarkMenuItem.setVisible((bookmarks != null) && !ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())
                && !UriUtils.isAwgUri(currentBookmark.getUri()));

        // Bookmark visibility above needs bookmarks loaded, a non-content image uri and a bookmark
        // uri for which UriUtils.isAwgUri is false; updateBookmarkMenu then picks the icon and
        // title.
        updateBookmarkMenu();
        return true;
    }

    @Override
    public void onBackPressed() {
        // initialUri is recorded, not the image on screen, together with the title and mime type
        // that came with the intent or saved state.
        if (addToRecents) {
            FileOpenHelper.addRecentUri(imageTitle, MimeType.parse(imageMimeType), initialUri);
        }
        super.onBackPressed();
    }

    @Override
    public void onResult(String tag, DialogController.ButtonType button) {
        switch (tag) {
            case "ConfirmDelete":
                if (button.equals(DialogController.ButtonType.Positive)) {
                    // Once the opening image is deleted it must not be added to recents when the
                    // user goes back.
                    if (UriUtils.isSameUri(initialUri, imageUri)) {
                        addToRecents = false;
                    }
                    viewPager.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);

                    // An index of -1 means the uri is not in the list, as when a single image is
                    // shown before the pager has filled; then nothing is removed.
                    int index = UriUtils.indexOfUri(imageUriList, imageUri);
                    if (index >= 0) {
                        imageUriList.remove(index);
                    }

                    // remove the bookmark if present
                    removeBookmark();

                    // With no images left, there is nothing to page to, so the viewer closes.
                    int imageCount = imageUriList.size();
                    if (imageCount <= 0) {
                        AppLog.info(this, "No more images found.  Closing viewer");
                        finish();
                        return;
                    }

                    // if deleted the last image, get the next lower one
                    if (imageCount == index) {
                        // Example: three images, deleting index 2 leaves size 2, which equals the
                        // index, so the pager moves to index 1, the new last image; deleting index
                        // 0 instead stays on index 0, which is now the former second image.
                        index--;
                    }

                    // Pages are refreshed before setCurrentItem so that the pager does not keep
                    // the deleted image's fragment at that position.
                    pagerAdapter.refreshPages();
                    viewPager.setCurrentItem(index, false);
                    viewPager.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void onImageTapped() {
        actionBarVisible = !actionBarVisible;
        if (actionBarVisible) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }

    @Override
    public void onPrimaryItemChanged(Fragment fragment) {
        // Every fragment the pager adapter supplies is taken to be an ImageFragment.
        currentFragment = (ImageFragment)fragment;
        if ((currentFragment != null) && currentFragment.isLoaded()) {
            // The swap waits until a pager fragment has actually loaded, so the screen never goes
            // blank between the single image and the pager.
            if (singleImageHolder.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().remove(singleImageFragment).commitAllowingStateLoss();
                singleImageHolder.setVisibility(View.GONE);
                singleImageFragment = null;
            }
            // imageUri follows the pager page, which is what delete, bookmarks and
            // onSaveInstanceState act on.
            imageUri = currentFragment.getUri();
            String name = currentFragment.getDescription();
            setActionBarTitle(name);
            // A fresh bookmark starts unmarked; the invalidated menu runs updateBookmarkMenu,
            // which marks it if a saved bookmark has the same uri.
            currentBookmark = buildBookmark(imageUri, name);
            setCheckerboardEnabled(checkerboardEnabled);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onImageLoaded(String name) {
        setActionBarTitle(name);
        // Uses the imageUri field and not the reporting fragment's uri, which matters for the
        // single image shown before the pager takes over.
        currentBookmark = buildBookmark(imageUri, name);
        invalidateOptionsMenu();
    }

    /**
     * Load the actual URI and then the parent.  If we already have the parent uri
     * then we're all set.
     */
    private void loadUris() {
        AppLog.debug(this, "Loading uris");
        // A restored activity already has parentUri, so it skips the file lookup and goes straight
        // to listing the directory.
        if (imageUri != null && parentUri == null) {
            // We don't know the parent directory of this image.
            // First we need to get the actual local file uri and the parent uri
            Bundle args = new Bundle();
            args.putParcelable("uri", imageUri);
            getSupportLoaderManager().initLoader(ImageUriLoaderCallbacks.IMAGE_URI_LOADER_ID, args, new ImageUriLoaderCallbacks());
        } else {
            // We have a parent directory so we can skip loading the image uri
            showSingleImage();

            // Load the parent directory for the ImageViewer
            loadParentDirectory();
        }
    }

    /**
     * Load all the images in the parent directory to show in the ImageViewer
     */
    private void loadParentDirectory() {
        // Let's load all files in this directory
        Bundle args = new Bundle();
        args.putParcelable("parent uri", parentUri);
        args.putBoolean("search.pictures", searchPictures);
        args.putBoolean("search.directory", searchDirectory);

        // The list is loaded only when it is empty, so a restored list is reused; restartLoader
        // discards any earlier run with the same id.
        if ((parentUri != null) && (imageUriList.size() == 0)) {
            // Nothing loaded yet: load the images from recents, favorites or the parent directory.
            AppLog.debug(this, "Loading parent");
            // Recents and favourites both reuse the shortcuts loader (id 3) and differ only in the
            // category string, which createShortcutLoader turns back into the enum with valueOf.
            if (recent) {
                args.putString("shortcut.type", ShortcutCache.ShortcutCategory.RECENTS.name());
                getSupportLoaderManager().restartLoader(ShortcutsLoaderCallbacks.SHORTCUTS_LOADER_ID, args, new ShortcutsLoaderCallbacks());
            } else if (favourite) {
                args.putString("shortcut.type", ShortcutCache.ShortcutCategory.BOOKMARKS.name());
                getSupportLoaderManager().restartLoader(ShortcutsLoaderCallbacks.SHORTCUTS_LOADER_ID, args, new ShortcutsLoaderCallbacks());
            } else {
                getSupportLoaderManager().restartLoader(DirectoryLoaderCallbacks.DIRECTORY_LOADER_ID, args, new DirectoryLoaderCallbacks());
            }
        } else {
            // get more files from the directory if we did not launch from recents or favorites.
            if (!recent && !favourite
                    && getSupportLoaderManager().getLoader(DirectoryLoaderCallbacks.DIRECTORY_LOADER_ID) != null) {
                // We're here from a directory so load up the directory
                getSupportLoaderManager().initLoader(DirectoryLoaderCallbacks.DIRECTORY_LOADER_ID, args, new DirectoryLoaderCallbacks());
            }
            // With a list already present, the pager is shown at once at the current image; if
            // imageUri is missing from the list, indexOfUri gives -1.
            int index = UriUtils.indexOfUri(imageUriList, imageUri);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(index, false);
            viewPager.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Setup a fragment to show a single image that we don't know how to find in a directory.
     */
    private void showSingleImage() {
        ImageFileOptions options = ImageFileOptions.getOptions(imageUri);
        // Any rotation stored for this uri is applied when the fragment is created, so earlier
        // rotations show at once.
        singleImageFragment = ImageFragment.newInstance(imageUri, options.rotation, true);
        getSupportFragmentManager().beginTransaction().add(R.id.single_image_holder, singleImageFragment).commitAllowingStateLoss();
        mProgressBar.setVisibility(View.GONE);
        singleImageHolder.setVisibility(View.VISIBLE);

        // Menu actions work on the single image before the pager is ready.
        currentFragment = singleImageFragment;
    }

    /**
     * Perform some basic sanitizing to convert incoming uri to a format usable
     * in ImageViewer
     * @param uri
     * @return
     */
    private Uri resolveUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri filePath = UriUtils.getFilePath(this, uri);
        if (filePath.getScheme() == null) {
            // We had an error converting the content uri into a file uri.
            return UriUtils.parseUri("file://" + filePath.toString());
        }
        return uri;
    }
    
    private void showMessage(String message, boolean finishOnDismiss){
        // The dialog is shown only if the activity is resumed; with finishOnDismiss true,
        // dismissing it also closes the viewer.
        MessageDialog2.showIfResumed(this, message, true, finishOnDismiss);
    }

    protected void showActionBar() {
        // attempt to show an action bar if there is one
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();

            // animate it if possible
            if (toolbar != null) {
                // The toolbar fades back in over 500 ms, undoing the fade to zero alpha in
                // hideActionBar.
                toolbar.animate().alpha(1f).setDuration(500).start();
            }
        }
    }

    protected void hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            if (toolbar != null) {
                // withEndAction exists only from API 16, so older devices hide the bar in a
                // listener instead.
                if (Build.VERSION.SDK_INT < 16) {
                    toolbar.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actionBar.hide();
                            // The view keeps its animator listener across animations, so it is
                            // cleared here; otherwise the next fade-in in showActionBar would end
                            // by hiding the bar again.
                            toolbar.animate().setListener(null);
                        }
                    });
                } else {
                    // The bar is hidden only after the 500 ms fade, so it does not vanish
                    // abruptly.
                    toolbar.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {

                        @Override
                        public void run() {
                            actionBar.hide();
                        }
                    }).start();
                }
            } else {
                actionBar.hide();
            }
        }
    }

    private void rotateImage(Uri uri){
        ImageFileOptions options = ImageFileOptions.getOptions(uri);
        // Steps add up without wrapping: 0, then -90, -180, -270, -360 after four taps; the value
        // is stored per uri string through ImageFileOptions.
        options.rotation += -90f;
        options.save(uri);
    }

    private void scheduleSlideShow(boolean doSlideshow){
        if(doSlideshow){
            // Posting the activity itself runs run() after 3000 ms; run() then re-posts while
            // slideShow is true, which keeps the cycle going.
            mHandler.postDelayed(this, 3000);
        } else {
            mHandler.removeCallbacks(this);
        }
    }

    private void confirmDelete(Uri uri){
        if (uri != null) {
            // The activity gets the dialog's button result through onResult under the
            // "ConfirmDelete" tag.
            ConfirmDeleteDialog dlg = ConfirmDeleteDialog.newInstance(Lists.newArrayList(uri));
            dlg.setResultListener(this);
            dlg.show( getSupportFragmentManager(), null );
        }
    }
    
    /**
     * A null rootLayout, before setContentView has run, makes this do nothing; the chosen
     * background is applied again on each page change.
     */
    private void setCheckerboardEnabled(boolean enabled){
        if (rootLayout != null) {
            int imageResource = enabled ?
                    R.drawable.checkerboard_background :
                    android.R.color.background_dark;
            rootLayout.setBackgroundResource(imageResource);
        }
    }

    private SearchShortcut buildBookmark(Uri uri, String name) {
        if (uri == null) {
            return null;
        }
        FileInfo fileInfo = FileInfo.builder(uri).build();
        SearchShortcut shortcut = new SearchShortcut(fileInfo.uri());
        // An empty or null name from the fragment falls back to the file name taken from the uri.
        if ((name == null) || name.equals("")) {
            name = fileInfo.name;
        }
        // the name may have no extension, fall back to jpeg then
        String extension = AstroUtils.getFileExtension(name);
        shortcut.setIconType(LocationTypes.LocationType.IMAGE);
        // The mime subtype is the extension that getFileExtension returns, for example image/png
        // for a png name, and a null result gives image/jpeg.
        shortcut.setFileType(new MimeType("image", extension == null ? "jpeg" : extension));
        shortcut.setPanelMode(FilePanelModes.Mode.BROWSE);
        shortcut.setLabelName(name);
        return shortcut;
    }

    private void toggleBookmark() {
        final int toastRes;
        // Reached only with bookmarks non-null and currentBookmark set, because the item is
        // visible only then and onPrepareOptionsMenu returns early while currentBookmark is null.
        if (currentBookmark.isNavBookmark()) {
            ShortcutManager.removeFavorite(currentBookmark.getUri());
            removeBookmark();
            currentBookmark.setNavBookmark(false);
            toastRes = R.string.favorite_removed;
        } else {
            currentBookmark.setNavBookmark(true);
            currentBookmark.setTimeStamp(System.currentTimeMillis());
            // The database write and the in-memory list change together, so the menu shows the new
            // state without reloading bookmarks.
            ShortcutManager.insertShortcutQuiet(currentBookmark, AstroDatabaseHelper.getInstance().getWritableDatabase(), false);
            bookmarks.add(currentBookmark);
            toastRes = R.string.favorite_saved;
        }

        // Invalidating the menu runs onPrepareOptionsMenu and updateBookmarkMenu, which switches
        // the icon and title to match.
        invalidateOptionsMenu();
        Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show();
    }

    private void updateBookmarkMenu() {
        // Called from onPrepareOptionsMenu while bookmarkMenuItem is non-null, since the menu was
        // created before it is prepared.
        if ((currentBookmark == null) || (bookmarks == null))
            return;

        // Both sides are reparsed before comparison, so the match goes by the reparsed uri and not
        // by the raw uri objects.
        Uri imageUri = UriUtils.reparseUri(currentBookmark.getUri());
        for (PanelShortcut bookmark : bookmarks) {
            if (UriUtils.reparseUri(bookmark.getUri()).equals(imageUri)) {
                currentBookmark.setNavBookmark(true);
                // The database id of the stored bookmark is copied onto the freshly built one, so
                // it refers to that stored row.
                currentBookmark.setDatabaseId(bookmark.getDatabaseId());
                break;
            }
        }

        // A match only ever sets the flag; it goes back to false only in toggleBookmark, after the
        // entry has left the list.
        if (currentBookmark.isNavBookmark()) {
            bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmarked);
            bookmarkMenuItem.setTitle(R.string.delete_favorite);
        } else {
            bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmark);
            bookmarkMenuItem.setTitle(R.string.add_favorite);
        }
    }

    private void addImages(ArrayList<Uri> uris) {
        // An empty batch skips the adapter refresh but still runs the switch check below.
        if (uris.size() > 0) {
            imageUriList.addAll(uris);
            pagerAdapter.notifyDataSetChanged();
        }
        // The single image stays until the current uri appears in some batch; the pager is then
        // shown behind it, and onPrimaryItemChanged removes the holder once that page loads.
        int index = UriUtils.indexOfUri(imageUriList, imageUri);
        // switch from the single image to the pager once the current image is in the list
        if ((singleImageHolder.getVisibility() == View.VISIBLE) && (index >= 0)) {
            viewPager.setCurrentItem(index, false);
            viewPager.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void removeBookmark() {
        // With no bookmark or no loaded list there is nothing to remove, as on the content-uri
        // path.
        if ((currentBookmark == null) || (bookmarks == null))
            return;

        Uri imageUri = UriUtils.reparseUri(currentBookmark.getUri());
        for (PanelShortcut bookmark : bookmarks) {
            if (UriUtils.reparseUri(bookmark.getUri()).equals(imageUri)) {
                // Removing inside the for-each and going on would throw
                // ConcurrentModificationException, so the loop stops after the first match.
                bookmarks.remove(bookmark);
                break;
            }
        }
    }

    // Runnable for slideshow posts
    @Override
    public void run() {
        // Example with five images: from index 4 the next index is 5, which is not below size 5,
        // so it wraps to 0 without animation; other moves scroll smoothly.
        int index = viewPager.getCurrentItem() + 1;
        if (index >= imageUriList.size()) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(index, true);
        }
        // Re-posts only while slideShow is still true, so turning it off from the menu ends the
        // cycle after the current post.
        scheduleSlideShow(slideShow);
    }

    /**
     * Per-image view settings saved in FileOptionsStore under the uri string. The same file
     * reached by a differently written uri therefore has separate settings.
     */
    public static final class ImageFileOptions implements Packable {

        /**
         * Degrees, changed in -90 steps by rotateImage and passed to ImageFragment.newInstance; 0
         * when nothing is stored.
         */
        public float rotation;

        /**
         * Never returns null: a uri with nothing stored yields fresh options with rotation 0.
         */
        public static ImageFileOptions getOptions(Uri uri) {
            ImageFileOptions options = (ImageFileOptions) FileOptionsStore.getOptions(uri.toString());
            if (options == null) {
                return new ImageFileOptions();
            }
            return options;
        }

        /**
         * Overwrites any options stored under the same uri string.
         */
        public void save(Uri uri) {
            FileOptionsStore.putOptions(uri.toString(), this);
        }

        @Override
        public String getTag() {
            return "ImageFileOptions";
        }

        /**
         * Converts to and from JSON with one number field; unpack defaults a missing rotation to
         * 0, so a packet without it reads back as an unrotated image.
         */
        public static final JsonPacker<ImageFileOptions> PACKER = new JsonPacker<ImageFileOptions>() {

            @Override
            public JsonPacket pack(ImageFileOptions imageFileOptions) {
                JsonPacket p = new JsonPacket();
                p.putNumber("rotation", imageFileOptions.rotation);
                return p;
            }

            @Override
            public ImageFileOptions unpack(JsonPacket p) {
                ImageFileOptions options = new ImageFileOptions();
                options.rotation = p.getNumber("rotation", 0d).floatValue();
                return options;
            }

        };
    }

    /**
     * Resolves the opened uri into a displayable image uri and its parent directory, and decides
     * whether the viewer can go on.
     */
    final class ImageUriLoaderCallbacks implements JobLoader.JobLoaderCallbacks<ImageInfoJob.LoadResult> {

        /**
         * The ids 0 to 3 across these callback classes are distinct so that one loader manager can
         * tell them apart.
         */
        public static final int IMAGE_URI_LOADER_ID = 0;

        @Override
        public Loader<Optional<ImageInfoJob.LoadResult>> onCreateLoader(int id, Bundle args) {
            return createUriLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Optional<ImageInfoJob.LoadResult>> loader, Optional<ImageInfoJob.LoadResult> result) {
            onUriLoaded(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Optional<ImageInfoJob.LoadResult>> loader) {
        }

        public JobLoader<ImageInfoJob.LoadResult> createUriLoader(int id, Bundle args) {
            // The loader needs the uri when it is constructed, so it is read from the bundle here
            // and not later.
            Uri imageUri = (Uri) args.getParcelable("uri");
            // args are in extras, but needed at constructor time. this works but isn't the prettiest.
            ImageInfoJob.ImageInfoParams params = new ImageInfoJob.ImageInfoParams(imageUri);
            return new JobLoader<ImageInfoJob.LoadResult>(ImageViewerActivity.this, params);
        }

        /**
         * An absent result does nothing, which leaves the progress bar showing.
         */
        public void onUriLoaded(Loader<Optional<ImageInfoJob.LoadResult>> loader, Optional<ImageInfoJob.LoadResult> result) {
            if (result.isPresent()) {
                ImageInfoJob.LoadResult loadResult = result.get();
                if (loadResult.image.isPresent()) {
                    Uri uri = loadResult.image.get();
                    AppLog.debug(this, "Got an image uri: ", uri);
                    // The resolved uri replaces the incoming one before showSingleImage, so the
                    // first fragment shows the real file.
                    imageUri = uri;
                    showSingleImage();
                }
                if (loadResult.parent.isPresent()) {
                    parentUri = loadResult.parent.get();
                    AppLog.debug(this, "Got a parent uri: ", parentUri);
                }

                // Fails only when neither an image nor a parent came back; the message names the
                // intent's uri, and dismissing it closes the viewer.
                if (!loadResult.image.isPresent() && (parentUri == null)) {
                    Uri originalUri = getIntent().getData();
                    AppLog.warn(this, "Couldn't get an image uri" + " nor a parent uri for uri ", originalUri);
                    String uriString = (originalUri != null ? originalUri.toString() : "");
                    uriString += " " + getString(R.string.error_or_incompatible_file_type);
                    showMessage(uriString, true);
                } else if (parentUri != null) {
                    // An image without a parent stays a single image; a parent leads on to listing
                    // its images.
                    loadParentDirectory();
                }
            }
        }
    }

    /**
     * Serves two one-shot loads over the stored shortcuts: the bookmark list for the menu (id 2)
     * and recents or favourites as the pager's image list (id 3).
     */
    final class ShortcutsLoaderCallbacks implements JobLoader.JobLoaderCallbacks<ShortcutCache.ShortcutsResult> {

        public static final int BOOKMARK_LOADER = 2;
        public static final int SHORTCUTS_LOADER_ID = 3;

        @Override
        public Loader<Optional<ShortcutCache.ShortcutsResult>> onCreateLoader(int id, Bundle args) {
            return createShortcutLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Optional<ShortcutCache.ShortcutsResult>> loader, Optional<ShortcutCache.ShortcutsResult> result) {
            onShortcutsLoaded(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Optional<ShortcutCache.ShortcutsResult>> loader) {
        }

        /**
         * Only shortcuts whose file type is image are kept, and each kept one must be a
         * PanelShortcut, or the cast throws.
         */
        private ArrayList<Uri> extractImageUris(ImmutableList<? extends LocationConstants> shortcuts) {
            ArrayList<Uri> uris = Lists.newArrayList();
            for (LocationConstants shortcut : shortcuts) {
                if (shortcut.getFileType().getType().equals("image")) {
                    PanelShortcut panelShortcut = (PanelShortcut)shortcut;
                    uris.add(panelShortcut.getUri());
                }
            }
            return uris;
        }

        public JobLoader<ShortcutCache.ShortcutsResult> createShortcutLoader(int id, Bundle args) {
            String shortcutType = args.getString("shortcut.type");
            ShortcutCache.ShortcutCategory category = ShortcutCache.ShortcutCategory.valueOf(shortcutType);
            // The loader is tied to ShortcutManager.SHORTCUTS_URI as well as the category job,
            // while the result is handled the same way whichever category was asked for.
            return new JobLoader<ShortcutCache.ShortcutsResult>(ImageViewerActivity.this, ShortcutCache.createJob(category)).addUris(ShortcutManager.SHORTCUTS_URI);
        }

        public void onShortcutsLoaded(Loader<Optional<ShortcutCache.ShortcutsResult>> loader, Optional<ShortcutCache.ShortcutsResult> result) {
            if (result.isPresent()) {
                // The loader id, not the callback instance, picks the branch, since both loads
                // share this class.
                switch (loader.getId()) {
                case BOOKMARK_LOADER:
                    // After loading the bookmarks do nothing fancy just store them so they
                    // can be applied when the menu is created.
                    bookmarks = new ArrayList<PanelShortcut>((java.util.Collection<PanelShortcut>) result.get().items);
                    // The items are copied into a mutable list because toggleBookmark and
                    // removeBookmark add to and remove from it; the menu is then rebuilt with the
                    // bookmarks in hand.
                    invalidateOptionsMenu();
                    // Destroying the loader makes the load one-shot, so later deliveries cannot
                    // overwrite the list that toggleBookmark keeps up to date.
                    getSupportLoaderManager().destroyLoader(BOOKMARK_LOADER);
                    break;
                case SHORTCUTS_LOADER_ID:
                    // Non-image shortcuts are dropped, so the pager pages only over recent or
                    // favourite images.
                    ArrayList<Uri> shortcutUris = extractImageUris(result.get().items);
                    addImages(shortcutUris);
                    scheduleSlideShow(slideShow);
                    // Destroyed after the first result, so only one batch of shortcuts reaches the
                    // pager.
                    getSupportLoaderManager().destroyLoader(SHORTCUTS_LOADER_ID);
                    break;
                }
            }
        }

    }

    /**
     * Lists the images for the pager, either the parent directory alone or a recursive picture
     * search, and delivers them in batches.
     */
    final class DirectoryLoaderCallbacks implements JobLoader.JobLoaderCallbacks<SearchJob.SearchResult> {

        /**
         * The same id is checked in loadParentDirectory to tell whether a directory load is still
         * alive and can be reattached.
         */
        public static final int DIRECTORY_LOADER_ID = 1;

        @Override
        public Loader<Optional<SearchJob.SearchResult>> onCreateLoader(int id, Bundle args) {
            return createDirectoryLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Optional<SearchJob.SearchResult>> loader, Optional<SearchJob.SearchResult> result) {
            onDirectoryLoaded(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Optional<SearchJob.SearchResult>> loader) {
        }

        /**
         * Builds the search from the arguments plus the activity's searchQuery field, which is
         * read directly and not passed in the bundle.
         */
        private SearchShortcut2 buildSearchQuery(Uri parentUri, boolean searchPictures, boolean searchDirectory) {
            SearchShortcut2 searchShortcut = new SearchShortcut2();
            if (searchQuery != null) {
                searchShortcut.setNameIncludes(searchQuery);
            }
            // In search mode the search is recursive and limited to pictures, skipping folders
            // that match either pattern; only searchDirectory also sets the preference uris as
            // targets.
            if (searchPictures || searchDirectory) {
                if (searchDirectory) {
                    searchShortcut.setTargets(Arrays.asList(AstroUtils.getPreferenceUris()));
                }
                searchShortcut.addCategories(LocationConstants.ShortcutType.NAV_SEARCHES, LocationConstants.ShortcutType.DEFAULT, LocationConstants.ShortcutType.HOME_FILE_TYPE);
                searchShortcut.setRecursive(true);
                searchShortcut.setDirExcludes(CollectionUtils.listOf("*.thumbnails*", "*cache*"));
                searchShortcut.setFileCategory(FileCategories.PICTURES);
            } else {
                // We only want to load this directory
                searchShortcut.addTargetUri(parentUri);
                searchShortcut.setRecursive(false);
            }
            // Both branches restrict results to image mime types, so non-image files never reach
            // the pager.
            searchShortcut.setMimeIncludes(FileCategories.imageMimeTypes);
            return searchShortcut;
        }

        /**
         * Keeps the order of the list passed in, which onDirectoryLoaded has already sorted.
         */
        private ArrayList<Uri> toUriList(List<FileInfo> fileInfoList) {
            ArrayList<Uri> uris = Lists.newArrayList();
            for (FileInfo fileInfo : fileInfoList) {
                uris.add(fileInfo.uri());
            }
            return uris;
        }

        public JobLoader<SearchJob.SearchResult> createDirectoryLoader(int id, Bundle args) {
            AppLog.debug(this, "<-> DirectoryLoader.onCreateLoader id: ", id);

            Uri parent = (Uri) args.getParcelable("parent uri");
            boolean searchPictures = args.getBoolean("search.pictures");
            boolean searchDirectory = args.getBoolean("search.directory");

            // The search flags come from the bundle, not the fields, so each loader uses the
            // values it was started with.
            final SearchShortcut2 search = buildSearchQuery(parent, searchPictures, searchDirectory);
            SearchJob.SearchJobArgs jobArgs = SearchJob.newSearch(search);
            // The loader is tied to the same target set the search covers.
            return new JobLoader<SearchJob.SearchResult>(ImageViewerActivity.this, jobArgs).addUris(search.getTargetSet());
        }

        public void onDirectoryLoaded(Loader<Optional<SearchJob.SearchResult>> loader, Optional<SearchJob.SearchResult> result) {
            AppLog.verbose(this, "--> DirectoryLoader.onLoadFinished");
            if (result.isPresent()) {
                // Results are sorted before being appended, so each delivered batch appears in the
                // pager in this order, newest first.
                Collections.sort(result.get().results, new FileInfo.TimeNameOrder(true, true));
                // addImages appends each batch to the end of the list, so the sort is never
                // applied across batches.
                ArrayList<Uri> searchUris = toUriList(result.get().results);
                AppLog.debug(this, "--- results size: ", searchUris.size());
                ImageViewerActivity.this.addImages(searchUris);
                // Batches may arrive before the search ends; only the last one starts the
                // slideshow timer and releases the loader.
                if (result.get().finished) {
                    AppLog.verbose(this, "<-- DirectoryLoader finished");
                    scheduleSlideShow(slideShow);
                    // Once destroyed, loadParentDirectory no longer finds this id and will not
                    // reattach a finished search.
                    getSupportLoaderManager().destroyLoader(DIRECTORY_LOADER_ID);
                }
            }
        }

    }
}
