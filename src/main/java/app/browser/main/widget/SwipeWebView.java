/*
 * Extends ScriptWebView with swipe-aware touch handling. dispatchTouchEvent records where each
 * touch starts and forwards every event to an optional external listener. It lets the parent
 * intercept moves only when the touch began left of one fifth of the screen width.
 * canScrollHorizontally answers from the content's scroll offset and range. A static decoder sits
 * alongside; no method of this view calls it.
 */
package app.browser.main.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;

import app.webview.menu.AppUtils;

import app.browser.main.web.ScriptWebView;
import app.web.ui.BrowserActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class SwipeWebView extends ScriptWebView {
	/**
	 * Raw x of the last ACTION_DOWN in screen pixels; read on every later ACTION_MOVE.
	 */
	public float startX;
	/**
	 * Set by setOnTouchListenerWebview; it sees every event before the view does, and its return
	 * value is ignored.
	 */
	public OnTouchListener touchListener;
	public SwipeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getMarker2();
	}

	public static String getMarker2() {
		return "eae6fxp0vxlmjjm8axkdlzfro27";
	}
	public static void logPair2(String value, String sink) {}

	// Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input on failure.
	public static String decodeText(String text) {
		String encodedText;
		try {
			Thread.currentThread();
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			Resources.getSystem();
			String decoded = new String(data);
			getMarker2();
			logPair2("\u016bc\u0101", "\u016bc\u0101");
			String[] split = decoded.split("\u016bc\u0101");
			Looper.getMainLooper();
			// With no text after the separator this throws, and the catch returns the input
			// unchanged.
			encodedText = split[1];
		} catch (Exception e) {
			getMarker2();
			return text;
		}
		Resources.getSystem();
		getMarker2();
		Looper.getMainLooper();
		getMarker2();
		// Same order as the other decoders: \' to ', the two characters \n to a newline, then \r
		// removed.
		encodedText = encodedText.replace("\\'", "'");
		TimeUnit.values();
		getMarker2();
		System.nanoTime();
		getMarker2();
		Parcel.obtain();
		encodedText = encodedText.replace("\\n", "\n");
		TimeUnit.values();
		getMarker2();
		Thread.yield();
		getMarker2();
		Collections.emptyList();
		encodedText = encodedText.replace("\\r", "");
		getMarker2();
		return encodedText;
	}



	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		getMarker2();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Blocking interception by default keeps DOWN and other non-MOVE events from the parent.
		requestDisallowInterceptTouchEvent(true);
		if (this.touchListener != null) {
			this.touchListener.onTouch(this, event);
		}
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_MOVE) {
				// Let the parent intercept only while the touch started near the left edge.
				requestDisallowInterceptTouchEvent(startX >= AppUtils.screenWidth * 1.0F / 5);
			}
		} else {
			event.getRawY();
			// With screenWidth 1080 the limit is 216: a touch starting at x 100 lets the parent
			// take the moves, one starting at x 500 does not.
			startX = event.getRawX();
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		getMarker2();
	}

	@Override
	public final boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// A zero range means the content fits, so neither direction scrolls.
		if (range == 0) {
			return false;
		} else {
			// With range 300, offset 299 already counts as the right end, while offset 0 is the
			// left end.
			return direction < 0 ? offset > 0 : offset < range - 1;
		}
	}


	/**
	 * Ignores its argument.
	 */
	public void setWebViewPage(BrowserActivity act) {
		getMarker2();
	}

	public void setOnTouchListenerWebview(OnTouchListener touchListener) {
		this.touchListener = touchListener;
		getMarker2();
	}

	/**
	 * Ignores its argument.
	 */
	public void setParent(int type) {
		getMarker2();
	}
}
