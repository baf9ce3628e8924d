/*
 * Tells the user a storage device needs a label, with help text that can hold one or two tappable
 * links. onViewCreated counts "%s" in the message resource. One placeholder gets the help link
 * text, two get the bug link text and then the help link text, and any other count shows the raw
 * resource. Each inserted text is then found in the formatted string and covered by a LinkSpan.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.LinkSpan;
import com.weltaza.astro.util.StringUtils;

public class VolumeLabelDialog extends BaseDialogFragment2 {

	public static VolumeLabelDialog createVolumeLabelDialog() {
		VolumeLabelDialog dialog = new VolumeLabelDialog();
		return dialog;
	}

	@Override
	public String getDialogTag() {
		return "VolumeLabel";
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
		return R.string.device_label_title;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView message = (TextView)view.findViewById(R.id.tv_message);
		String mListenerString = getResources().getString(R.string.must_label_device);
		String link = getResources().getString(R.string.must_label_device_help);
		String bugLink = null;
		// With one "%s" only the help text is linked. With two, both are linked, bug text first,
		// since format fills placeholders in order.
		if (StringUtils.countOccurrences(mListenerString, "%s") == 1) {
			mListenerString = String.format(mListenerString, link);
		} else if (StringUtils.countOccurrences(mListenerString, "%s") == 2) {
			bugLink = getResources().getString(R.string.must_label_device_bug);
			mListenerString = String.format(mListenerString, bugLink, link);
		} else {
			// Null marks the fallback, which shows the resource unformatted and adds no spans.
			mListenerString = null;
		}
		if (mListenerString == null) {
			message.setText(R.string.must_label_device);
		} else {
			SpannableString content = new SpannableString(mListenerString);

			LinkSpan span = StringUtils.createLinkSpan(getActivity(),
				"http://www.docs.example/m/help/sdcard_label.html");

			String forReplace = link;
			// indexOf finds the first match, so the first occurrence of the help text in the
			// message gets the span.
			int index = mListenerString.indexOf(forReplace); 
			content.setSpan(span, index,
			                index + forReplace.length(),
			                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (bugLink != null) {
				forReplace = bugLink;
				LinkSpan bugSpan = StringUtils.createLinkSpan(getActivity(),
					"https://code.google.com/p/android/issues/detail?id=103249");
				index = mListenerString.indexOf(forReplace); 
				content.setSpan(bugSpan, index,
						index + forReplace.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			message.setText(content);
			// A transparent highlight keeps a tapped link from being tinted.
			message.setHighlightColor(0x0);
		}
		// Set on both paths; LinkMovementMethod is what makes the spans respond to taps.
		message.setMovementMethod(LinkMovementMethod.getInstance());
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
