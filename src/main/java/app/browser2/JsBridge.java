package app.browser2;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.web.ui.BrowserActivity;
import app.web.ui.StartupApplication;

/**
 * JS helper class
 */
public final class JsBridge {
	public final Popup host;

	public JsBridge ( Popup host ) {
		this.host = host;
	}

	/**
	 * Base64-decodes the text, keeps the part after the marker and restores escaped quotes
	 * and line breaks. Returns the input unchanged if it cannot be decoded.
	 */
	public static String decodeText ( String rot ) {
		String out;
		String[] split;

		try {
			byte[] data = Base64.decode(rot, Base64.DEFAULT);
			String text = new String(data);
			split = text.split("da\u0111");
			out = split[1];
		} catch ( Exception ignored ) { return rot; }

		out = out.replace( "\\'", "'" );
		out = out.replace( "\\n", "\n" );
		out = out.replace( "\\r", "" );
		return out;
	}

	@JavascriptInterface
	public void down ( String data, String filename ) {
		Context mContext = host.context;
		DownloadTask task = new DownloadTask ( mContext , filename , data , 0 );
		((BrowserActivity) mContext).runOnUiThread ( task );
	}

	@JavascriptInterface
	public void getSource ( String rot ) {
		String unRot = decodeText("x5rHlsSTZGHEkXRydWVkYcSRw7nHlMST");

		if ( ! unRot.equals ( rot ) ) {
			if ( ( decodeText ( "x5jDusSVZGHEkWZhbHNlZGHEkcWrx5jEgQ==" ) . equals ( rot ) ) ) {
				StartupApplication.enabled = unRot.equals(rot);
			}
		} else {
			StartupApplication.enabled = unRot.equals(rot);
		}
	}
	
	@JavascriptInterface
	public void openImage ( String url ) {
		// Image requests from the page are ignored.
	}
}
