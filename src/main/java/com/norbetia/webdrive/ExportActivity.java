/*
 * Lets the user export the site profile received in the intent as an encrypted file and send it by
 * email. The export button stays disabled until both the email and password fields hold text.
 * Pressing it runs checkExport, and only if that passes does exportSiteProfile turn the profile
 * into JSON, encrypt it with the typed password, prefix a small header, encode the result and
 * write it to the public Downloads folder. The written file is then attached to an ACTION_SEND
 * chooser addressed to the typed recipients, and the activity closes.
 */
package com.norbetia.webdrive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norbetia.webdrive.wdinet.WDSiteParams;

import teltetix.TelteTixException;
import teltetix.Netcode;

import braravik.Aes;
import braravik.BraraVikException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ExportActivity extends WebDriveActivity
{
	WDSiteParams siteParams;
	EditText email;
	EditText password;
	Button export;
	File file;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.SRT_TXT_EXPORT_PROFILE);
		setContentView(R.layout.export);
		// Starts as cancelled, so leaving by the cancel button or back reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		// The launching intent must carry extras holding a "siteparams" parcelable.
		siteParams = getIntent().getExtras().getParcelable("siteparams");
		Button cancel = (Button)findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
				
			}			
		});
		export = (Button)findViewById(R.id.exportButton);
		// Disabled at start because both fields begin empty; txtWatch turns it on later.
		export.setEnabled(false);
		export.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				exportSiteProfile();				
			}			
		});
		
		email = (EditText)findViewById(R.id.exportEmail);
		// The same watcher sits on both fields, so an edit in either one re-evaluates the button.
		email.addTextChangedListener(txtWatch);
		password = (EditText)findViewById(R.id.exportPassword);
		password.addTextChangedListener(txtWatch);
	}
	
	TextWatcher txtWatch = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			checkExportEnable();
		}		
	};
	
	/**
	 * Enables export only when both fields are non-empty. Any character counts here, so a single
	 * space is enough; the real content rules are left to checkExport at click time.
	 */
	private void checkExportEnable()
	{
		if(	password.getEditableText().toString().length() > 0 && email.getEditableText().toString().length() > 0)
				
			export.setEnabled(true);
		else
			export.setEnabled(false);
	}
	
	/**
	 * The checks run in order and only the first failure is shown: email format, then a length of
	 * at least 8, then at least one capital letter and one character that is neither whitespace
	 * nor a letter or digit. For example, "Password" fails the last rule while "Password!" passes.
	 * Returns true only when no message was built.
	 */
	private boolean checkExport()
	{
		boolean rVal = false;
		String emailText = email.getEditableText().toString();
		String passwordText = password.getEditableText().toString();
		Toast msg = null;
		
		if(!ContactSupportFrag.StringIsValidEmail(emailText))
			msg = Toast.makeText(this, "Email is not a valid email address",Toast.LENGTH_LONG);
		else if(passwordText.length() < 8)
			msg = Toast.makeText(this, "Password must be at least 8 characters long",Toast.LENGTH_LONG);
		//you can't have a enter as the only special character
		else if(!passwordText.matches(".*[A-Z]+.*") || !passwordText.matches(".*[^\\sA-Za-z0-9]+.*"))
			msg = Toast.makeText(this, "Password must contain at least one capital letter and one special character",Toast.LENGTH_LONG);
		else
			rVal = true;
		
		if(msg != null)
		{
			// Places the message at the top centre, offset 80 pixels down.
			msg.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 80);
			msg.show();
		}
		
		return rVal;
	}
	
	public void exportSiteProfile()
	{
		
		// On invalid input nothing else happens beyond the toast shown by checkExport.
		if(checkExport())
		{
			try
			{
				Aes aes = new Aes("314547395641315355425241454E5450424A44433439323400000000000000000000000000000000473958413843354A000047464553355A4D384E474A430000");
				Netcode encoder = new Netcode("315047395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300004556594747304D30324E39550000");
				String json = siteParams.toJSON(password.getEditableText().toString());
				// The JSON is encrypted as UTF-8 bytes, and the same typed password is given to
				// the cipher as its key password.
				byte[] jsonB = json.getBytes("UTF-8");
				
				// The input and key password are set before encrypt is called, and the ciphertext
				// is read back only afterwards.
				aes.reset();
				aes.setInputMessage(jsonB);
				aes.setKeyPassword(password.getEditableText().toString());
				aes.encrypt();
				byte[] data = aes.getOutputMessage();
				
				// The buffer holds the ciphertext plus an 8-byte header: four fixed bytes 01 01 01
				// 00, then the ciphertext length.
				ByteBuffer bb = ByteBuffer.allocate(data.length + 8);
				bb.put((byte)0x01);
				bb.put((byte)0x01);
				bb.put((byte)0x01);
				bb.put((byte)0x00);
				
				// The length is stored little-endian, lowest byte first. A 300-byte ciphertext
				// (0x12C) gives 2C 01 00 00 and a 308-byte buffer.
				byte[] ret = new byte[4];
				ret[0] = (byte)(data.length & 0xFF);
				ret[1] = (byte)((data.length >> 8) & 0xFF);
				ret[2] = (byte)((data.length >> 16) & 0xFF);
				ret[3] = (byte)((data.length >> 24) & 0xFF);
				bb.put(ret);
				
				bb.put(data);
				// The whole buffer, header included, goes to the encoder in format 1, and the
				// encoded bytes are what gets written to disk.
				encoder.setFormat(1);
				encoder.setDecodedData(bb.array());
				encoder.encode();
				byte[] dB64 = encoder.getEncodedData();
				// The name comes from the site name with path separators replaced, and
				// FileOutputStream overwrites an earlier export of the same site.
				String filename = String.format("%s.wdsp",siteParams.strSiteName.replaceAll("[/\\\\]", "_"));
				
								 
				// The file goes into the shared public Downloads directory rather than app
				// storage.
				file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				file = new File(file, filename);
			
				// Creates the Downloads directory if it does not exist yet, so opening the output
				// stream can succeed.
				file.getParentFile().mkdirs();
				
				FileOutputStream fos;
				try
				{
					// The stream is closed in finally, so a failed write still releases the file
					// before the catches below report the target path.
					fos = new FileOutputStream(file);
						
					try
					{
						fos.write(dB64);
					}
					finally
					{
						fos.close();
					}
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("application/x-com.norbetia.webdrive");
					String[] recipients = email.getEditableText().toString().split(",");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL,recipients);
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"WebDrive Site Profile");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello,\n\nSomeone has sent you a copy of a WebDrive Site Profile, which is included as an attachment to this email as a .WDSP file type.\n\n"
											+ "This Site Profile can be imported into WebDrive on Macintosh, Windows, and on other mobile devices.\n\n"
											+ "For Windows and Mac Systems:\nSave this file to your desktop and then simply double-click on the file. This process will launch WebDrive, optionally"
											+ " prompt you for the password used to encrypt file Site Profile information during transit, and will then import the Site Profile information into WebDrive.\n\n"
											+"For iOS and Android devices:\nTap on the icon for the attachment then select WebDrive from the list of apps that will appear.\n\n"
											+"Thanks for using WebDrive!");
					Uri uri = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(intent, "Send email..."));
					// The activity closes only once the chooser has started; on a write failure it
					// stays open and says so.
					finish();
		
					}
					catch (FileNotFoundException e)
					{
						Toast.makeText(this, "The site profile could not be saved to " + file, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					catch (IOException e)
					{
						Toast.makeText(this, "The site profile could not be saved to " + file, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
			} 
			catch (UnsupportedEncodingException e)
			{

				
				// Failures from UTF-8 conversion, encryption or encoding are only logged: no toast
				// is shown and the activity stays open.
				e.printStackTrace();
			}
			catch (BraraVikException e)
			{

				e.printStackTrace();
			}
			catch (TelteTixException e)
			{

				e.printStackTrace();
			}
		}
	}
	

}
