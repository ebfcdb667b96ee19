/*
 * Describes one remote file or folder as a map of named attributes together with volume, cache and
 * remote paths. The attribute constructor copies the map, fills in missing dates and normalizes
 * paths to one leading slash and no trailing slash. isFolder, isDeleted and GetIconResource read
 * the "NSFileType" and "NSFileDeleted" attributes. As a Parcelable, it is written by writeToParcel
 * and rebuilt by the Parcel constructor through CREATOR; those two must keep the same field order.
 */
package com.norbetia.webdrive.wdinet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class WDFileSystemObject implements Parcelable
{
	public String strDisplayName = null;
	public String strVolumePathAndName = null;
	public String strCachePathAndName = null;
	public String strRemotePathAndName = null;
	/**
	 * Not written to the Parcel, so it is null in a copy rebuilt from one.
	 */
	public String strLinkDestPathAndName;
	/**
	 * Set when the object is built; GetTimeInCache measures from it.
	 */
	public GregorianCalendar dtCacheDate = new GregorianCalendar();
	public HashMap<String, Object> dictAttributes = new HashMap<String, Object>();
	/**
	 * Written as "" when null, so a null value comes back as an empty string after a Parcel round
	 * trip.
	 */
	public String fileType;
	public long fileSize;

	public WDFileSystemObject()
	{
	}
	
	/**
	 * True only when "NSFileType" is exactly "NSFileTypeDictionary". A missing type throws inside
	 * the try, prints a trace and returns false.
	 */
	public boolean isFolder()
	{
		boolean rc = false;
		/*
		 * Is this a folder / directory?
		 */
		
		try 
		{
			String strFileType = (String)dictAttributes.get("NSFileType");
			if(strFileType.equals("NSFileTypeDictionary"))
			{
				rc = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return rc;
	}
	
	/**
	 * Matches "true" in any letter case; a missing "NSFileDeleted" value prints a trace and yields
	 * false.
	 */
	public boolean isDeleted()
	{
		boolean bDeleted = false;

		/*
		 * Is this object marked as deleted?
		 */
		try 
		{
			String strDeleted = (String)dictAttributes.get("NSFileDeleted");
			if (strDeleted.compareToIgnoreCase("true") == 0)
			{
				bDeleted = true;
			}
			else
			{
				bDeleted = false;
			}
        } 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return bDeleted;
	}
	
	public WDFileSystemObject(HashMap<String,Object> attributes, String sVolumePathAndName, String sLocalPathAndName, String sRemotePathAndName) 
	{
		this();
		if(attributes != null)
		{
			// The map is copied, so the date fill-ins below do not change the caller's map; the
			// copy is shallow.
			this.dictAttributes = new HashMap<String, Object>(attributes);
		}
		/*
		 * get creation, modification and access dates
		 */
		WDDate cd = (WDDate)this.dictAttributes.get("SRT_NSFileCreationDate");
		WDDate md = (WDDate)this.dictAttributes.get("SRT_NSFileModificationDate");
		WDDate ad = (WDDate)this.dictAttributes.get("NSFileAccessDate");
		// The size value must be a Long, because the cast unboxes it into the primitive field.
		if (dictAttributes.containsKey("NSFileSize")) 
		{
			this.fileSize = (Long)this.dictAttributes.get("NSFileSize");
		}

		/*
		 * fill in any missing values
		 */
		
		do 
		{
			// Each check uses the date values as read, before any fill-in. For example, with only
			// a creation date, the modification date becomes the creation date, but the access
			// date stays missing because md was null.
			if (cd == null && md != null)
			{
				this.dictAttributes.put("SRT_NSFileCreationDate", md);
			}
			if (md == null && cd != null)
			{
				this.dictAttributes.put("SRT_NSFileModificationDate", cd);
			}
			if (ad == null && md != null)
			{
				this.dictAttributes.put("NSFileAccessDate", md);
			}
		}
		while (false);
		
		/*
		 * fill in local / remote path attributes
		 */
		do 
		{
			// Formatting with "%s" turns a null argument into the text "null" instead of throwing.
			this.strVolumePathAndName = String.format("%s", sVolumePathAndName);
			this.strCachePathAndName = String.format("%s", sLocalPathAndName);
			if (this.strVolumePathAndName.equals("/"))
			{
				/*
				 * This is the shared directory root folder
				 */
				this.strDisplayName = String.format("%s", sVolumePathAndName);
			}
			else
			{
				/*
				 * Extract last path component
				 */
				this.strDisplayName = WDUtils.WDUTIL_LastPathComponent(sVolumePathAndName);
			}
			// The display name comes from the unnormalized volume argument, before the slash
			// cleanup below.
			this.strRemotePathAndName = String.format("%s", sRemotePathAndName);
			
			/*
			 * Strip trailing slashes and make sure paths start with a slash
			 */
			if (this.strRemotePathAndName.endsWith("/") && this.strRemotePathAndName.length() > 1)
			{
				this.strRemotePathAndName = this.strRemotePathAndName.substring(0, this.strRemotePathAndName.length()-1);
			}
			
			if (this.strVolumePathAndName.endsWith("/") && this.strVolumePathAndName.length() > 1)
			{
				this.strVolumePathAndName = this.strVolumePathAndName.substring(0, this.strVolumePathAndName.length()-1);
			}
			
			// Single-character paths get no leading slash, so "a" stays "a", while "docs" becomes
			// "/docs".
			if (!this.strRemotePathAndName.startsWith("/") && this.strRemotePathAndName.length() > 1)
			{
				this.strRemotePathAndName = String.format("/%s", this.strRemotePathAndName);
			}
			
			if (!this.strVolumePathAndName.startsWith("/") && this.strVolumePathAndName.length() > 1)
			{
				this.strVolumePathAndName = String.format("/%s", this.strVolumePathAndName);
			}
			
			// An empty volume path means the root.
			if (this.strVolumePathAndName.length() == 0)
			{
				this.strVolumePathAndName = "/";
			}
			
			// The root folder shows an empty display name.
			if (this.strDisplayName.equals("/"))
			{
				this.strDisplayName = "";
			}
		}
		while (false);
	}

	/**
	 * Returns whole seconds. The absolute value keeps a cache date in the future from giving a
	 * negative age. For example, 90,500 ms gives 90. A null cache date is reset to now and yields
	 * 0.
	 */
	public long GetTimeInCache()
	{
		/*
		 * Return how long has the file or folder been cached
		 */
		long iCacheTime = 0;
		try 
		{
			// WDDate is assignable to dtCacheDate, so it is a GregorianCalendar subtype and starts
			// at the current time.
			WDDate dtNow = new WDDate();
			if (this.dtCacheDate == null)
			{
				this.dtCacheDate = dtNow;
			}
			iCacheTime = Math.abs(dtNow.getTimeInMillis() - this.dtCacheDate.getTimeInMillis()) / 1000;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();		
		}

		return iCacheTime;
	}
	
	/**
	 * Regular files first try the drawable "<extension>_256_32", then a fixed set of shared icons,
	 * then "file_256_32". Any other type gets "folder_256". For example, "report.doc" with no
	 * "doc_256_32" gets "docx_win_256_32". A missing "NSFileType" throws to the caller, because
	 * nothing here catches it.
	 */
	public int GetIconResource(Context context)
	{
        int id = 0;
		String strFileType = (String)this.dictAttributes.get("NSFileType");
		if(strFileType.equals("NSFileTypeRegular"))
		{
			String strExtension = WDUtils.WDUTIL_PathExtension(this.strVolumePathAndName);
			id = WDUtils.WDUTIL_GetImageResourceIdByName(String.format("%s_256_32", strExtension), context);
			if(id == 0)
			{
				/*
				 * We could not find an exact match, resort to generic icons
				 */
				if(strExtension.equalsIgnoreCase("jpg"))
				{
                    id = WDUtils.WDUTIL_GetImageResourceIdByName("jpeg_256_32", context);
				}
				else if(strExtension.equalsIgnoreCase("txt") || strExtension.equalsIgnoreCase("rtf"))
				{
                    id = WDUtils.WDUTIL_GetImageResourceIdByName("text_256_32", context);
				}
				else if(strExtension.equalsIgnoreCase("doc") || strExtension.equalsIgnoreCase("docx"))
				{
					id = WDUtils.WDUTIL_GetImageResourceIdByName("docx_win_256_32", context);
				}
				else if(strExtension.equalsIgnoreCase("ppt") || strExtension.equalsIgnoreCase("pptx"))
				{
                    id = WDUtils.WDUTIL_GetImageResourceIdByName("pptx_win_256_32", context);
				}
				else if(strExtension.equalsIgnoreCase("xls") || strExtension.equalsIgnoreCase("xlsx"))
				{
                    id = WDUtils.WDUTIL_GetImageResourceIdByName("xlsx_win_256_32", context);
				}
				else if(strExtension.equalsIgnoreCase("htm") || strExtension.equalsIgnoreCase("html"))
				{
					id = WDUtils.WDUTIL_GetImageResourceIdByName("html_256_32", context);
				}
				if(id == 0)
				{
					/*
					 * Fall back to the generic file icon
					 */
                    id = WDUtils.WDUTIL_GetImageResourceIdByName("file_256_32", context);					
				}
			}
		}
		else
		{
			/*
			 * It's a folder, use the folder picture
			 */
            id = WDUtils.WDUTIL_GetImageResourceIdByName("folder_256", context);
		}

		return id;
	}

    /**
     * The write order here must match the read order in the Parcel constructor. The cache date is
     * stored as epoch milliseconds, so it is rebuilt in the device's default time zone.
     */
    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(strDisplayName);
		dest.writeString(strVolumePathAndName);
		dest.writeString(strCachePathAndName);
		dest.writeString(strRemotePathAndName);
		dest.writeLong(dtCacheDate.getTimeInMillis());
		dest.writeMap(dictAttributes);
		if (fileType != null)
		{
		dest.writeString(fileType);
		}
		else
		{
			dest.writeString("");
		}
		dest.writeLong(fileSize);
	}

	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no special content flags are needed.
		return 0;
	}

	public WDFileSystemObject(Parcel p_in)
	{
		strDisplayName = p_in.readString();
		strVolumePathAndName = p_in.readString();
		strCachePathAndName =  p_in.readString();
		strRemotePathAndName =  p_in.readString();
		dtCacheDate = new GregorianCalendar();
		dtCacheDate.setTimeInMillis( p_in.readLong() );
		// The class loader lets readHashMap rebuild attribute values of app-defined types.
		dictAttributes = p_in.readHashMap(WDFileSystemObject.class.getClassLoader());
		fileType = p_in.readString();
		fileSize = p_in.readLong();
	}

	
    /**
     * Android's Parcelable mechanism looks up this static field to rebuild objects from a Parcel.
     */
    public static final Parcelable.Creator<WDFileSystemObject> CREATOR =
	        new Parcelable.Creator<WDFileSystemObject>()
	        {
	            @Override
	            public WDFileSystemObject createFromParcel(Parcel in)
	            {
	                return new WDFileSystemObject(in); 
	            }
	            @Override
	            public WDFileSystemObject[] newArray(int size) 
	            {
	                return new WDFileSystemObject[size];
	            }
	        };
}
