package app.browser2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Ends a progress animation of the configurators: once the host's progress reached 100 the bar
 * hides. Kind 0 hosts a Popup, every other kind a WebViewConfigurator.
 */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object host;

    public ProgressAnimatorListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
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
                progress = configurator.state;
                progressBar = configurator.progressBar;
            }
        }
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
