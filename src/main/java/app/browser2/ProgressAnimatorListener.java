/*
 * Drives the progress bar of a Popup or WebViewConfigurator. animate() replaces any running
 * ValueAnimator with a decelerating one over the given range. It attaches a
 * ProgressUpdateListener, which writes each value into the host, and this listener, which hides
 * the bar at the end. The kind and host passed must agree, because both listeners cast the host by
 * kind.
 */
package app.browser2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/**
 * Progress animations of the configurators: animate() starts one, and when it ends with the
 * host's progress at 100 the bar hides. Kind 0 hosts a Popup, every other kind a WebViewConfigurator.
 */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object host;

    public ProgressAnimatorListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    // Cancels the running animation, if any, and animates the host's progress from start to end.
    static ValueAnimator animate(ValueAnimator running, int kind, Object host, int start, int end, int duration) {
        if (running != null && running.isRunning()) {
            // Update listeners are removed before cancel, so the old animator's values stop
            // reaching the bar. The cancel still calls the old onAnimationEnd, which hides the bar
            // only if progress had already reached 100.
            running.removeAllUpdateListeners();
            running.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ProgressUpdateListener(kind, host));
        animator.addListener(new ProgressAnimatorListener(kind, host));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        return animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int progress;
        ProgressBar progressBar;
        switch (kind) {
            case 0: {
                Popup popup = (Popup) host;
                progress = popup.progress;
                progressBar = popup.progressBar;
                break;
            }
            default: {
                WebViewConfigurator configurator = (WebViewConfigurator) host;
                progress = configurator.progress;
                progressBar = configurator.progressBar;
            }
        }
        // Checked once at the end, not on each frame: animateProgress(96, 100, 100) leaves
        // progress at 100 and so hides the bar.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
