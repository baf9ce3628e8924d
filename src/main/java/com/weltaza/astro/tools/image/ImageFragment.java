/*
 * Shows one image, either as a page of the viewer's pager or on its own. The factory stores the
 * URI, a starting rotation and a single-image flag as arguments. onCreateView reads them back and
 * restarts loader 0, whose callbacks build a JobLoader around an ImageLoadJob request. On success
 * the callbacks show the rotated bitmap and keep its description. Touches on the root view go to a
 * GestureController whose tap handler reports taps to the host activity, which onCreate casts to
 * ImageViewerActivity.
 */
package com.weltaza.astro.tools.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.GestureController;
import com.weltaza.astro.util.BitmapUtil;

import unnamed.AppLog;
import unnamed.JobLoader;
import unnamed.SelectionFragment;

public final class ImageFragment extends SelectionFragment implements View.OnTouchListener, ViewableImage {
	private final TapListener tapHandler = new TapListener();
	private ProgressBar mProgressBar;
	private Bitmap bitmap;
	private PictureView imageView;
	private GestureController gestureDetector;
	private Uri uri;
	private boolean singleImage = false;
	private ImageViewerListener listener;
	private String description;

	/**
	 * Arguments survive fragment recreation, so the URI, rotation and flag are read back from them
	 * rather than kept in fields here; the pager passes false for the flag.
	 */
	public static ImageFragment newInstance(Uri uri, float rotation, boolean singleImage) {
		final ImageFragment frag = new ImageFragment();

		final Bundle args = new Bundle();
		args.putParcelable("uri", uri);
		args.putFloat("rotation", rotation);
		args.putBoolean("single_image", singleImage);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String METHOD_NAME = "onCreateView";
		AppLog.debug(this, METHOD_NAME);
		final View v = inflater.inflate(R.layout.image_viewer, container, false);

		v.setOnTouchListener(this);

		imageView = (PictureView) v.findViewById(R.id.image_view);

		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

		// These fields are refilled from the arguments on each view creation, before initLoader
		// needs the URI.
		uri = getArguments().getParcelable("uri");
		singleImage = getArguments().getBoolean("single_image");

		initLoader();

		return v;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public boolean isLoaded() {
		// True only after a load delivered both a bitmap and a description; a failed load leaves
		// description null, so this stays false.
		return uri != null && description != null;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String METHOD_NAME = "onCreate";
		AppLog.debug(this, METHOD_NAME);

		// A host that is not an ImageViewerActivity makes this cast throw ClassCastException.
		listener = (ImageViewerActivity) getActivity();
		gestureDetector = new GestureController();
		gestureDetector.setListener(tapHandler);
		setHasOptionsMenu(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches that arrive before onCreate has built the detector are reported as not handled.
		return gestureDetector != null && gestureDetector.onTouchEvent(event);
	}

	private void initLoader() {
		final Bundle args = new Bundle();
		args.putParcelable("uri", uri);

		AppLog.debug(this, "Initializing loader");

		// restartLoader drops any earlier loader under id 0, so each new view starts a fresh load
		// instead of reusing an old result.
		getLoaderManager().restartLoader(0, args, new LoaderCallbacks());
	}

	@Override
	public void rotate(float rotation) {
		// The field holds the bitmap as last shown, already rotated, so the new rotation is
		// applied to that image; before any load this does nothing.
		if (bitmap != null) {
			showBitmap(bitmap, rotation);
		}
	}

	/**
	 * The bitmap is stored even without a view, but it is rotated and shown, and the progress bar
	 * hidden, only while imageView exists.
	 */
	private void showBitmap(Bitmap bm, float rotation) {

		if (bm != null) {
			bitmap = bm;

			if (imageView != null) {
				imageView.setVisibility(View.VISIBLE);

				// A recycled bitmap cannot be transformed, so it goes to the view unrotated.
				if (bitmap.isRecycled()) {
					AppLog.debug(this, "Bitmap is recycled! can't rotate :(");
				} else {
					bitmap = BitmapUtil.rotateBitmap(bitmap, rotation, false);
				}

				imageView.setImageBitmap(bitmap);

				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		} else {
			AppLog.debug(this, "Image not set since bm is null");
		}
	}

	private final class LoaderCallbacks implements JobLoader.JobLoaderCallbacks<ImageLoadJob.LoadResult> {

		@Override
		public Loader<Optional<ImageLoadJob.LoadResult>> onCreateLoader(int requestId, Bundle args) {
			return buildLoader(requestId, args);
		}

		@Override
		public void onLoadFinished(Loader<Optional<ImageLoadJob.LoadResult>> loader, Optional<ImageLoadJob.LoadResult> result) {
			deliverResult(loader, result);
		}

		public JobLoader<ImageLoadJob.LoadResult> buildLoader(int requestId, Bundle args) {
			// The URI comes from the bundle that initLoader builds.
			final Uri uri = args.getParcelable("uri");

			final ImageLoadJob.LoadRequest request = new ImageLoadJob.LoadRequest(uri);

			return new JobLoader<ImageLoadJob.LoadResult>(getActivity(), request)
			.addUris(uri);
		}

		public void deliverResult(Loader<Optional<ImageLoadJob.LoadResult>> loader, Optional<ImageLoadJob.LoadResult> result) {
			AppLog.debug(this, "onLoadFinished");
			// All three parts must be present; a result with a bitmap but no description counts as
			// a failure and shows the toast.
			if (result.isPresent() && result.get().bitmap.isPresent() && result.get().description.isPresent()) {

				AppLog.debug(this, "Image loaded successfully");

				// Uses the rotation fixed in the arguments at creation, not any later value passed
				// to rotate.
				showBitmap(result.get().bitmap.get(), getArguments().getFloat("rotation"));

				description = result.get().description.get();
				// Only a single-image fragment reports its description; pager pages are created
				// with the flag false and stay silent.
				if (singleImage) {
					listener.onImageLoaded(description);
				}
			} else {

				AppLog.error(this, "Couldn't load image");

				Toast.makeText(getActivity(), R.string.could_not_load_image, Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public void onLoaderReset(Loader<Optional<ImageLoadJob.LoadResult>> loader) {}

	}

	final class TapListener extends GestureController.NoOpGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			listener.onImageTapped();
			// Returning false leaves the tap unconsumed.
			return false;
		}
	}
}
