/*
 * Provides the two-argument constructor that layout inflation calls and passes it on to the X5
 * WebView.
 */
package task;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 web view that layouts can inflate; base of ScriptView.
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
