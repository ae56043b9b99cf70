/*
 * Writes a data URL sent by the page to a file under a fixed folder and reports the outcome
 * through AppUtils messages. JsBridge.down builds it with action 0 and posts it to the UI thread,
 * and the context must be a BrowserActivity. run first refuses names that resolve outside the
 * target folder, then requests storage permission, derives a name when none is given, strips the
 * data URL header, saves the Base64 body and renames files ending in the unknown suffix after
 * their detected type. The switch's two branches run identical steps.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;
import app.core.R;
import app.files.FileHasher;
import app.media.MediaScanner;
import app.webview.menu.AppUtils;
import app.permission.PermissionHelper;
import app.settings.BrowserSettings;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Saves a data URL sent by the page to a file and reports the result to the user.
 */
public final class DownloadTask
	implements Runnable {
	/**
	 * Only picks a switch branch; 0 and every other value lead to the same steps.
	 */
	public final int action;
	public final Context mContext;
	public final String mFilename;
	public final String mPayload;

	public DownloadTask ( Context mContext, String mFilename, String mPayload, int action ) {
		this.action = action;
		this.mContext = mContext;
		this.mFilename = mFilename;
		this.mPayload = mPayload;
	}

	@Override // java.lang.Runnable
	public void run () {
		// Each string passes through decodeText and then StringDecoder.decodeAltPayload; alphabet
		// needs at least 36 characters, as indexes up to 35 are drawn from it.
		final String alphabet = StringDecoder.decodeAltPayload ( decodeText("") );
		final String namePrefix = StringDecoder.decodeAltPayload ( decodeText("") );
		final String pathPrefix = StringDecoder.decodeAltPayload ( decodeText("") );
		final String outOfMemoryMessage = StringDecoder.decodeAltPayload ( decodeText("") );
		final String directoryPath = StringDecoder.decodeAltPayload ( decodeText("") );
		String payload = mPayload;
		final String unsupportedMessage = StringDecoder.decodeAltPayload ( decodeText("") );
		final String otherPermission = StringDecoder.decodeAltPayload ( decodeText("") );
		String filename = mFilename;
		final String errorMessage = StringDecoder.decodeAltPayload ( decodeText("") );
		final Context context = mContext;
		final String checkedPermission = StringDecoder.decodeAltPayload ( decodeText("") );
		final String unknownSuffix = StringDecoder.decodeAltPayload ( decodeText("") );

		// Only a non-empty name is checked; isInsideFolder resolves pathPrefix plus the name
		// canonically, so a name like ../x that climbs above the prefix folder is refused.
		if ( filename != null && !filename.equals ( "" ) && !isInsideFolder ( pathPrefix, pathPrefix + filename ) ) {
			AppUtils.showMessage ( context, unsupportedMessage );
			return;
		}

		switch ( action ) {
			case 0: {
				saving: {
					try {
						// Saving then depends only on checkStoragePermission; when it returns
						// false nothing is written and no message is shown.
						if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.check ( context, checkedPermission ) != PackageManager.PERMISSION_GRANTED ) {
							PermissionHelper.request ( (Activity) context, new String[] { otherPermission, checkedPermission } );
						}

						if ( ((BrowserActivity) context).checkStoragePermission () ) {
							// Without a name, one is made from a random part and the MIME type of the data URL.
							if ( filename.equals ( "" ) ) {
								// For data:image/png;base64,AAAA the text before the first ';' is
								// data:image/png, and cutting after the first ':' leaves
								// image/png, which maps to png.
								String mimeType = payload.substring ( 0, payload.indexOf ( ";" ) ).substring ( payload.indexOf ( ":" ) + 1 );
								String extension = MimeTypeMap.getSingleton ().getExtensionFromMimeType ( mimeType );
								// break saving jumps past the labeled block to the return,
								// skipping the save.
								if ( extension == null ) {
									AppUtils.showMessage ( context, unsupportedMessage );
									break saving;
								}
								Random random = new Random ();
								StringBuilder randomPart = new StringBuilder ( 4 );
								for ( int i = 0; i < 4; i++ ) {
									randomPart.append ( alphabet.charAt ( random.nextInt ( 36 ) ) );
								}
								// A derived name always contains a dot, so it passes the check
								// below.
								filename = namePrefix + randomPart + "." + extension;
							}

							// A caller-given name without a dot is refused with the unsupported
							// message.
							if ( filename.contains ( "." ) ) {
								if ( payload.contains ( "," ) ) {
									try {
										// Keeps only the text after the first comma, the Base64
										// body; a payload without a comma is saved as it is.
										// OutOfMemoryError is not an Exception, so it needs its
										// own catch.
										payload = payload.substring ( payload.indexOf ( "," ) + 1 );
									} catch ( OutOfMemoryError e ) {
										AppUtils.showMessage ( context, outOfMemoryMessage );
										break saving;
									}
								}

								final File directory = new File ( directoryPath );
								if ( !directory.exists () ) {
									// Creates the folder and any missing parents before saving.
									directory.mkdirs ();
								}

								String path = pathPrefix + filename;
								BrowserSettings.saveBase64 ( payload, path );

								// Files without a known type are renamed after their detected type.
								if ( path.endsWith ( unknownSuffix ) ) {
									new FileHasher ( context );
									String renamed = path.replace ( unknownSuffix, "." + FileHasher.guessExtension ( new File ( path ) ) );
									new File ( path ).renameTo ( new File ( renamed ) );
									path = renamed;
								}

								// R.string.ar is formatted with the final path, then the file is
								// handed to MediaScanner.
								AppUtils.showMessage ( context, String.format ( context.getString ( R.string.ar ), path ) );
								MediaScanner.scanFile ( context, new File ( path ) );
							} else {
								AppUtils.showMessage ( context, unsupportedMessage );
							}
						}
					} catch ( Exception e ) {
						// Any exception, including a ClassCastException from a context that is not
						// a BrowserActivity, ends in the generic error message.
						AppUtils.showMessage ( context, errorMessage );
					}
				}
				return;
			}
			// Repeats case 0 step for step.
			default: {
				saving: {
					try {
						if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.check ( context, checkedPermission ) != PackageManager.PERMISSION_GRANTED ) {
							PermissionHelper.request ( (Activity) context, new String[] { otherPermission, checkedPermission } );
						}

						if ( ((BrowserActivity) context).checkStoragePermission () ) {
							// Without a name, one is made from a random part and the MIME type of the data URL.
							if ( filename.equals ( "" ) ) {
								String mimeType = payload.substring ( 0, payload.indexOf ( ";" ) ).substring ( payload.indexOf ( ":" ) + 1 );
								String extension = MimeTypeMap.getSingleton ().getExtensionFromMimeType ( mimeType );
								if ( extension == null ) {
									AppUtils.showMessage ( context, unsupportedMessage );
									break saving;
								}
								Random random = new Random ();
								StringBuilder randomPart = new StringBuilder ( 4 );
								for ( int i = 0; i < 4; i++ ) {
									randomPart.append ( alphabet.charAt ( random.nextInt ( 36 ) ) );
								}
								filename = namePrefix + randomPart + "." + extension;
							}

							if ( filename.contains ( "." ) ) {
								if ( payload.contains ( "," ) ) {
									try {
										payload = payload.substring ( payload.indexOf ( "," ) + 1 );
									} catch ( OutOfMemoryError e ) {
										AppUtils.showMessage ( context, outOfMemoryMessage );
										break saving;
									}
								}

								final File directory = new File ( directoryPath );
								if ( !directory.exists () ) {
									directory.mkdirs ();
								}

								String path = pathPrefix + filename;
								BrowserSettings.saveBase64 ( payload, path );

								// Files without a known type are renamed after their detected type.
								if ( path.endsWith ( unknownSuffix ) ) {
									new FileHasher ( context );
									String renamed = path.replace ( unknownSuffix, "." + FileHasher.guessExtension ( new File ( path ) ) );
									new File ( path ).renameTo ( new File ( renamed ) );
									path = renamed;
								}

								AppUtils.showMessage ( context, String.format ( context.getString ( R.string.ar ), path ) );
								MediaScanner.scanFile ( context, new File ( path ) );
							} else {
								AppUtils.showMessage ( context, unsupportedMessage );
							}
						}
					} catch ( Exception e ) {
						AppUtils.showMessage ( context, errorMessage );
					}
				}
				return;
			}
		}
	}
	
	private static boolean isInsideFolder ( String pathPrefix, String path ) {
		try {
			// Appending x and taking the parent resolves the folder the prefix names, with or
			// without a trailing separator; /a/b/ gives /a/b/x, whose parent is /a/b.
			File base = new File ( pathPrefix + "x" ).getCanonicalFile ().getParentFile ();
			if ( base == null ) {
				return false;
			}
			String basePath = base.getPath ();
			// The trailing separator keeps /a/bc from counting as inside /a/b.
			if ( !basePath.endsWith ( File.separator ) ) {
				basePath = basePath + File.separator;
			}
			return new File ( path ).getCanonicalFile ().getPath ().startsWith ( basePath );
		} catch ( IOException e ) {
			// A path that cannot be resolved canonically counts as outside, so the name is
			// refused.
			return false;
		}
	}

	/**
	 * Base64-decodes the text, keeps the part after the marker and restores escaped characters.
	 * Returns the input unchanged if it cannot be decoded.
	 */
	public static String decodeText ( String rot ) {
		String out;
		// Any decoding or index failure returns the input unchanged.
		try {
			byte[] data = Base64.decode(rot, Base64.DEFAULT);
			String text = new String(data);
			String[] split = text.split("");
			out = split[1];
		} catch ( Exception e ) {
			return rot;
		}
		out = out.replace ( "\\'", "'" );
		out = out.replace ( "", "\n" );
		out = out.replace ( "", "" );
		return out;
	}
	
}
