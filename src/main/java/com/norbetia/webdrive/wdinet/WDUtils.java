/*
 * Static helpers for an Android app: a screen-size test, an emptiness test, slash-separated path
 * editing, character trimming, percent-encoding and decoding, lookup of string and drawable
 * resources by name, modal dialogs, and writing a string to a file. The methods share no state
 * apart from the largeScreen field, which isLargeScreen sets. Some methods call others here: every
 * dialog gets its button label through getStringResourceByName, WDUTIL_URLEncode goes through the
 * UTF-8 encoder, and the file writer finds the parent folder with WDUTIL_DeleteLastPathComponent.
 */
package com.norbetia.webdrive.wdinet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WDUtils {
	
	/**
	 * Holds the result of the last isLargeScreen call and stays false until that method has run.
	 */
	public static boolean largeScreen = false;
	
	public static boolean isLargeScreen(Context context) {
		// Masks the size bits of screenLayout, so large and xlarge screens give true and small and
		// normal screens give false.
		largeScreen = ( ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE) || ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
						== Configuration.SCREENLAYOUT_SIZE_LARGE) );
		return largeScreen;
	}
	
	/*--------------------------------------------------------------------------*/
	
	public static boolean stringNotEmpty(String string) {
		// Null and zero length give false, but a string of only spaces counts as not empty.
		boolean rc=true;
		
		if (string==null)
			rc=false;
		else if (string.length()==0) {
			rc=false;
		}
		return rc;
	}

	
	/*------------------------------------------------------------------------------
			PATH UTILITY FUNCTIONS
	*/
	public static String WDUTIL_AddPathComponent(String base, String component) {
		String tmp, ret;
		
		// Joins the two parts with exactly one slash, so "/a/" and "/b/" give "/a/b". Only one
		// slash is stripped from each edge, so "//b" keeps one of its slashes. A null or empty
		// component returns base unchanged.
		ret = new String(base);
		
		if (component == null) {
			return ret;
		}
		if (component.length() == 0) {
			return ret;
		}
		
		tmp = new String(component);
		
		if (ret.endsWith("/")) {
			ret = ret.substring(0, ret.length()-1);
		}
		if (tmp.startsWith("/")) {
			tmp = tmp.substring(1);
		}
		if (tmp.endsWith("/")) {
			tmp = tmp.substring(0, tmp.length()-1);
		}
		
		ret = ret + "/" + tmp;
		
		return ret;
	}
	
	/**
	 * Returns the parent path. "/" stays "/", and "/a/b/" gives "/a". "/a" gives an empty string.
	 * The path must contain a slash, because with none substring(0, -1) throws.
	 */
	public static String WDUTIL_DeleteLastPathComponent(String path) {
		String tmp, s;
		int idx;
		
		tmp = new String(path);
		
		if (tmp.equals("/")) {
			s = "/";
		} else {
			if (tmp.endsWith("/")) {
				tmp = tmp.substring(0, tmp.length()-1);
			}
			
			idx = tmp.lastIndexOf("/");
			
			s = new String(tmp.substring(0, idx));
		}
		return s;
	}
	
	/**
	 * Returns the text after the last slash, ignoring one trailing slash, so "/a/b/" gives "b". A
	 * path with no slash gives idx -1, so the whole string comes back. "/" stays "/".
	 */
	public static String WDUTIL_LastPathComponent(String path) {
		String tmp, s;
		int idx;
		
		tmp = new String(path);
		
		if (tmp.equals("/")) {
			s = "/";
		} else {
			if (tmp.endsWith("/")) {
				tmp = tmp.substring(0, tmp.length()-1);
			}
			
			idx = tmp.lastIndexOf("/");
			
			s = new String(tmp.substring(idx+1, tmp.length()));
		}
		return s;
	}
	
	public static String WDUTIL_PathExtension(String path) {
		String rs;
		int idx;
		
		rs = "";
		try {
			// With no dot, idx stays -1 and substring(-1) throws. The catch turns that, or a null
			// path, into "". "a.txt" gives "txt".
			idx = path.lastIndexOf(".");
			if (idx >= 0) {
				idx++;
			}
			
			rs = new String(path.substring(idx, path.length()));
		} catch (Exception e) {
		}
		
		return rs;
	}
	
	public static String WDUTIL_AddPathExtension(String base, String ext) {
		String rs;
		
		// Accepts "txt" or ".txt" alike, so "a" gives "a.txt" either way, and a base that already
		// ends in a dot gets no second dot.
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		
		if (base.endsWith(".")) {
			rs = new String(base + ext);
		} else {
			rs = new String(base + "." + ext);
		}
		
		return rs;
	}
	
	public static String WDUTIL_DeletePathExtension(String path) {
		int idx;
		String rs;
		
		// Cuts from the last dot on, so "a.txt" gives "a". The path must contain a dot, because
		// with none substring(0, -1) throws.
		idx = path.lastIndexOf(".");
		
		rs = new String(path.substring(0, idx));
		
		return rs;
	}

	/**
	 * Strips from both ends every character that appears in junk, so "--ab-" with junk "-" gives
	 * "ab". A null source or null junk returns source unchanged. An empty source throws on
	 * charAt(0), and the catch returns it as is.
	 */
	public static String WDUTIL_Trim(String source, String junk) {
		int start, end, i;
		Character c;
		boolean done;
		String rc = source;
		
		try {
			
			if ( (source != null) && (junk != null) ) {
				
				// start trim from left
				
				start = 0;
				done = false;
				
				while (!done) {
					c = source.charAt(start);
					done = true;
					for (i=0; i<junk.length(); i++) {
						// c is a Character, but comparing it with a char unboxes it, so this
						// compares values and not references.
						if (c == junk.charAt(i)) {
							start++;
							// Returns "" when every character is junk, before charAt could run
							// past the end.
							if (start >= source.length()) {
								return("");
							}
							done = false;
							break;
						}
					}
				}
				
				rc = source.substring(start);
				
				// start trim from right
					
				if (rc.length() == 0) {
					return rc;					
				}
				
				// The first character of rc is known not to be junk, so end can never drop below 1
				// in the loop that follows.
				end = rc.length();
				done = false;
				
				while (!done) {
					c = rc.charAt(end - 1);
					done = true;
					for (i=0; i<junk.length(); i++) {
						if (c == junk.charAt(i)) {
							end--;
							done = false;
							break;
						}
					}
				}
				
				rc = rc.substring(0, end);
			
			}
			
		} catch (Exception e) {
		}
		
		return(rc);
		
	}
	
	public static String WDUTIL_AddSlash( String path ) {
		try {
			// A null path throws here and is returned as null through the catch.
			if( !path.endsWith("/") ) 
				path = path.concat("/");
			
		} catch (Exception e) {
		}
		
		return( path );
	}

	public static String WDUTIL_DelSlash( String path ) {
		try {
			// Removes only one trailing slash, so "/" becomes "".
			if (path.endsWith("/")) 
				path = path.substring(0, path.length()-1 );
			
		} catch (Exception e) {
		}
		
		return(path);
	}
	
	/**
	 * Encodes special characters of a string for use in a URI.
	 * Unlike URLEncoder, safe characters such as ~ are left unescaped.
	 * 
	 * @param input the string to be encoded, typically a full URI
	 * @param charsetName the name of the charset to use (e.g. UTF-8)
	 * @return the encoded string
	 * @throws UnsupportedEncodingException thrown if the charset is not found on this platform
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String input, String charsetName)
				throws UnsupportedEncodingException {
		// Encodes the bytes, not the characters, so each byte of a multi-byte character gets its
		// own escape: "é" in UTF-8 becomes "%C3%A9".
		byte[] bytes = input.getBytes(charsetName);
		StringBuilder sb = new StringBuilder(bytes.length);
		for (int ii=0; ii < bytes.length; ++ii) {
			// Maps the signed byte to 0..255, so that bytes above 0x7F compare and format
			// correctly.
			int cp = bytes[ii] >= 0 ? bytes[ii] : 256 + bytes[ii];
			// Only printable ASCII from 0x21 to 0x7E is kept literally, apart from the listed
			// characters. A space becomes %20, while / : ? & + and ~ pass through, so a whole URI
			// keeps its structure.
			if (cp > 0x20 && cp < 0x7f && cp != 0x22 && cp != 0x25 && cp != 0x3C && cp != 0x3E && cp != 0x20 && cp != 0x5B &&
					cp != 0x5C && cp != 0x5D && cp != 0x5E && cp != 0x60 && cp != 0x7B && cp != 0x7C && cp != 0x7D) {
				sb.append((char) cp);
			} else {
				// Writes the byte as "%" and two uppercase hex digits, so 0x0A becomes "%0A".
				sb.append(String.format("%%%02X", cp));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Encodes special characters of a string for use in a URI.
	 * Unlike URLEncoder, safe characters such as ~ are left unescaped.
	 * Uses the UTF-8 character set.
	 * 
	 * @param input the string to be encoded, typically a full URI
	 * @return the encoded string
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String input) {
		try {
			return stringByAddingPercentEscapesUsingEncoding(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present on Java platforms, so this branch is not expected to run.
			throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}
	
	public static String WDUTIL_URLEncode( String input ) {
		return( stringByAddingPercentEscapesUsingEncoding(input) );
	}
	
	public static String WDUTIL_URLDecode( String str ) {
		String afterDecode = str;
		try {
			// '+' is kept as a literal '+', matching the encoder above, which leaves '+' as is. A
			// malformed escape throws IllegalArgumentException, and that is not caught here.
			afterDecode = URLDecoder.decode(str.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If the charset lookup fails, the input comes back undecoded.
		return afterDecode;
	}
	
	/*------------------------------------------------------------------------------
			LOCALIZATION
	*/
	public static String WDUTIL_LoadString( String name ) {
		// Uses the context stored in WDSystemParams, which must be set before this is called.
		return(getStringResourceByName(name,WDSystemParams.GetSystemParams().context));
	}
	
	
	public static String getStringResourceByName(String aString, Context context) {
		// Here we need to find the resource based on a string.
		try {
			String packageName = context.getPackageName();
			// getIdentifier returns 0 for an unknown name. The name itself is then returned, so a
			// missing key shows up as its raw text, and any exception does the same.
			int resId = context.getResources().getIdentifier(aString, "string", packageName);
			if (resId != 0) {
				aString = context.getString(resId);
			}
		} catch (Exception e) {
			
		}
		
		return(aString);
	}
	
	public static int WDUTIL_GetImageResourceIdByName(String aString, Context context) {
		int resId;
		
		// Here we need to find the resource based on a string.
		String packageName = context.getPackageName();
		// Returns 0 when no drawable has that name. Unlike the string lookup, exceptions are not
		// caught here.
		resId = context.getResources().getIdentifier(aString, "drawable", packageName);
		return(resId);
	}
	
	
	public static void WDUTIL_DisplayMessage( Context context, String message ) {
		// The product's short name serves as the title.
		WDUTIL_DisplayModalMessage( context, WDSystemParams.GetProductNameShort(), message );
	}

	/**
	 * setCancelable(false) means only the OK button, the single negative button labelled by
	 * SRT_BTN_OK, closes the dialog.
	 */
	public static void WDUTIL_DisplayModalMessage( Context context, String title, String message ) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle( title );
		
		// set dialog message
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			
			.setNegativeButton(
					getStringResourceByName("SRT_BTN_OK",context),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}
				);
			
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();

	}
	
	/**
	 * Same dialog, but the caller's listener runs when OK is pressed.
	 */
	public static void WDUTIL_DisplayModalMessage( Context context, String title, String message, 
												DialogInterface.OnClickListener actionListener ) {
		AlertDialog.Builder alertDialogBuilder;
		
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle( title );

		alertDialogBuilder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(
						getStringResourceByName("SRT_BTN_OK",context),
						actionListener);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();		
	}
	
	public static void WDUTIL_DisplayModalAlert( Context context, String title, String message, 
												String actionButtonTitle,
												DialogInterface.OnClickListener actionListener ) {
		// A null negative listener makes the Cancel button just close the dialog.
		WDUTIL_DisplayModalAlert( context, title, message, actionButtonTitle, actionListener, null );
	}
		
	public static void WDUTIL_DisplayModalAlert( Context context, String title, String message, 
												String actionButtonTitle,
												DialogInterface.OnClickListener posActionListener,
												DialogInterface.OnClickListener negActionListener ) {
		DialogInterface.OnClickListener _negActionListener = negActionListener;
		
		// The default listener only cancels, so Cancel needs no code from the caller.
		if( negActionListener == null ) 
			_negActionListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();				
				}
			};
			
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle( title );

		alertDialogBuilder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						actionButtonTitle,	
						posActionListener)			
				.setNegativeButton(
						getStringResourceByName("SRT_BTN_CANCEL",context),
						_negActionListener);
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * The caller supplies the EditText and reads its text inside actionListener.
	 */
	public static void WDUTIL_DisplayModalTextEntry( Context context, String title, String message, 
													EditText editText, String actionButtonTitle, 
													DialogInterface.OnClickListener actionListener ) {
		WDUTIL_DisplayModalTextEntry( context, title, message, editText, actionButtonTitle, actionListener, null );
	}

	
	/**
	 * The EditText becomes the dialog's view, so it must not already belong to another parent
	 * layout.
	 */
	public static void WDUTIL_DisplayModalTextEntry( Context context, String title, String message, 
													EditText editText, String actionButtonTitle, 
													DialogInterface.OnClickListener actionListener,
													DialogInterface.OnClickListener negActionListener ) {

		DialogInterface.OnClickListener _negActionListener = negActionListener;
		
		if( negActionListener == null ) 
			_negActionListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();				
				}
			};
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle( title );

		alertDialogBuilder.setMessage(message)
				.setCancelable(false)
				.setView(editText)
				.setPositiveButton(
						actionButtonTitle,	
						actionListener)			
				.setNegativeButton(
						getStringResourceByName("SRT_BTN_CANCEL",context),
						_negActionListener);
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

    /**
     * Creates the parent folders, then overwrites the file with the data encoded in the platform's
     * default charset. fileName must contain a slash so that a parent path can be derived. I/O
     * errors are printed, not thrown.
     */
    public static void WDUTIL_WriteStringToFile(String fileName, String data){
        //create a path
        String cachePath = WDUTIL_DeleteLastPathComponent( fileName );
    	File path = new File(cachePath);

        //make dirs;
        path.mkdirs();

        //No point if it doesn't exist.
        if(path.exists()){
            //make a file
        	File file = new File(fileName);
            //write into that file.
            try {
                //open an OutputStream
                FileOutputStream os = new FileOutputStream(file);
                // The finally block closes the stream even when the write fails.
                try {
                    //convert string to to byte[]
                    byte[] buffer = data.getBytes();
                    //write buffer[] into the specified file
                    os.write(buffer);
                } finally {
                    //close the OutputStream
                    os.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
