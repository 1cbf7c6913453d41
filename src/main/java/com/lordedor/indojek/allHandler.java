package com.lordedor.indojek;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

/**
 * Small UI helpers for ServiceRent: a toast in a given text colour, and a tap "blink" on a row.
 */
public final class allHandler {

    public static void showToastWithColor(Context context, String message, int duration, int color) {
        SpannableString text = new SpannableString(message);
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Blinks the view's background from startColor to blinkColor and its alpha from startAlpha to
     * blinkAlpha (0-255), repeatCount times after startDelay, leaving the alpha at endAlpha.
     */
    public static void createBlinkEffect(View view, int duration, int startColor, int startAlpha, int blinkAlpha,
                                         int blinkColor, int endAlpha, int startDelay, int repeatCount) {
        ObjectAnimator background = ObjectAnimator.ofArgb(view, "backgroundColor", startColor, blinkColor);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", startAlpha / 255f, blinkAlpha / 255f);
        for (ObjectAnimator animator : new ObjectAnimator[]{background, alpha}) {
            animator.setDuration(duration);
            animator.setStartDelay(startDelay);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(repeatCount);
        }
        alpha.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                view.setAlpha(endAlpha / 255f);
            }
        });
        background.start();
        alpha.start();
    }
}
