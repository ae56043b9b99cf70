/*
 * Reacts to WebView chrome events for a shared Popup host, reading and writing its context,
 * content view, loading overlay, progress and custom-view fields. Fullscreen video runs through
 * onShowCustomView, which attaches the page's view to the activity's decor view and stores its
 * callback, and onHideCustomView, which detaches that view, resets orientation and shows the
 * content again. The hide path relies on the show path having set both customView and
 * customViewCallback. JS alerts and confirms become DialogBuilder dialogs whose buttons resolve
 * the JsResult, and permission requests are handed to a DispatchTask run on the UI thread.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.ui.BrowserActivity;
import app.web.ui.StartupApplication;
import app.core.R;
import app.browser.DialogBuilder;
import app.event.EventCenter;
import app.settings.BrowserSettings;
import app.task.DispatchTask;
import app.webview.menu.AnalyticsEvent;

/**
 * Handles the browser UI events of the web view: JS dialogs, progress, titles, permissions and fullscreen video.
 */
public final class BrowserChromeClient extends WebChromeClient {
	/**
	 * Shared state holder; host.context is cast to Activity or BrowserActivity in several
	 * callbacks, so it must carry an activity context.
	 */
	public final Popup host;

	public BrowserChromeClient ( final Popup host ) {
		this.host = host;
	}

	@Override // android.webkit.WebChromeClient
	public View getVideoLoadingProgressView () {
		// Inflated once and cached on the host, so every later call returns the same view
		// instance.
		if ( host.videoLoadingView == null ) 
			host.videoLoadingView = LayoutInflater.from ( host.context ).inflate(R.layout.ag, null);

		return host.videoLoadingView;
	}

	@Override // android.webkit.WebChromeClient
	public boolean onCreateWindow ( WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg ) {
		// Passing through keeps the default WebChromeClient behaviour, which creates no new
		// window.
		return super.onCreateWindow ( view , isDialog , isUserGesture , resultMsg );
	}

	@Override // android.webkit.WebChromeClient
	public void onHideCustomView () {
		// When custom views are disabled, onShowCustomView never stores a view, so there is
		// nothing to hide.
		if ( ! BrowserSettings.customViewDisabled ) {
			// A hide with no shown view, such as a second hide call, returns here before
			// customViewCallback is touched.
			if ( host.customView == null ) {
				return;
			}

			Context mContext = host.context;
			
			// Landscape only when the setting equals the decoded value; any other setting gives
			// portrait.
			int requestedOrientation =
				( BrowserSettings.orientation.equals ( decodeText("w7zHmsSPw7rDucSNZmFsc2XDusO5xI3DumXEjw==") ) )
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				
			((Activity) mContext).setRequestedOrientation ( requestedOrientation );
			
			// The view is hidden, removed and the field cleared before the callback runs, so a
			// later show call finds customView null and can attach a new view.
			host.customView.setVisibility ( View.GONE );
			
			((ViewGroup)((Activity) mContext)
				.getWindow()
				.getDecorView())
				.removeView ( host.customView );
				
			host.customView = null;
			// customViewCallback was stored by onShowCustomView in the same step that set
			// customView, so it is set whenever this line is reached.
			host.customViewCallback.onCustomViewHidden ();
			host.contentView.setVisibility ( View.VISIBLE );

			// Restores the fullscreen mode from settings, undoing the fullscreen forced by
			// onShowCustomView.
			if ( mContext instanceof BrowserActivity )
				((BrowserActivity) mContext).setFullscreen ( BrowserSettings.fullscreen );
		}
	}

	@Override // android.webkit.WebChromeClient
	public boolean onJsAlert ( final WebView view, final String url, final String message, final JsResult result ) {
		try {
			final Context context = host.context;
			final DialogBuilder dlBuilder = new DialogBuilder ( context );

			dlBuilder.title = context.getString ( R.string.au );
			dlBuilder.message = message;
			dlBuilder.positiveText = context.getString ( R.string.ak );
			// The handler gets the result and a code: alerts use 1 and 0 here, confirms use 3 and
			// 2.
			dlBuilder.positiveAction = new JsResultHandler ( result, 1 );
			dlBuilder.negativeText = context.getString ( R.string.ai );
			dlBuilder.negativeAction = new JsResultHandler ( result, 0 );

			dlBuilder.show ();
		} catch ( Exception t ) {
			// The dialog could not be shown: cancel the result so that the page's script goes on.
			result.cancel ();
		}

		// Returning true tells the WebView the dialog is handled here, so it waits on the JsResult
		// instead of showing its own.
		return true;
	}

	@Override // android.webkit.WebChromeClient
	public boolean onJsConfirm ( final WebView view, final String url, final String message, final JsResult result ) {
		// Built like the alert dialog, with its own title and the codes 3 and 2.
		final DialogBuilder dlBuilder = new DialogBuilder ( host.context );

		dlBuilder.title = host.context.getString ( R.string.av );
		dlBuilder.message = message;
		dlBuilder.positiveText = host.context.getString ( R.string.ak );
		dlBuilder.positiveAction = new JsResultHandler ( result, 3 );
		dlBuilder.negativeText = host.context.getString ( R.string.ai );
		dlBuilder.negativeAction = new JsResultHandler ( result, 2 );

		dlBuilder.show ();

		return true;
	}

	@Override // android.webkit.WebChromeClient
	public void onPermissionRequest ( final PermissionRequest request ) {
		// runOnUiThread needs the context to be an Activity.
		Context context = host.context;

		// The request is answered on the UI thread.
		Runnable asyncRunnable = new DispatchTask(this, 10, request) ;
		
		((Activity) context).runOnUiThread ( asyncRunnable );
	}

	@Override // android.webkit.WebChromeClient
	public void onProgressChanged ( WebView view, int progress ) {
		// Once the host's progress is at 95 or more and the page reports at least 40, the host bar
		// is pushed to 100; e.g. host.progress 96 and progress 45 give updateProgress(96, 100,
		// 100).
		if ( host.progress >= 95 && progress >= 40 ) {
			host.updateProgress ( host.progress , 100 , 100 );
		}
		if ( progress >= 40 && host.loadingOverlay.getVisibility () == View.VISIBLE ) {
			host.loadingOverlay.setVisibility ( View.GONE );
		}

		// The thresholds stagger the reveal: at 50 the overlay is already gone but the content
		// view stays hidden until 60.
		if ( progress >= 60 && host.contentView.getVisibility () != View.VISIBLE ) 
			host.contentView.setVisibility ( View.VISIBLE );
		
		super.onProgressChanged ( view, progress );
	}

	@Override // android.webkit.WebChromeClient
	public void onReceivedIcon ( WebView view, Bitmap icon ) {
		super.onReceivedIcon ( view, icon );
	}

	@Override // android.webkit.WebChromeClient
	public void onReceivedTitle ( WebView view, String title ) {
		super.onReceivedTitle ( view, title );
	
		BrowserActivity browser = host.browser;
		// host.browser may be null; then the title is not shown.
		if ( browser != null )
			browser.setPageTitle ( title );
	}
	

	@Override // android.webkit.WebChromeClient
	public void onReceivedTouchIconUrl ( WebView view, String url, boolean precomposed ) {
		super.onReceivedTouchIconUrl ( view, url, precomposed );
	}

	@Override // android.webkit.WebChromeClient
	public void onShowCustomView ( View view, final CustomViewCallback callback ) {
		// The event is posted and both startup flags are set on every show request, before any
		// setting is checked.
		AnalyticsEvent event = new AnalyticsEvent( 332341);
		EventCenter.getInstance().post(event);

		StartupApplication.enabled = true;
		StartupApplication.ready = true;
		Context mContext = host.context;
		
		// Fullscreen is forced even when custom views are disabled; onHideCustomView restores it
		// only when they are enabled.
		if ( mContext instanceof BrowserActivity )
			((BrowserActivity) mContext).setFullscreen(true);

		if ( BrowserSettings.customViewDisabled ) {
			// The request is dismissed at once, yet the popup step below still runs.
			callback.onCustomViewHidden();
		} else {
			host.contentView.setVisibility(View.GONE);

			// Only one custom view is shown at a time.
			if ( host.customView != null ) {
				// The new view is refused while the attached one stays in place.
				callback.onCustomViewHidden();
				super.onShowCustomView(view, callback);
				return;
			}

			// A view can have only one parent, so it is detached first; addView would otherwise
			// throw IllegalStateException.
			if ( view.getParent() != null )
				((ViewGroup) view.getParent()).removeView(view);

			LinearLayout.LayoutParams layoutParameters =
				new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// customView and customViewCallback are set together here, as onHideCustomView uses
			// both.
			host.customView = view;
			((ViewGroup) ((Activity) mContext).getWindow().getDecorView()).addView(host.customView, layoutParameters);
			
			host.customViewCallback = callback;
		}

		if (BrowserSettings.showFullscreenPopup) {
			// This cast has no instanceof check, so the popup step needs a BrowserActivity
			// context.
			BrowserActivity browser = (BrowserActivity) mContext;
			PopupWindow popup = browser.popupWindow;
			popup.showAsDropDown(browser.findViewById(R.id.dm));
			
			new PopupThread(popup).start();
		}

		super.onShowCustomView(view, callback);
	}

	@Override // android.webkit.WebChromeClient
	public boolean onShowFileChooser ( WebView webView, ValueCallback uploadCallback, FileChooserParams fileChooserParams ) {
		((BrowserActivity) host.context) . systemUploadCallback = uploadCallback;
		((BrowserActivity) host.context) . showFileChooser ();
		
		return true;
	}

	/**
	 * Base64-decodes the text, keeps the part after the marker and restores escaped quotes
	 * and line breaks. Returns the input unchanged if it cannot be decoded.
	 */
	public static String decodeText ( String rot ) {
		String payload;
		
		try {
			// Uses the platform default charset. Decoded text without the marker splits into one
			// part, so parts[1] throws and the input is returned unchanged; with several markers
			// only the text between the first two is kept.
			String data = new String(Base64.decode(rot, Base64.DEFAULT));
			
			String[] parts = data.split("\u00fa\u00f9\u010d");
			
			payload = parts[1];
		} catch (Exception exception) {
			return rot;
		}
		
		// Escaped quotes are restored, then each escaped n becomes a newline and each escaped r is
		// dropped.
		payload = payload.replace ( "\\'", "'" );
		payload = payload.replace ( "\\n", "\n" );
		payload = payload.replace ( "\\r", "" );
		
		return payload;
	}
}
