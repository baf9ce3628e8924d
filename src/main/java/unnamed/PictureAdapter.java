/*
 * Shows rows of one shared FileCursor in a grid. getItem moves that cursor to the asked position
 * and returns the same cursor object, so getView reads its columns at once, before any other
 * position is asked for. setCursor swaps the backing cursor and refreshes the grid, and with no
 * cursor the grid shows nothing.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.thumbnails.ThumbnailView;

/**
 * Grid adapter over a FileCursor. Columns are read by fixed index: 1 is the label, 2 the uri, 4
 * the thumbnail uri, 5 the count and 6 the file type.
 */
public class PictureAdapter extends BaseAdapter {
	Context mContext;
	FileCursor cursor;
	LayoutInflater inflater;

	public PictureAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// With no cursor set yet, or after a loader reset, the grid has zero items.
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int pos) {
		if (cursor == null) {
			return null;
		}

		// Each call moves the same cursor, so a value returned earlier now points at this row too;
		// read columns before the next call.
		cursor.moveToPosition(pos);
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids don't stay with a row when the cursor is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Cursor cursor = (Cursor) getItem(position);

		// A recycled view is reused as is, and only a null one is inflated; attachToRoot is false
		// because the grid adds the view itself.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.file_panel_picture_item,
					parent, false);
		}

		ThumbnailView iv = (ThumbnailView) convertView
				.findViewById(R.id.iv_icon);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv2 = (TextView) convertView.findViewById(R.id.count);
		ImageView loc = (ImageView) convertView.findViewById(R.id.loc_hint);

		String labelStr = cursor.getString(1);
		String uri = cursor.getString(2);
		String thumbnailUri = cursor.getString(4);
		// A null thumbnail column gives a null Uri, which is handed to setUri as is.
		Uri thumbUri = thumbnailUri == null ? null : Uri.parse(thumbnailUri);

		String countStr = cursor.getString(5);
		String fileType = cursor.getString(6);
		MimeType mimeType = MimeType.parse(fileType);

		tv.setText(labelStr);
		tv2.setText(countStr);
		// The count and location hint are made visible on every bind, whatever state a recycled
		// view had.
		tv2.setVisibility(View.VISIBLE);
		loc.setVisibility(View.VISIBLE);
		iv.setUri(thumbUri, mimeType);

		return convertView;
	}

	public void setCursor(FileCursor newCursor) {
		cursor = newCursor;
		// Tells the grid to call getCount again and rebind the visible rows from the new cursor.
		notifyDataSetChanged();
	}

}
