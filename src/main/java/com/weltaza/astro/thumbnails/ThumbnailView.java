/*
 * ImageView that shows a default drawable, either a mime-type icon or a blank, and then
 * cross-fades to a thumbnail from ThumbnailLoader. Changing the Uri stops any running loader and
 * starts a new one. start uses the static memory cache directly when it can. Otherwise it shows
 * the default and registers fadeTask to run when the loader finishes. stop detaches the listener
 * and clears the loaded image, and detaching from the window calls it.
 */
package com.weltaza.astro.thumbnails;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.futures.MainThreadTask;
import com.weltaza.astro.gui.LocationTypes;

import unnamed.AppLog;
import unnamed.MimeType;

public class ThumbnailView extends ImageView {

  ThumbnailLoader loader;

  class FadeInTask extends MainThreadTask<Boolean> {

    @Override
    protected void onStart() {
      // A null result leaves the default image showing. loader is null here if stop ran before the
      // task fired.
      if (loader != null && loader.getResult().isPresent()) {
        loadedDrawable = loader.getResult().get();
        final TransitionDrawable td = new TransitionDrawable(new Drawable[] { defaultDrawable,
            loadedDrawable });
        td.setCrossFadeEnabled(true);
        setImageDrawable(td);
        // Fades from the default to the loaded image over 150 ms.
        td.startTransition(150/* milliseconds */);
      }

    }
  }

  final FadeInTask fadeTask = new FadeInTask();

  private static final Drawable blankDrawable = new ColorDrawable(android.R.color.transparent);
  Drawable loadedDrawable;
  Drawable defaultDrawable = blankDrawable;
  Uri uri;
  MimeType mimeType;

  public ThumbnailView(Context context) {
    super(context);
    init();
  }

  public ThumbnailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // A drawable from the layout's src attribute is already set by the super constructor and
    // becomes the default.
    if (super.getDrawable() != null) {
      AppLog.debug(this, "Passed a default drawable, using this for the blank");
      defaultDrawable = super.getDrawable();
    }
  }

  void stop() {
    if (loader != null) {
      loader.stop();
      // Removing the listener keeps a result for the previous Uri from fading into this view.
      loader.removeListener(fadeTask);
      loader = null;
    }
    loadedDrawable = null;
    fadeTask.stop();
  }

  void start() {
    // Only one loader runs per view; a second start while one is loading does nothing.
    if (loader == null) {

      // A memory hit is shown directly, with no fade.
      Drawable drawable = ThumbnailLoader.memoryCache.getIfPresent(uri);
      if (drawable != null) {
        loadedDrawable = drawable;
        setImageDrawable(drawable);
      } else {
        if (defaultDrawable != null) {
          setImageDrawable(defaultDrawable);
        }
        loader = new ThumbnailLoader(uri, mimeType);

        loader.addListener(fadeTask);
        loader.start();
      }

    }

  }

  public void setUri(Uri uri, MimeType mimeType) {
    BitmapDrawable driod = LocationTypes.getIconDrawable(ASTRO.getInstance(), mimeType,
      LocationTypes.IconSize.MEDIUM);
    this.mimeType = mimeType;
    setUriAndDefault(uri, driod);
  }

  public void setUriAndDefault(Uri uri, Drawable mimeTypeDrawable) {
    // The same Uri again does nothing, so rebinding an unchanged row neither restarts the load nor
    // flashes the default.
    if (this.uri == null || !this.uri.equals(uri)) {
      stop();
      this.uri = uri;
      // A null drawable keeps the previous default.
      if (mimeTypeDrawable != null) {
        defaultDrawable = mimeTypeDrawable;
      }
      start();
    }
  }

  public void setThumbnailForMimeType(MimeType mime) {
    stop();
    this.mimeType = mime;
    defaultDrawable = LocationTypes.getIconDrawable(ASTRO.getInstance(), mimeType, LocationTypes.IconSize.MEDIUM);
    setImageDrawable(defaultDrawable);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stop();
  }

  @Override
  public Drawable getDrawable() {
    if (loadedDrawable == null) {
      return defaultDrawable;
    }
    return loadedDrawable;
  }
}
