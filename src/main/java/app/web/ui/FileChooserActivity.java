package app.web.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.browser.FileChooserChromeClient;

import com.tencent.smtt.sdk.ValueCallback;

import app.browser.main.web.ScriptWebView;

import java.util.Locale;
import java.util.concurrent.Executors;

import app.shell.R;

/**
 * Hosts a ScriptWebView and hands a picked file back to whichever of the two upload callbacks is
 * set.
 */
public class FileChooserActivity extends Activity
{
	public ScriptWebView webView;
	/**
	 * Each callback is answered at most once and then cleared, so a second result cannot deliver
	 * to it again.
	 */
	public ValueCallback uploadMessage;
	public ValueCallback uploadMessageArray;

	public FileChooserActivity() {
		getToken();
	}

	/**
	 * Request code 0 must match the check in onActivityResult, or a successful pick is never
	 * delivered.
	 */
	public static void openFileChooser(FileChooserActivity activity) {
		getToken();
		ignore("Y2LEj8WrY8SNeDVqSG5NU0Z3N3JIbXNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVdzdySG1zU0RaY082eEljPcWrY8SNYmLEjw==",
				"Y2LEj8WrY8SNeDVqSG5NU0Z3N3JIbXNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVdzdySG1zU0RaY082eEljPcWrY8SNYmLEjw==");
		String action = StringDecoder.decodeAltPayload(decodePayload("Y2LEj8WrY8SNeDVqSG5NU0Z3N3JIbXNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVdzdySG1zU0RaY082eEljPcWrY8SNYmLEjw=="));
		Intent intent = new Intent(action);
		getToken();
		Locale.getDefault();
		intent.addCategory(StringDecoder.decodeAltPayload(decodePayload("w7rHmMSRxatjxI1aY081eElmRHVzZWF4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWpZWFJsWjI5eWVTNVBVRVZPUVVKTVJjTzZ4NXJFZzJabHhJaz3Fq2PEjceWZcSR")));
		getToken();
		ignore("*/*", "*/*");
		intent.setType("*/*");
		getToken();
		ViewConfiguration.getPressedStateDuration();
		activity.startActivityForResult(Intent.createChooser(intent,
				StringDecoder.decodeAltPayload(decodePayload("w7ljxJPFq2PEjXc3ckhsc1NKdzdySG1zU0RkR1Z6ZE1PNng1ckVnMlBIbE1TTMWrY8SNY8ecxJM="))), 0);
		getToken();
	}

	public static String getToken() { return "aw97etl92jk2a26mre1hmx21dqr1039q4xr91"; }

	// No-op.
	public static void ignore(String encoded, String token) {}

	// Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
	// returns the input unchanged if it cannot be decoded.
	public static String decodePayload(String encoded) {
		String payload;
		try {
			ViewConfiguration.getPressedStateDuration();
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			VelocityTracker.obtain();
			String decoded = new String(data);
			getToken();
			ignore("\u016bc\u010d", "\u016bc\u010d");
			// Only the text between the first and second separator survives. With no separator,
			// parts[1] throws and the catch returns the raw input.
			String[] parts = decoded.split("\u016bc\u010d");
			Thread.yield();
			payload = parts[1];
		} catch (Exception e) {
			getToken();
			return encoded;
		}
		Thread.yield();
		getToken();
		getToken();
		ignore("'", "'");
		String unquoted = payload.replace("\\'", "'");
		SystemClock.elapsedRealtime();
		getToken();
		ignore("\\n", "\\n");
		getToken();
		ignore("\n", "\n");
		String withNewlines = unquoted.replace("\\n", "\n");
		Resources.getSystem();
		getToken();
		ignore("\\r", "\\r");
		getToken();
		System.currentTimeMillis();
		// Escaped "\n" is expanded before escaped "\r" is dropped, so an escaped CR LF pair ends
		// up as a single newline.
		String result = withNewlines.replace("\\r", "");
		Executors.defaultThreadFactory();
		getToken();
		return result;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Other result codes, such as RESULT_FIRST_USER, answer neither callback, which leaves
		// both pending.
		if(resultCode == RESULT_OK)
		{
			// On cancel, null goes out whatever the request code. On success, only request 0 is
			// answered.
			if(requestCode == 0)
			{
				if(uploadMessage != null)
				{
					Uri result = null;
					if(intent != null && resultCode == RESULT_OK)
					{
						result = intent.getData();
					}
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}

				if(uploadMessageArray != null)
				{
					Uri result = null;
					if(intent != null && resultCode == RESULT_OK)
					{
						result = intent.getData();
					}
					// Only getData() is read, so the array never holds more than one Uri, and that
					// Uri may be null.
					uploadMessageArray.onReceiveValue(new Uri[]{result});
					uploadMessageArray = null;
				}
			}
		}
		else if(resultCode == RESULT_CANCELED)
		{
			if(uploadMessage != null)
			{
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			if(uploadMessageArray != null)
			{
				uploadMessageArray.onReceiveValue(null);
				uploadMessageArray = null;
			}
		}
		getToken();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = findViewById(R.id.web_view);
		webView.setWebChromeClient(new FileChooserChromeClient(this));
		getToken();
		ignore("w7nHmMSVxatjxI14NXpIbXNTTHc3ckhtc1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0Yk1PNng1ckVnOGVjeDVyRWpRPT3Fq2PEjWLFq8SB",
				"w7nHmMSVxatjxI14NXpIbXNTTHc3ckhtc1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0Yk1PNng1ckVnOGVjeDVyRWpRPT3Fq2PEjWLFq8SB");
		webView.loadUrl(StringDecoder.decodeAltPayload(decodePayload("w7nHmMSVxatjxI14NXpIbXNTTHc3ckhtc1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0Yk1PNng1ckVnOGVjeDVyRWpRPT3Fq2PEjWLFq8SB")));
		getToken();
	}

	@Override
	public final void onDestroy() {
		// The WebView is destroyed before super.onDestroy(), which may run when onCreate failed
		// before the view was found.
		if(webView != null)
		{
			webView.destroy();
		}
		super.onDestroy();
		getToken();
	}
}
