/*
 * Renders each protocol label with an icon and attaches a fixed protocol name as the row view's
 * tag, which NewSiteFrag reads on a tap. Each label is matched against the same localized string
 * resources NewSiteFrag used to build the list, so matching follows the text, not the row
 * position.
 */
package com.norbetia.webdrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDUtils;

import java.util.ArrayList;

public class ProtocolListAdapter extends ArrayAdapter<String> {

  /**
   * Kept to get the inflater service and to look up the localized labels in getView.
   */
  private Context context;

      public ProtocolListAdapter(Context context, int textViewResourceId,
      ArrayList<String> items) {
    super(context, textViewResourceId, items);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses a recycled row view when the ListView supplies one and inflates protocol_item only
    // otherwise.
    View view = convertView;
      if (view == null) {
        LayoutInflater vi = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.protocol_item, null);
      }
      
      String item = getItem(position);
      if (item != null) {
        ImageView icon = (ImageView) view.findViewById(R.id.siteIcon);
        
        TextView itemView = (TextView) view.findViewById(R.id.protocolName);
        // Default icon for a label that matches none of the branches below; such a row gets no tag
        // from this method.
        int resIcon = R.drawable.ic_launcher;
        
        if (itemView != null) {
          itemView.setText(item);
          // Each branch re-reads the resource string, so the comparison follows the current
          // locale. The tag strings are fixed and differ from the displayed text; for example, the
          // SRT_LBL_FTP label yields the tag "ftp" and the ftp icon.
          if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_CORNERSTONE", context)))
          {
        	  view.setTag("Cornerstone");
              resIcon = R.drawable.cornerstone;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_FTP", context)))
          {
        	  view.setTag("ftp");
              resIcon = R.drawable.ftp;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_SFTP", context)))
          {
        	  view.setTag("sftp");
              resIcon = R.drawable.sftp;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_SECURE_FTP", context)))
          {
        	  view.setTag("ftps");
              resIcon = R.drawable.ftps;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_WEBDAV", context)))
          {
        	  view.setTag("WebDAV");
              resIcon = R.drawable.dav;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_SECURE_WEBDAV", context)))
          {
        	  view.setTag("WebDAVS");
              // Shares the WebDAV icon; only the tag separates the plain and secure variants.
              resIcon = R.drawable.dav;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_AMAZON", context)))
          {
        	  view.setTag("Amazon S3");
              resIcon = R.drawable.s3;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_GOOGLE", context)))
          {
        	  view.setTag("GoogleDrive");
              resIcon = R.drawable.gdrive;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_DROPBOX", context)))
          {
        	  view.setTag("DropBox");
              resIcon = R.drawable.dropbox;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_BOX", context)))
          {
        	  view.setTag("Box");
              resIcon = R.drawable.box;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_SKYDRIVE", context)))
          {
        	  view.setTag("SkyDrive");
              resIcon = R.drawable.skydrive;
          }
          else if(item.equals(WDUtils.getStringResourceByName("SRT_LBL_SKYDRIVEPRO", context)))
          {
        	  view.setTag("SkyDrivePro");
              resIcon = R.drawable.skydrive;
          }
        }
        
        // Runs outside the text-view check, so a row without protocolName still gets the default
        // icon.
        icon.setImageResource(resIcon);
      }

      return view;
  }
}
