/*
 * Shows the name, icon, creation and modification dates, size and parent folder of the file object
 * passed in the intent as "fileobject".
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDFileSystemObject;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class FileInfoActivity extends Activity
{
	WDFileSystemObject obj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_info);
		Bundle bundle = getIntent().getExtras();
		TextView fileName = (TextView)findViewById(R.id.txtFilename);
		TextView creationDate = (TextView)findViewById(R.id.txtCreationDate);
		TextView modifiedDate = (TextView)findViewById(R.id.txtModifiedDate);
		TextView fileSizeTxt = (TextView)findViewById(R.id.txtFileSize);
		TextView remotePath = (TextView)findViewById(R.id.txtRemotePath);
		
		obj = bundle.getParcelable("fileobject");
		fileName.setText(obj.strDisplayName);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Both date attributes are cast to GregorianCalendar and shown as "yyyy-MM-dd HH:mm:ss"
		// text in the device's default time zone.
		GregorianCalendar cd = (GregorianCalendar)obj.dictAttributes.get("SRT_NSFileCreationDate");
		creationDate.setText(sdf.format(cd.getTime()));
		
		GregorianCalendar md = (GregorianCalendar)obj.dictAttributes.get("SRT_NSFileModificationDate");
		modifiedDate.setText(sdf.format(md.getTime()));
		// Folders hide the whole size row; files show the raw fileSize value with no unit or
		// grouping.
		if(!obj.isFolder())
		{
			long fileSize = obj.fileSize;
			fileSizeTxt.setText(Long.toString(fileSize));
		}
		else
			findViewById(R.id.layoutFileSize).setVisibility(View.GONE);
		
		String remotePathText = WDUtils.WDUTIL_DeleteLastPathComponent(obj.strVolumePathAndName);
		// An empty parent path from the helper is shown as the root "/".
		if(remotePathText.length() == 0)
			remotePathText = new String("/");
		remotePath.setText(remotePathText);
		
		ImageView icon = (ImageView)findViewById(R.id.imgFileIcon);
		icon.setImageResource(obj.GetIconResource(this));
		
	}

}
