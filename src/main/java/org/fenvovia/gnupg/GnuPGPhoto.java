/*
 * Treats a photo as a name entry with empty real and email parts, its image kept in a JPEG file
 * named from the user's primary key ID, a hyphen and an index. getPhotoFile builds that path and
 * records the index and path; createIcon loads the file only if it exists, so getIcon and
 * getScaledIcon give null until then. clearIcons deletes every file in the directory whose name
 * starts with that key ID.
 */
package org.fenvovia.gnupg;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class GnuPGPhoto extends GnuPGName
{
	//
	// ATTRIBUTES
	//
	
	private Object _icon = null;
	private String _sPathPhoto;
	private int _index;
	
	//
	// CONSTANTS
	//
	
	public static final String S_EXT_JPEG = ".jpg";
	
	//
	// CONSTRUCTORS
	//
	
	public GnuPGPhoto (String sID)
	{
		super("", "", sID);
	}
	
	//
	// PUBLIC METHODS
	//
	
	public static void clearIcons (GnuPGUser user, String sDirPhoto)
	{
		File[] aoFiles = new File(sDirPhoto).listFiles();
		// listFiles gives null when the path is not a readable directory, and then nothing is
		// deleted.
		if (aoFiles == null)
		{
			return;
		}
		String sKey = user.getPrimaryKey().getID();
		for (int i = 0; i < aoFiles.length; i++)
		{
			if (aoFiles[i].getName().startsWith(sKey))
			{
				aoFiles[i].delete();
			}
		}
	}
	
	public void createIcon (GnuPGUser user, String sDirPhoto, int index)
	{
		File file = getPhotoFile(user, sDirPhoto, index);
		if (file.exists())
		{
			_icon = new ImageIcon(file.getPath());
		}
	}
	
	public ImageIcon getIcon ()
	{
		return (ImageIcon)_icon;
	}

	public File getPhotoFile (GnuPGUser user, String sDirPhoto, int index)
	{
		// For directory d, key ID K and index 2, the path is d, the separator, then K-2.jpg.
		StringBuilder builder = new StringBuilder(sDirPhoto);
		builder.append(File.separator);
		builder.append(user.getPrimaryKey().getID());
		builder.append("-");
		_index = index;
		builder.append(index);
		builder.append(S_EXT_JPEG);
		_sPathPhoto = builder.toString();
		return new File(_sPathPhoto);
	}
	
	public String getPhotoPath ()
	{
		return _sPathPhoto;
	}
	
	public ImageIcon getScaledIcon (int width, int height)
	{
		ImageIcon iconScaled = null;
		if (_icon != null)
		{
			ImageIcon icon = (ImageIcon)_icon;
			iconScaled = new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT));
		}
		return iconScaled;
	}

	/**
	 * Prints the index last recorded by getPhotoFile, or 0 before any call.
	 */
	public String toString ()
	{
		return String.valueOf(_index);
	}
}
