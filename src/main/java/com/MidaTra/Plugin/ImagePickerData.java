/*
 * Carries the settings of one image-pick request (callback names, target object, size limits,
 * compression, output path and MIME type) and moves them in and out of an Intent. toExtras writes
 * every field under a fixed key, and fromExtras reads them back through fromBundle and then
 * sanitizeFields. The MIME type travels as the intent's type rather than as an extra, and the
 * read-back path repairs any missing or invalid values.
 */
package com.MidaTra.Plugin;

import android.content.Intent;
import android.os.Bundle;

public class ImagePickerData
{
	protected static final String SHOW_PICKER = "MidaTra.ImagePicker.Select";
	// IO Variables
	public String callback;
	public String callbackCancel;
	public String callbackError;
	public String callbackVerbose; // used for verbose Android informational messages
	public String callbackWarning; // used for Android warning messages
	public String gameobj;
	// how to obtain the image
	public boolean bestFit 			= false;
	public boolean showCamera 		= false;
	public boolean removeReceived 	= false;
	public boolean useDefault 		= false;
	public boolean selectMultiple	= false;
	// OutPut Filename if created and sub dir if exists
	public String fileSubDir 	= "/";
	public String fileName	 	= null;
	public String type 			= "image/*";
	public String dialog		= "Open Image";
	public int maxH 			= 1024;
	public int maxW 			= 1024;
	public int compression 		= 90; // 0-100 scale
	public int mode = 0;

	/**
	 * Each boolean, int and string field goes under its own key, and the key names must match
	 * those read in fromBundle. A null string field is stored as a null extra and reads back as
	 * null.
	 */
	protected void toExtras(Intent intent)
	{
		// saving extras from pick request
		intent.putExtra("MidaTra.ImagePicker.BestFit",        bestFit);
		intent.putExtra("MidaTra.ImagePicker.Camera",		showCamera);
		intent.putExtra("MidaTra.ImagePicker.RemoveReceived", removeReceived);
		intent.putExtra("MidaTra.ImagePicker.UseDefault",     useDefault);
		intent.putExtra("MidaTra.ImagePicker.MultipleSelect", selectMultiple);
		intent.putExtra("MidaTra.ImagePicker.Callback",       callback);
		intent.putExtra("MidaTra.ImagePicker.Cancel",         callbackCancel);
		intent.putExtra("MidaTra.ImagePicker.Verbose",        callbackVerbose);
		intent.putExtra("MidaTra.ImagePicker.Warning",        callbackWarning);
		intent.putExtra("MidaTra.ImagePicker.Error",	        callbackError);
		intent.putExtra("MidaTra.ImagePicker.Obj",            gameobj);
		intent.putExtra("MidaTra.ImagePicker.MaxW",           maxW);
		intent.putExtra("MidaTra.ImagePicker.MaxH",           maxH);
        intent.putExtra("MidaTra.ImagePicker.FileSub",        fileSubDir);
        intent.putExtra("MidaTra.ImagePicker.FileName",       fileName);
        intent.putExtra("MidaTra.ImagePicker.COMPRESS",       compression);
        intent.putExtra("MidaTra.ImagePicker.DIALOG",         dialog);
        intent.putExtra("MidaTra.ImagePicker.Mode",           mode);
        intent.setType(type); //data type for intent launched activity
	}

	/**
	 * The order matters. Type comes from the intent first because fromBundle never touches it. The
	 * bundle then overwrites the other fields, and sanitizeFields runs last so it can fix whatever
	 * the bundle left null or out of range.
	 */
	protected void fromExtras(Intent intent)
	{
		// toExtras stored the MIME type with setType, so it is read back with getType rather than
		// from the extras.
		type = intent.getType();
		fromBundle(intent.getExtras());
		sanitizeFields();
		// Write the sanitized type back to the intent
		intent.setType(type);
	}

	/**
	 * A missing key gives the listed default for booleans and ints but null for strings, so a
	 * string field such as dialog or fileSubDir can come back null here until sanitizeFields runs.
	 */
	protected void fromBundle(Bundle info)
	{
		// Get saved extras
		bestFit			 	= info.getBoolean("MidaTra.ImagePicker.BestFit",        false);
		showCamera			= info.getBoolean("MidaTra.ImagePicker.Camera",         false);
		removeReceived		= info.getBoolean("MidaTra.ImagePicker.RemoveReceived", false);
		useDefault			= info.getBoolean("MidaTra.ImagePicker.UseDefault",     false);
		selectMultiple		= info.getBoolean("MidaTra.ImagePicker.MultipleSelect", false);
		maxH 				= info.getInt("MidaTra.ImagePicker.MaxH",               1024);
		maxW 				= info.getInt("MidaTra.ImagePicker.MaxW",               1024);
		compression			= info.getInt("MidaTra.ImagePicker.COMPRESS",           90);
		mode 				= info.getInt("MidaTra.ImagePicker.Mode",               0);
		callback			= info.getString("MidaTra.ImagePicker.Callback");
		callbackCancel		= info.getString("MidaTra.ImagePicker.Cancel");
		callbackVerbose		= info.getString("MidaTra.ImagePicker.Verbose");
		callbackWarning		= info.getString("MidaTra.ImagePicker.Warning");
		callbackError		= info.getString("MidaTra.ImagePicker.Error");
		gameobj				= info.getString("MidaTra.ImagePicker.Obj");
        fileName			= info.getString("MidaTra.ImagePicker.FileName");
		fileSubDir			= info.getString("MidaTra.ImagePicker.FileSub");
		dialog				= info.getString("MidaTra.ImagePicker.DIALOG");
	}

	// Replace missing or invalid values with defaults and normalize the sub dir
	final void sanitizeFields()
	{
		// Zero or negative limits become 1024. Positive values are kept as they are.
		if(maxH <= 0) maxH	= 1024;
		if(maxW <= 0) maxW	= 1024;
		if(dialog == null) dialog = "Open Image";
		if(type == null) type	= "image/*";
		// An empty file name is turned into null, so an empty name and a missing one mean the same
		// thing.
		if(fileName != null && fileName.length() == 0) fileName	= null;
		// Backslashes become slashes and the path is wrapped in single slashes. For example,
		// "img\out" becomes "img/out", then "/img/out", then "/img/out/". A null or empty value
		// becomes "/".
		if(fileSubDir != null && fileSubDir.length() > 0)
		{
			fileSubDir			= fileSubDir.replace('\\', '/');
			if(!fileSubDir.startsWith("/")) fileSubDir = "/" + fileSubDir;
			if(!fileSubDir.endsWith("/"))   fileSubDir = fileSubDir + "/";
		}else fileSubDir		= "/";
	}
}
