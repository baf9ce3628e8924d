/*
 * A text span that, when tapped, first tells an optional listener the url and then asks the system
 * to view it.
 */
package com.weltaza.astro.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.weltaza.astro.util.StringUtils;

/**
 * Span that opens its url in a browser when tapped, and tells its listener, if any.
 */
public class LinkSpan extends ClickableSpan {

    private final Context context;
    private final String url;
    private final StringUtils.LinkListener listener;

    public LinkSpan(Context context, String url, StringUtils.LinkListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The listener hears the click before startActivity, so it is told even if starting the
        // activity then throws.
        if (listener != null) {
            listener.onLinkClicked(url);
        }
        // Uri.parse does not validate its input; the string is sent exactly as it was stored.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
