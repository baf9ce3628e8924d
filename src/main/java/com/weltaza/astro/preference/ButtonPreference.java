/*
 * Preference row with a button in its widget area. The constructors read an optional buttonText
 * attribute. onBindView puts that text and any stored click listener on the bound button, and
 * setClickListener also updates a button that is already bound.
 */
package com.weltaza.astro.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.weltaza.astro.R;

public class ButtonPreference extends Preference {

    /**
     * Null until onBindView runs, which is why setClickListener checks it before use.
     */
    Button button;

    String buttonText;

    /**
     * Kept so that a listener set before binding is attached when the view is bound.
     */
    View.OnClickListener clickListener;

    public ButtonPreference(Context context) {
        super(context);
        init(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        String alterString = attrs
                .getAttributeValue(
                        "http://schemas.weltaza.com/apk/res/android",
                        "buttonText");
        if (alterString != null) {
            // A value starting with @ is looked up as a resource name with the @ dropped. A lookup
            // result of 0 means not found and leaves buttonText null, so the layout's own text
            // shows.
            if (alterString.startsWith("@")) {
                String temp = alterString.substring(1);
                int integerValue = 0;

                integerValue = context.getResources().getIdentifier(temp, "",
                        context.getPackageName());

                if (integerValue != 0) {
                    buttonText = context.getResources().getString(integerValue);
                }
            } else {
                buttonText = alterString;
            }
        }

        init(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String alterString = attrs
                .getAttributeValue(
                        "http://schemas.weltaza.com/apk/res/android",
                        "buttonText");


        // Stored as read, without the @ resource lookup that the two-argument constructor does.
        buttonText = alterString;
        init(context);
    }

    private void init(Context context) {
        setWidgetLayoutResource(R.layout.button_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        button = (Button)view.findViewById(R.id.button1);
        // With no button text, the layout's own button text shows.
        if (buttonText != null) {
            button.setText(buttonText);
        }
        if (clickListener != null) {
            button.setOnClickListener(clickListener);
        }
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
    }
}
