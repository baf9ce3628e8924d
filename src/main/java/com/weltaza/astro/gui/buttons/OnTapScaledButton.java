package com.weltaza.astro.gui.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Image button that, when tapped, shows its highlighted background and scales up and back; its
 * listener hears of the tap once that animation has finished.
 */
public class OnTapScaledButton extends ImageButton implements View.OnClickListener {

    public interface OnAnimationFinishedListener {
        void onAnimationFinished(View view);
    }

    private int animatingBackgroundResId;
    private OnAnimationFinishedListener listener;

    public OnTapScaledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAnimatingBackgroundResourceId(int resId) {
        animatingBackgroundResId = resId;
    }

    public void setOnAnimationAndClickFinishedListener(OnAnimationFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (animatingBackgroundResId != 0) {
            setBackgroundResource(animatingBackgroundResId);
        }
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAnimationFinished(OnTapScaledButton.this);
                        }
                    }
                });
            }
        });
    }
}
