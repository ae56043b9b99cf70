/*
 * Adds the same swipe-aware touch handling as SwipeWebView, built directly on
 * android.webkit.WebView. The constructor makes the view clickable and attaches a TouchListener.
 * dispatchTouchEvent records each touch's start and passes every event to an optional external
 * listener. It lets the parent intercept moves only for touches starting left of one fifth of the
 * screen width. A static decoder sits alongside and is not used by the view's own methods.
 */
package app.browser.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;

import app.webview.menu.AppUtils;

import app.web.ui.BrowserActivity;

import task.TouchListener;

import java.util.Collections;
import java.util.Locale;

public class TouchWebView extends WebView {
	/**
	 * Raw x of the last ACTION_DOWN in screen pixels; compared on each ACTION_MOVE.
	 */
	public float startX;
	/**
	 * A separate listener from the one set in the constructor; dispatchTouchEvent calls it first
	 * and ignores what it returns.
	 */
	public OnTouchListener touchListener;

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnTouchListener(new TouchListener(2, TouchWebView.this));
		getMarker();
	}

	public static String getMarker() {
		return "fnzq5izmamoyh0872eruxkev7sc0g864251ykuqc";
	}

	public static void logPair(String value, String sink) {}

	// Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input on failure.
	public static String decodeText(String text) {
		String encodedText;
		try {
			System.currentTimeMillis();
			byte[] bytes = Base64.decode(text, Base64.DEFAULT);
			Locale.getDefault();
			String decodedText = new String(bytes);
			getMarker();
			logPair("\u016b\u00f9\u0115", "\u016b\u00f9\u0115");
			String[] parts = decodedText.split("\u016b\u00f9\u0115");
			Locale.getDefault();
			// With no text after the separator this throws, and the catch returns the input
			// unchanged.
			encodedText = parts[1];
		} catch (Exception e) {
			getMarker();
			return text;
		}
		Parcel.obtain();
		getMarker();
		logPair("\\'", "\\'");
		getMarker();
		logPair("'", "'");
		// \' becomes ', the two characters \n become a newline, and \r is dropped, in that order.
		encodedText = encodedText.replace("\\'", "'");
		Thread.currentThread();
		getMarker();
		getMarker();
		logPair("\n", "\n");
		encodedText = encodedText.replace("\\n", "\n");
		Collections.emptySet();
		getMarker();
		logPair("\\r", "\\r");
		getMarker();
		Runtime.getRuntime();
		encodedText = encodedText.replace("\\r", "");
		SystemClock.uptimeMillis();
		getMarker();
		return encodedText;
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		getMarker();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// By default the parent may not intercept; only a MOVE can lift this.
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
			// With screenWidth 720 the limit is 144: a start at x 50 lets the parent take later
			// moves, a start at x 400 keeps them here.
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
		getMarker();
	}

	@Override
	public final boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// A zero range means the content fits, so neither direction can scroll.
		if (range == 0) {
			return false;
		} else {
			// Leftward needs offset above 0; rightward needs offset below range - 1, so with range
			// 200, offset 199 counts as the end.
			return direction < 0 ? offset > 0 : offset < range - 1;
		}
	}


	/**
	 * Ignores its argument.
	 */
	public void setWebViewPage(BrowserActivity act) {
		getMarker();
	}

	public void setOnTouchListenerWebview(OnTouchListener touchListener) {
		this.touchListener = touchListener;
		getMarker();
	}

	/**
	 * Ignores its argument.
	 */
	public void setParent(int type) {
		getMarker();
	}
}
