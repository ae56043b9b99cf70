/*
 * Copies each animated value into both the host's progress field and its ProgressBar, so that
 * ProgressAnimatorListener can read the final value from the field when the animation ends.
 */
package app.browser2;

import android.animation.ValueAnimator;

/**
 * Animator update listener of the configurators' progress bar. Kind 0 hosts a Popup, every other
 * kind a WebViewConfigurator: the animated value becomes the host's progress and the bar's.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object host;

    public ProgressUpdateListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ValueAnimator.ofInt yields boxed Integers, so this cast holds for animators made by
        // animate().
        int value = (Integer) animation.getAnimatedValue();
        switch (kind) {
            case 0: {
                Popup popup = (Popup) host;
                popup.progress = value;
                popup.progressBar.setProgress(value);
                return;
            }
            default: {
                WebViewConfigurator configurator = (WebViewConfigurator) host;
                configurator.progress = value;
                configurator.progressBar.setProgress(value);
            }
        }
    }
}
