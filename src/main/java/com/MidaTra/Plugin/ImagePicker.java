package com.MidaTra.Plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Image Picker activity for android and Unity
 * Also includes direct camera support to attach files to the chooser.
 * 
 * Activity: Handles file receivers and sends chooser intent
 * 
 * To adjust the scaling
 * @see com.MidaTra.Plugin.ImagePickerData.maxH
 * @see com.MidaTra.Plugin.ImagePickerData.maxW
 * To adjust the output format and compression
 * @see com.MidaTra.Plugin.ImagePickerData.compression
 * To return the image file
 * @see com.MidaTra.Plugin.ImagePickerData.callback
 * To return an error
 * @see com.MidaTra.Plugin.ImagePickerData.callbackError
 * To debug if no image is returned
 * @see com.MidaTra.Plugin.ImagePickerData.callbackVerbose 
 * 
 * Note: reflection functions can call all functions directly 
 * without setting up an intent, using static functions. 
 * 
 */
public class ImagePicker extends Activity {

	private final static String[] mediaColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME };
	private final static String[] dataColumn = { MediaStore.Images.Media.DATA };

	
	/** Log level of the plugin: 1 errors, 2 warnings, 3 every processing step */
	public static int debug = 0;
	
	// a list of files received through share/send intents
	private static ArrayList<Uri> receivedFiles = null;

	// a list of texts received through share/send intents
	private static ArrayList<String[]> receivedTexts = null;

	
	/** this activities picker parameters */
	private final ImagePickerData pickerData = new ImagePickerData();
	private int resultState = 0;
	private boolean progressBarShown = false;
	
	
	/** Default no dialog Image picker launcher */
	public static void selectImage(ImagePickerData picker) {
		selectFile(UnityPlayer.currentActivity, picker);
	}

	/** Default no dialog Image picker launcher */
	public static void selectFile(ImagePickerData picker) {
		selectFile(UnityPlayer.currentActivity, picker);
	}

	/** Default no dialog Image picker launcher, from a specified activity */
	public static void selectImage(Activity context, ImagePickerData picker) {
		selectFile(context, picker);
	}

	/** Default no dialog Image picker launcher, from a specified activity */
	public static void selectFile(Activity context, ImagePickerData picker) {
		Intent intent = new Intent(context, ImagePicker.class);
		intent.setAction(ImagePickerData.SHOW_PICKER);
		picker.toExtras(intent);
		
		try {
			context.startActivity(intent);
		} catch (Exception exc) {
			logError("Picker could not be launched: ", exc.getMessage());
		}
	}

	
	/** Default no dialog Image picker share */
	public static void shareFile(String filepath, String title) {
		Intent intent = new Intent();

		if (attachFile(filepath, intent)) {
			intent.setAction(Intent.ACTION_SEND);
			
			try {
			UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
			} catch (Exception exc) {
				logError("Share dialog could not be launched: ", exc.getMessage());
			}
		}
	}

	
	/** Default no dialog Image picker share */
	public static void shareFileWithApp(String filepath, String app) {
		Intent intent = new Intent();

		if (attachFile(filepath, intent)) {
			intent.setPackage(app);
			intent.setAction(Intent.ACTION_SEND);
			
			try { 
			UnityPlayer.currentActivity.startActivity(intent);
			} catch (Exception exc) {
				logError("Could not share with ", app, " ", exc.getMessage());
			}
		}
	}

	
	/**
	 * Only existing files are attached. The file Uri is sent as EXTRA_STREAM with read permission.
	 */
	private static boolean attachFile(String filepath, Intent intent) {
		File file = new File(filepath);
		
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);				
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			setMimeType(filepath, intent);
			
			return true;
		} 
		
		logWarning("Could not find: " + filepath);
		
		return false;
	}

	
	/** Default no dialog Image picker share text */
	public static void shareText(String text, String subject, String title) {
		Intent intent = new Intent();
		
		if (attachText(text, subject, intent)) {
			intent.setAction(Intent.ACTION_SEND);

			try {
			UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
			} catch (Exception exc) {
				logError("Share dialog could not be launched: ", exc.getMessage());
			}
		}
	}

	
	/** Default no dialog Image picker share text to an app */
	public static void shareTextWithApp(String text, String subject, String app) {
		Intent intent = new Intent();

		if (attachText(text, subject, intent)) {
			intent.setPackage(app);
			intent.setAction(Intent.ACTION_SEND);

			try {
			UnityPlayer.currentActivity.startActivity(intent);
			} catch (Exception exc) {
				logError("Could not share with ", app, " ", exc.getMessage());
			}
		}
	}
	
	private static boolean attachText(String text, String subject, Intent intent) {
		// Empty or null text aborts the share, while a subject is optional.
		if (isNotEmpty(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);

			if (isNotEmpty(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			intent.setType("text/plain");
			
			return true;
		} 
		
		logInfo("Abort: Sending an empty string is not allowed");
		
		return false;
	}

	
	private static void setMimeType(String filepath, Intent intent) {
		// The MIME type is looked up from the text after the last dot. A path without a dot is
		// looked up whole.
		intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(filepath.substring(filepath.lastIndexOf(".") + 1)));
	}

	
	/** Retrieve the possible intent sharing actions for an image file */
	public static String[] getShareApps() {
		return getShareApps("image/*");
	}

	
	/** Retrieve the possible intent sharing actions for a given filetype */
	public static String[] getShareApps(String fileType) {
		Intent intent = new Intent();
		intent.setType(fileType);
		intent.setAction(Intent.ACTION_SEND);

		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		// Every activity able to receive a SEND of this type is listed by package name, so a
		// package appears once per matching activity.
		ArrayList<ResolveInfo> resInfos = new ArrayList<ResolveInfo>(pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES));
		ArrayList<String> shareApps = new ArrayList<String>();

		for (ResolveInfo resInfo : resInfos) {
			String packName = resInfo.activityInfo.packageName;

			if (packName != null) {
				shareApps.add(packName);
			}
		}

		return shareApps.toArray(new String[shareApps.size()]);
	}
	
	/** Number of received images, initially all images are received on app startup */
	public static int getReceivedCount() {
		if (receivedFiles != null) {
			logInfo("received file count: ", receivedFiles.size());
			return receivedFiles.size();
		}
		
		return 0;
	}


	/** Number of received texts, initially all texts are received on app startup */
	public static int getReceivedTextCount() {
		if (receivedTexts != null) {
			logInfo("received text count: ", receivedTexts.size());
			return receivedTexts.size();
		}
		
		return 0;
	}


	/** Remove the processed shares from the list if they were not deleted yet*/
	public static void removeReceivedEntry(int index, int count) {
		if (receivedFiles != null) {
			if (index >= 0 && index < receivedFiles.size()) {
				// Every removal takes the same index because later entries shift into it. Once the
				// index runs past the end, remove throws.
				while(count > 0) {
					receivedFiles.remove(index);

					count--;
				}
			}
		}
	}

	
	/** Remove the processed shares from the list if they were not deleted yet*/
	public static void removeReceivedTextEntry(int index, int count) {
		if (receivedTexts != null) {
			if (index >= 0 && index < receivedTexts.size()) {
				while(count > 0) {
					receivedTexts.remove(index);
	
					count--;
				}
			}
		}
	}

	
	/** Retrieve the received share path */
	public static String getReceivedPath(int index) {
		if (receivedFiles == null) {
			logWarning("No received files");
		} else if (index >= 0 && index < receivedFiles.size()) { 
			try {
				return resolvePath(receivedFiles.get(index), dataColumn);
			} catch (Exception e) {
				logError("invalid received file entry at: ", index, " of ", receivedFiles.size());
				if (debug > 0) {	
					e.printStackTrace();
				}
			}
		} else {
			logWarning("Received file index out of bounds");
		}
		
		return null;
	}


	/** Retrieve the received share text and subject */
	public static String[] getReceivedText(int index) {
		if (receivedTexts == null) {
			logWarning("No received texts");
		} else if (index >= 0 && index < receivedTexts.size()) { 
			return receivedTexts.get(index);
		} else {
			logWarning("Received text index out of bounds");
		}
		
		return null;
	}


	/** Cache the received share File and return "index|path" to Unity */
	public static void receiveFile(ImagePickerData picker, int index) {
		picker.sanitizeFields();
		receiveFile(picker, picker.fileName, index);
	}
	
	
	/** Cache the received share File and return "index|path" to Unity */
	public static void receiveFile(ImagePickerData picker, String basename, int index) {		
		picker.sanitizeFields();
		Uri data = null;
        
        try {
		    if (index >= 0 && index < receivedFiles.size()) {
			    // cache image and get path
			    data = receivedFiles.get(index);
	
			    if (data == null) {
				    reportWarning(picker, "index: ", index, " for receivedFiles did not contain a valid filepath");
				    return;
			    } 

				// Index 0 keeps the plain basename, and later entries get a one-based suffix. For
				// example, index 2 with "photo" caches as "photo3".
				if (basename != null && index > 0) {
					// apply an incrementing file number with the original basename 
					picker.fileName = basename + (index+1);
				}

                logVerbose(picker, "Processing #", index, " at ", data.getPath());
                String filepath = cacheImage(picker, data);

				// display it in unity
			    sendCallback(picker, picker.callback, index + "|" + (filepath == null ? "" : filepath));
			    
			    // Removing shifts every later entry down by one, so callers looping by index must
			    // not advance after a removal.
			    if (picker.removeReceived) {
			    	// remove the received file from the list
			    	receivedFiles.remove(index);
			    }

			    // The basename is restored so the next call does not stack suffixes onto the
			    // previous entry's name.
			    picker.fileName = basename;
		    } else {
			    reportWarning(picker, "index: ", index, " for receivedFiles was invalid");
		    }
        } catch (Exception e) {
            if (data != null) {
                reportWarning(picker, "Could not process: ", data.getPath());
            } else {
                reportWarning(picker, "Could not process empty Uri");
            }
            if (debug > 0) {	
                e.printStackTrace();
            }
        }
	}


    /** Cache all received share Files and return each entry to Unity */
    public static void receiveAllFiles(ImagePickerData picker) {
        	picker.sanitizeFields();
		logVerbose(picker, "Received images processing: ", getReceivedCount());

        	picker.sanitizeFields();
		// Removal is suspended during the loop so that the indices stay stable. If the caller
		// asked for removal, the whole list is dropped once at the end.
		boolean removeReceived = picker.removeReceived;
		picker.removeReceived = false;	

        	String basename = picker.fileName;

        	// Parse to bitmaps and return all filenames that were processed
        	for (int index = 0; receivedFiles != null && index < receivedFiles.size(); index++) {
	            receiveFile(picker, basename, index);
        	}

		picker.fileName = basename;
		picker.removeReceived = removeReceived;

        	if (removeReceived && receivedFiles != null) {
		    receivedFiles.clear();
		    receivedFiles = null;
        	}

		logVerbose(picker, "done processing received");
    }


	/** Generate a preview for the input video and try to open it */
	public static void getVideoPreview(ImagePickerData picker, String filepath) {		
        	logVerbose(picker, "Creating preview for " + filepath);
        	Uri data = toUri(picker, filepath);
		if (data != null) {
            	String vidpath = resolvePath(data, dataColumn);
			
			if (!isNotEmpty(vidpath)) {
				reportError(picker, "Could not process path ", filepath);
			} else {
		        	Bitmap preview = ThumbnailUtils.createVideoThumbnail(vidpath, MediaStore.Video.Thumbnails.MINI_KIND);
	
		        	if (preview == null) {
		        	    reportError(picker, "Could not create a preview for ", filepath);
		        	} else {
		            	String previewpath = saveBitmap(picker, resolveFileName(picker, data), preview);
		            
		            	if (isNotEmpty(previewpath)) {
					sendCallback(picker, picker.callback, previewpath);
		            	} 
		        	}
         	}
        }
    }


	/** Try to open the input file path/uri */
	public static void openFile(ImagePickerData picker, String filepath) {
        	Uri data = toUri(picker, filepath);

		if (data != null) {
			picker.sanitizeFields();	
        	
            		try {    
                		String cachedPath = cacheImage(picker, data);    
     
		    		// display it in unity
		    		sendCallback(picker, picker.callback, cachedPath == null ? "" : cachedPath);
            		} catch (Exception e) {
                		reportError(picker, "Error processing file: ", filepath);

                		if (debug > 0) {	
                    			e.printStackTrace();
                		}
            		}
		}
	}


	/** Retrieves the image file path as a Uri from a directory */
	private static Uri toUri(ImagePickerData picker, String filepath) {
		Uri uri = null;

    		if (isNotEmpty(filepath)) {
			// sometimes Uris are returned, sometimes filepaths and sometimes a mixture...
			if (filepath.startsWith("content:")) {
                		uri = Uri.parse(filepath); 
			} else {
                		File file = new File(filepath);

                		if (file.exists()) {
                    			uri = Uri.fromFile(file);
                		} else {
                    			reportWarning(picker, "File does not exist: ", filepath);
                		}
            		}
    		} else {
     			reportError(picker, "requested path string is null");
		}

		return uri;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// see if we have a progress-bar
		progressBarShown = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS) || requestWindowFeature(Window.FEATURE_PROGRESS);
		
		Intent intent = getIntent();
		
		pickerData.fromExtras(intent);

	    int mode = 0;
		
		// A mode of zero means no override. Image types default to 1, or 2 when bestFit is set,
		// and every other type uses 3. The mode later becomes the request code that
		// onActivityResult switches on.
		if (pickerData.mode != 0) {
			mode = pickerData.mode;
		} else {
			// set default mode
			if (pickerData.type.startsWith("image")) {
				mode = pickerData.bestFit ? 2 : 1;
			} else {
				mode = 3;
			}
		}
		
		if (mode != 0) {	
			logVerbose(pickerData, "Mode override: ", mode);
		}
		
		resultState = mode;

		String action = intent.getAction();

		// this is a launch from outside
		if (savedInstanceState != null) {
			logVerbose(pickerData, "Resuming ImagePicker ", pickerData.fileName);
		} else if (Intent.ACTION_SEND.equals(action)) {	
			logInfo("receiving single");
			Uri singleUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

			if (singleUri != null) {
				logInfo("receiving file");
				
				// initialize and add the file to the list
				if (receivedFiles == null) {
					receivedFiles = new ArrayList<Uri>();
				}
				
				receivedFiles.add(singleUri);
			} else {
				logInfo("receiving text");

				CharSequence subject = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
				CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
				
				if (subject != null) {
					subject = subject.toString();
				}
				
				if (text != null) {
					text = text.toString();
				}
				
				if (text != null || subject != null) { 
					if (receivedTexts == null) {
						receivedTexts = new ArrayList<String[]>();
					}
					
					receivedTexts.add(new String[]{(String)text, (String)subject });
				}		
			}

			// all entries are now received and the game can be launched
			launchMainActivity();

		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			logInfo("receiving multiple");
			ArrayList<Uri> multiUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

			if (multiUri != null) {
				logInfo("receiving files");
				
				// The first multi-share adopts the intent's own list object, and later shares are
				// appended to it.
				if (receivedFiles == null) {
					receivedFiles = multiUri;
				} else {
					receivedFiles.addAll(multiUri);
				}
			} else {
				ArrayList<CharSequence> subjects = intent.getCharSequenceArrayListExtra(Intent.EXTRA_SUBJECT);
				ArrayList<CharSequence> texts = intent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT);
				
				logInfo("receiving texts");
				
				// initialize the list on first access
				if (receivedTexts == null) {
					receivedTexts = new ArrayList<String[]>();
				}
				
				// for now, assume the lists are ordered equally; texts may come without subjects
				if (texts != null && (subjects == null || subjects.size() == texts.size())) {
					for (int i = 0; i < texts.size(); i++) {
						receivedTexts.add(new String[]{ texts.get(i).toString(), subjects == null ? null : subjects.get(i).toString() });
					}
				}
			}

			// all entries are now received
			launchMainActivity();
		} else if (ImagePickerData.SHOW_PICKER.equals(action)) {
			// generate picker
			if (pickerData.useDefault) {
				if (pickerData.showCamera) {
					// launch camera directly
					if (launchCamera(mode, intent)) {
						// finish when the camera could not be launched
						finish();
					}
				} else {
					// default pick the image
					boolean useDocuments = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
					Intent picker = createPickerIntent(useDocuments);

					try {
						startActivityForResult(picker, mode);
					} catch (Exception ex) {
						reportError(pickerData, "Failed to open picker dialog ", ex.getMessage());	
					}
				}
			} else {
                			// use the legacy content picker inside the chooser
                			Intent picker = createPickerIntent(false);
            
                			Intent intentChooser = Intent.createChooser(picker, pickerData.dialog);
                
                			// using add the camera apps onto the selection tool
                			if (pickerData.showCamera) {
                				Intent[] potentialCameras;

                				if (pickerData.type.startsWith("video")) {
						    	// setup the camera capture intent
						    	Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						    	// set the video quality to high		
						    	captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                    					// collect all potential apps that can execute the capture
                    					potentialCameras = queryCameraIntents(captureIntent, null);
                				} else {
                				    	// set up the capture file location before launching the camera,
							// generating a timestamped name if no file name was given
							String filename = generateFileName(pickerData);
							Uri captureUri = getFileUri(pickerData, filename);

						    	logVerbose(pickerData, "Camera output : ", captureUri.toString());
						    	// keep the output on the launching intent as a fallback for the result
						    	intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
						    	intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    					// collect all potential apps that can execute the capture
                    					potentialCameras = queryCameraIntents(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), captureUri);
                				}

                				// add compatible apps to the selection tool
                				intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, potentialCameras);
                			}

                			try {
                				startActivityForResult(intentChooser, mode);
        	        		} catch (Exception ex) {
	                			reportError(pickerData, "Failed to open picker dialog ", ex.getMessage());	
        	        		}
			}
	    	} else {
            		logInfo("No response to: ", action);
            	}
	}


	/** Create the picker intent, using the document provider if requested */
	private Intent createPickerIntent(boolean useDocuments) {
		Intent intent;

		if (useDocuments) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// grant read access to the returned Uri
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// copy the picker parameters into the intent
		pickerData.toExtras(intent);

        	if (pickerData.selectMultiple) {
            		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        	}

		return intent;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// if the user cancelled, we received no result
		if (resultState < 1000) {
			sendCallback(pickerData, pickerData.callback, "");
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		logVerbose(pickerData, "onResult: ", Integer.toString(resultCode));

		if (resultCode == RESULT_CANCELED) {
			// user cancelled, forward unity callback
			if (pickerData.callbackCancel != null) {
				// The state reported to Unity is the mode plus 4000, for example 4001 for a
				// cancelled image pick. This also stops onDestroy from sending its empty callback.
				resultState = resultState + 4000;
				sendCallback(pickerData, pickerData.callbackCancel, Integer.toString(resultState));
			}
		} else if (resultCode != RESULT_OK) {
			// do nothing, not a valid picking process
		} else {
			try {
				// display an indeterminate progressbar (if present) 
				if (progressBarShown) {
					logInfo("displaying indeterminate progresbar");
					setProgressBarIndeterminate(true);
					setProgressBarIndeterminateVisibility(true);
					setProgressBarVisibility(true);
				}

				// fall back to the launching intent when no result intent was delivered
				if (intent == null) {
					intent = getIntent();
					
					logVerbose(pickerData, "Received a null Intent");
					
					if (intent == null) {
						reportError(pickerData, "no information from camera, failsafe failed");
					} else {
						reportWarning(pickerData, "no information from camera, using failsafe");
					}
				}

				Uri data;

				// EXTRA_OUTPUT is checked before getData because camera captures write to the file
				// Uri chosen before launch rather than returning data.
				if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
					// camera capture
					data = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					logVerbose(pickerData, "Extra result: ", data);
				} else {
					// picked data
					data = intent.getData();
					
					// With multiple selection the Uris arrive only in ClipData. Each one is
					// delivered as its own callback, and the method finishes here without the
					// single-result path.
					if (data == null) {
				    		// no direct data, deliver every ClipData entry instead
				    		Bundle bundle = intent.getExtras();
				    
				    		if (debug > 2 && bundle != null) {
				        		logInfo("Extra data:");
				        		for (String key : bundle.keySet()) {
				            		logInfo(key, " ", bundle.get(key));
				        		}
				    		}

                					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    				ClipData clip = intent.getClipData();

				    				if (clip != null) {
                                    		for (int i = 0; i < clip.getItemCount(); i++) {
                                        		ClipData.Item item = clip.getItemAt(i);

                                        		if (item != null) {
                                        			deliverResult(requestCode, item.getUri());
                                        		}
                                    		}
                                		}
                					} else {
                    						reportWarning(pickerData, "ImagePicker received no data");
				    				}

				    				finish();
				    				return;
					}

					logVerbose(pickerData, "Data result: ", data);
				}
				
				// inform the caller and send a result
				deliverResult(requestCode, data);
			} catch (Exception e) {
	            		reportWarning(pickerData, "ImagePicker received invalid data");
		    		reportError(pickerData, e.getMessage());
		    	}
			
			// hide the progress bar (if present)
			if (progressBarShown) {
				setProgressBarIndeterminateVisibility(false);
				setProgressBarVisibility(false);
			}
		}
		
		finish();
	}


	/** Return the Uri */
	private void deliverResult(int requestCode, Uri data) throws Exception {
    	String result = null;

        if (data != null) {
            // The request code carries the mode. Modes 1 and 2 (image, with or without best fit)
            // decode and cache the image, while any other mode just returns the resolved path.
            switch (requestCode) {
                case 1:
                case 2: {
		    			result = cacheImage(pickerData, data);
		    			break;
                }
                default: 
                    result = resolvePath(data, dataColumn);
                    break;
            }
        } else {
		    reportWarning(pickerData, "ImagePicker received invalid input");
	    }

	    // Delivery marks the activity as answered even when the result is null, so onDestroy will
	    // not send a second, empty callback.
	    resultState = resultState + 1000;
	    sendCallback(pickerData, pickerData.callback, result);
	}


	/** Relaunch the main activity when ready */
	private void launchMainActivity() throws ActivityNotFoundException {
		try {
			String packageName = getPackageName();
			logInfo("Launching ", packageName);
			Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);		
			logInfo("launchMain flags ", launch.getFlags());
			
			// reuse the running activity if it is on top
			launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	startActivity(launch);
		} catch (Exception e) {
			logError("Failed to lauch activity.");
		}
		finish();
    }


	/** Launch the camera directly to capture an image, returns true if the camera could not be launched */
	private boolean launchCamera(int mode, Intent pickerIntent) {
        	// Returns true when nothing was launched, either because there is no camera or because
        	// the start threw. The caller then finishes the activity.
        	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            	logVerbose(pickerData, "Camera available");

	    		Intent cameraIntent;
				
	    		if (pickerData.type.startsWith("video")) {
				    // setup the camera capture intent
				    cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				    // set the video quality to high
				    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);	
            	} else {
					cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				    // set up the capture file location before launching the camera,
				    // generating a timestamped name if no file name was given
					String filename = generateFileName(pickerData);
				    Uri fileUri = getFileUri(pickerData, filename);

				    logVerbose(pickerData, "Camera output:", fileUri.toString());
				
				    // setup the file name to pass back the result in the intent
				    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
				    // keep the output on the launching intent as a fallback for the result
				    pickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				}

		    	// launch camera app
		    	try {
            	    startActivityForResult(cameraIntent, mode);

		    		return false;
		    	} catch (Exception e) {
			    	reportError(pickerData, "Default camera could not be launched: ", e.getMessage());
		    	}
		    } else {
			    reportError(pickerData, "This device has no camera!");
		    }
		    
		    return true;
	}


	/** Queries the camera apps and wraps each found camera activity into its own explicit intent */
	private Intent[] queryCameraIntents(Intent intent, Uri data)
    {
    	PackageManager packageManager = getPackageManager();

        ArrayList<ResolveInfo> activities = new ArrayList<ResolveInfo>(packageManager.queryIntentActivities(intent, 0));
		ArrayList<Intent> cameras = new ArrayList<Intent>(activities.size());

		for (ResolveInfo res : activities)
		{
			String cameraPackage = res.activityInfo.packageName;
			
			// create unique intents
			final Intent cameraIntent = new Intent(intent);
			cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			cameraIntent.setPackage(cameraPackage);

			// set up the capture file location for image captures
			if (data != null) {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, data);
				cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}

			cameras.add(cameraIntent);
		}

		return cameras.toArray(new Intent[0]);
    }


	private static String generateFileName(ImagePickerData picker) {
		String filename = "";
		
		if (isNotEmpty(picker.fileName)) {
			if (picker.type.startsWith("video")) {
				if (!picker.fileName.endsWith(".mp4")) {
					filename = picker.fileName + ".mp4";
				} else {
					filename = picker.fileName;
				}
			} else {
				// A negative compression still maps to quality 90 here, so camera captures with a
				// given name always get a JPEG extension.
				int quality = picker.compression >= 0 ? picker.compression : 90;
				filename = ensureExtension(quality, picker.fileName);
			}
		} else {
            String fileTag = "IMG-";
            
            // Without a file name, a timestamp is used down to milliseconds, for example
            // "IMG-050312-041530-123.jpg". The hh field is a 12-hour clock.
            String fileID = new SimpleDateFormat("ddMMyy-hhmmss-SSS").format(new Date());
            filename = fileTag + fileID + (picker.type.startsWith("video") ? ".mp4" : ".jpg");
        }
		
	    return filename;
	}


	private static Uri getFileUri(ImagePickerData picker, String filename) {
	    return Uri.fromFile(new File(getPicturesDir(picker.fileSubDir), filename));
	}


	private static File getPrivateDir(String subdir) {
		return ensureDir(UnityPlayer.currentActivity.getDir("", Context.MODE_PRIVATE), subdir);
	}

	
	private static File getPicturesDir(String subdir) {
		return ensureDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subdir);
	}


	/**
	 * Appends the subdirectory only when one is given, and creates the whole chain. A failure to
	 * create the directories is not reported.
	 */
	private static File ensureDir(File dir, String subdir) {
		if (isNotEmpty(subdir)) {
			dir = new File(dir, subdir);
		}

		dir.mkdirs();

		return dir;
	}

	
	/** Returns the external pictures directory, in which all camera captures should be saved.
	 * @return public pictures directory */
	public static String getExternalDir() {
		if (debug > 2) {
			logInfo("Storage State: ", Environment.getExternalStorageState());
		}

		return getPicturesDir(null).getPath();
	}


	/** Returns the private pictures directory, in which all cached pictures are stored
	 * @return private pictures directory */
	public static String getFileDir() {
		return getPrivateDir("").getPath();
	}


	/** inputs the fileName parameter, outputs the mediaColumns or the current filename as the original filename
	 * link the cached file to the received file for easier human readable file entries replacements */
	private static String resolveFileName(ImagePickerData picker, Uri fileUri) {
		// An explicit picker file name wins. Otherwise the last path segment of the provider's
		// path, title or display name is used. The result can be null.
		String fileTo = null;
		
		if (picker.fileName != null) {
		    logVerbose(picker, "to : ", picker.fileName);
		    fileTo = picker.fileName;
		} else {
		    fileTo = resolvePath(fileUri, mediaColumns);
		    
		    if (fileTo != null) {
		    	// get only the filename
		        fileTo = fileTo.substring(fileTo.lastIndexOf('/') + 1);
		    }
		}
		
		return fileTo;
	}


	/**
	 * Turns a file or content Uri into a local path. The dataColumn argument lists the columns to
	 * try, and the first non-null value wins. Unknown schemes and unresolvable content Uris return
	 * null.
	 */
	private static String resolvePath(Uri fileUri, String[] dataColumn) {
		String fileFrom = null;
		String scheme = fileUri.getScheme();

		// translate file into a pathString to the local filesystem
		if (scheme.equals(ContentResolver.SCHEME_FILE)) {
		    fileFrom = fileUri.getPath();
		} else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            	ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
                	String id = null;
                	String[] idArgs = null;

                	// support retrieving an alternative path from the content provider for direct objects
                	String documentId = fileUri.getLastPathSegment();
                	// Document Uris end in a "type:id" segment, for example "image:42". The part
                	// after the colon becomes an _id selection. Segments without a colon query the
                	// Uri unfiltered.
                	String[] segments = documentId.split(":");

                	if(segments.length >= 2) {
                    	id = "_id=?";
                    	idArgs = new String[]{ segments[1] };
                	}

                	if (id != null) {
                    	logInfo("ID for content: ", "_id=" + segments[1]);
                	}

                	String[] data = null;

                	// recover the Uri with the help of the provider database directly
                	Cursor cursor = cr.query(fileUri, dataColumn, id, idArgs, null);
                
                	try {
                	if (cursor != null && cursor.moveToFirst()) {
                    	data = new String[dataColumn.length]; 

                    	for (int i = 0; i < dataColumn.length; i++) {
                        	data[i] = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn[i]));
                    	}
               		} else {
                    	logError("Cursor failed to resolve for ", fileUri);
                	}
                	} finally {
                	    if (cursor != null) {
                	        cursor.close();
                	    }
                	}

                	if (data == null) {
               			logError("failed to resolve ", fileUri);
                    	return null;
                	}

                	for(int i = 0; i < data.length; i++) {
                    	if (data[i] != null) {	
                        	fileFrom = data[i];
                        	break;
                    	}
                	}

                	// When the provider has no path column value, the content Uri string itself is
                	// returned, so callers can get a "content:" string rather than a path.
                	if(fileFrom == null) {
                    	logInfo("No alternative path was found for: ", fileUri);
                    	return fileUri.toString();
                	}

                logInfo(fileUri, " resolved to: ", fileFrom);
		} else {
		    logInfo("Unknown Uri scheme ", fileUri);
            return null;
		}

		// decode the path, it may be encoded more than once
		String decoded = null;

		try {	
		    // Paths can arrive encoded several times, so a string that names no existing file is
		    // decoded twice as a Uri and once as URL encoding. Note that URLDecoder also turns '+'
		    // into a space.
		    decoded = new File(fileFrom).exists() ? fileFrom : URLDecoder.decode(Uri.decode(Uri.decode(fileFrom)), "UTF-8");
		    logInfo("to ", decoded);
		} catch (UnsupportedEncodingException e) {
            if (debug > 0) {
		        logError("Failed to decode ", fileFrom);
		        e.printStackTrace();
            }	    
		}

        return decoded;
	}


    /**
     * Decode, scale down and rotate the image at the Uri and cache it as a file.
     * Non image types return their raw file path instead.
     * @return the cached file path, or null on failure
     */
	private static String cacheImage(ImagePickerData picker, Uri fileUri) {
		try {
		    logVerbose(picker, "Caching: ", fileUri);
			
		    String fileTo = resolveFileName(picker, fileUri);
		    
		    ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
		    
		    // Determine the image size
		    BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // The first pass only reads the dimensions. A stream cannot be rewound, so the decode
            // below opens the Uri a second time.
            InputStream fileStream = cr.openInputStream(fileUri);
            BitmapFactory.decodeStream(fileStream, null, options);
            fileStream.close();

            Bitmap bitmap = null;
            
            // Bounds decoding yields non-positive sizes for streams that are not decodable images.
            // The bitmap then stays null and the non-image branch below runs.
            if (options.outHeight <= 0 || options.outWidth <= 0) {
                // do nothing, cannot process the image properly
            } else {
            	fileStream = cr.openInputStream(fileUri);

                logVerbose(picker, "Source ", options.outMimeType, 
                        " h:", options.outHeight,
                        " w:", options.outWidth);
                
                // Determine the actual image sample size
                options.inSampleSize = 1;
                
                // Doubles the sample size until both decoded sides fit the limits. For example,
                // 4000x3000 with limits 1024x1024 goes 1, 2 (2000x1500), then 4 (1000x750), and
                // stops at 4.
                while ( (options.outHeight / options.inSampleSize) > picker.maxH || 
                        (options.outWidth / options.inSampleSize) > picker.maxW ) {
                	options.inSampleSize <<= 1;
                }

                options.inPurgeable = true;
                options.inInputShareable = true;
                
                options.inJustDecodeBounds = false;
                
                // if no scaling is required, or we don't care about keeping the image size proportions
                boolean bestScale = options.inSampleSize == 1;
                
                if (bestScale) {
                    logVerbose(picker, "Image is below requested size, no scaling required");
                } else if (!picker.bestFit) {
                	bestScale = true;
                	logVerbose(picker, "Scale down 1 : ", options.inSampleSize);
                } else if (picker.maxH == (options.outHeight / options.inSampleSize)
                		&& picker.maxW == (options.outWidth / options.inSampleSize)) {
                	bestScale = true;
                	logVerbose(picker, "Scale matches perfectly");
                }

                if (bestScale) {
                    bitmap = BitmapFactory.decodeStream(fileStream, null, options);
                    fileStream.close();
                } else {
                    // do a custom best-fit scaling to make sure there is no distortion
                
                    // halve the sample size
                	options.inSampleSize = options.inSampleSize >> 1;
                    
                    logVerbose(picker, "Best fit 1 : ", options.inSampleSize, 
                            " h:", options.outHeight / options.inSampleSize,
                            " w:", options.outWidth / options.inSampleSize);

                    Bitmap firstFit = BitmapFactory.decodeStream(fileStream, null, options);
                    fileStream.close();

                    // second scale
                    ImageSize source = new ImageSize(firstFit.getWidth(), firstFit.getHeight());
                    ImageSize target = new ImageSize(picker.maxW, picker.maxH);

                    // start from a copy of the source size
                    ImageSize ratio = new ImageSize(source.width, source.height);
                    
                    // see if we should scale down
                    if (source.width > target.width) {
                       // Fit the width first, keeping the aspect ratio. For example, 2000x1500
                       // into 1024 wide gives 1024x768.
                       ratio.width = target.width;
                       ratio.height = source.height * ratio.width / source.width;
                    }
                    
                    // Then clamp the height, recomputing the width from the source so the
                    // proportions stay intact. This covers portrait images that still exceed the
                    // height after the width step.
                    if (ratio.height > target.height) {
                    	ratio.height = target.height;
                    	ratio.width = source.width * ratio.height / source.height;
                    }
                    
                    logVerbose(picker, "Best fit 2 : ",  
                            "h:", ratio.height,
                            " w: ", ratio.width);

                    bitmap = Bitmap.createScaledBitmap(firstFit, ratio.width, ratio.height, true);
                    
                    // createScaledBitmap may return the same object when the size is unchanged.
                    // Recycling it then would destroy the result.
                    if (firstFit != bitmap) {
                    	// replace the reference
                    	firstFit.recycle();
                    }
                }
            } // end bitmap else
            
            // correct the image rotation before returning it
            if (bitmap != null) {
        		// resolve the images current rotation
        		String[] orientationColums = { MediaStore.Images.Media.ORIENTATION };
        			// The media provider's ORIENTATION column gives degrees directly. It stays -1
        			// when the Uri has no such row, and then the EXIF tag of the file path is read
        			// instead.
        			Cursor cur = cr.query(fileUri, orientationColums, null, null, null);
        		int orientation = -1;

        		if(cur != null && cur.moveToFirst()) {
           			orientation = cur.getInt(cur.getColumnIndex(orientationColums[0]));
        		}

        		if (cur != null) {
           			cur.close();
        		}

        		if (orientation != -1) {
        			// fix the bitmap orientation
        			Matrix matrix = new Matrix();
        			matrix.postRotate(orientation);
        			logVerbose(picker, "Content rotation =", orientation);

        			// createBitmap can return the source bitmap when the matrix is an identity.
        			// Only a distinct copy allows the original to be recycled.
        			Bitmap clone = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        			if (clone != bitmap) {
        				bitmap.recycle();
        			}

        			bitmap = clone;
        		} else {
            		// EXIF needs a filesystem path, so this branch only reads tags for file Uris
            		// whose path points at the image itself. Other Uris are saved unrotated.
            		ExifInterface exif = ContentResolver.SCHEME_FILE.equals(fileUri.getScheme()) ? new ExifInterface(fileUri.getPath()) : null;
					orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);	

        			logVerbose(picker, "Exif rotation =", orientation);
        			Matrix matrix = new Matrix();

        			// Flips are applied with negative scales, and TRANSPOSE and TRANSVERSE combine
        			// a rotation with a vertical flip. Normal, undefined and unknown values save
        			// the bitmap unrotated.
        			switch (orientation) {
        				case ExifInterface.ORIENTATION_UNDEFINED:
        				case ExifInterface.ORIENTATION_NORMAL: {
        					logVerbose(picker, "no rotation");
        					return saveBitmap(picker, fileTo, bitmap);
        				}
        				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                            logVerbose(picker, "FLIP HORIZONTAL");
                            matrix.postScale(-1, 1);
                            break;
        				}
        				case ExifInterface.ORIENTATION_ROTATE_180: {
                            logVerbose(picker, "ROTATE 180");
                            matrix.postScale(-1, -1);
                            break;
        				}
        				case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                            logVerbose(picker, "FLIP VERTICAL");
                            matrix.postScale(1, -1);
                            break;
        				}
        				case ExifInterface.ORIENTATION_TRANSPOSE: {
                            logVerbose(picker, "TRANSPOSE");
                            matrix.postRotate(270);
                            matrix.postScale(1, -1);
                            break;
        				}
        				case ExifInterface.ORIENTATION_ROTATE_90: {
                            logVerbose(picker, "ROTATE 90");
                            matrix.postRotate(90);
                            break;
        				}
        				case ExifInterface.ORIENTATION_TRANSVERSE: {
                            logVerbose(picker, "TRANSVERSE");
                            matrix.postRotate(90);
                            matrix.postScale(1,-1);
                            break;
        				}
        				case ExifInterface.ORIENTATION_ROTATE_270: {
                            logVerbose(picker, "ROTATE 270");
                            matrix.postRotate(270);
                            break;
        				}
        				default: {
        					reportWarning(picker, "Unknown rotation");
        					return saveBitmap(picker, fileTo, bitmap);
        				}
        			} 

        			Bitmap clone = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        			if (clone != bitmap) {
        				bitmap.recycle();
        			}

        			bitmap = clone;
        		}

                return saveBitmap(picker, fileTo, bitmap);
            } else if (picker.type.startsWith("image/")) {
                reportWarning(picker, "Caching: ", fileUri, " : Failed, not an image?");
                return null;
            } else {
                // strip the protocol for the intent receiver
                logVerbose(picker, "Returning raw filepath as it is not a valid image");
                return resolvePath(fileUri, dataColumn); 
            }
		} catch (Exception e) {
            reportError(picker, "Error Processing: ", e.getMessage());
            
            if (debug > 0) {
                e.printStackTrace();
            }
		}
		
        reportWarning(picker, "Caching: ", fileUri, " : Failed, not an image?");
		
		return null;
	}

	
	/**
	 * Appends ".png" for a negative compression, otherwise ".jpg" unless the name already ends in
	 * .jpg or .jpeg. The comparison ignores case, and an existing extension is kept.
	 */
	private static String ensureExtension(int compression, String basename) {
		String lowerName = basename.toLowerCase();
		
		if (compression < 0) {
			if (!lowerName.endsWith(".png"))
				return basename += ".png";
		} else if (!lowerName.endsWith(".jpg") && 
				   !lowerName.endsWith(".jpeg")) {
			return basename += ".jpg";
		}

		return basename;
	}
	

	/** Save the Bitmap object as a png/jpeg image */
	private static String saveBitmap(ImagePickerData picker, String filename, Bitmap bitmap) {
		// A negative compression saves as PNG, and 0 to 100 saves as JPEG with that quality. The
		// extension is made to match the chosen format.
		filename = ensureExtension(picker.compression, filename);

		FileOutputStream out;
		File baseDir = getPrivateDir(null);
		File dirTo = isNotEmpty(picker.fileSubDir) ? new File(baseDir, picker.fileSubDir) : baseDir;

		File fileTo = new File(dirTo, filename);

		if (!isInsideDir(baseDir, fileTo)) {
			reportError(picker, "Invalid cache file name: ", filename);
			return null;
		}

		dirTo.mkdirs();

		String filePath = fileTo.getPath();

		logVerbose(picker, "Caching to: ", filePath);	
	
		if (bitmap != null) {
			try {
                out = new FileOutputStream(fileTo);
                            
                if (picker.compression >= 0) {
				    bitmap.compress(Bitmap.CompressFormat.JPEG, picker.compression, out);
                } else {
				    bitmap.compress(Bitmap.CompressFormat.PNG, 0, out); 
                }
				
				out.close();
				
				return filePath;
			} catch (Exception e) {
				reportError(picker, "Error occurred while saving image");
                if (debug > 0) {
                    e.printStackTrace();
                }
			}
		} else {
            reportWarning(picker, "savePicture image parsing error");
		}

		return null;
	}


	/** Check whether the file resolves to a location below the given directory */
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The separator is appended so that a sibling such as ".../cache2" does not pass as
			// being inside ".../cache". Canonical paths resolve ".." in the file name and
			// subdirectory.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}


	/** Add the selected media to the android photo gallery */
	public static String addImageToGallery(String filepathFrom, String title, String description) {
	    try {
        	ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
         
	        ContentValues values = new ContentValues(3);

	        values.put(MediaStore.Images.Media.TITLE, title);
	        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
	        values.put(MediaStore.Images.Media.DATA, filepathFrom);
	        
	        // The file is registered by its path in the DATA column. The returned value is the
	        // path of the new media Uri, or null on failure.
	        Uri fileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        
	        logInfo("Added to Gallery: ", filepathFrom);
	        
	        return fileUri.getPath();
	    } catch (Exception e) {
	        logError("Could not add ", filepathFrom, " to the Gallery: ", e.getMessage());
            if (debug > 0) {
	        	e.printStackTrace();
            }
	    }
	    
	    return null;
	}


	/** Only send a callback when it is valid, warning only if the error is valid */
	private static void sendCallback(ImagePickerData p, String callback, String message) {
		// inform the program that the picture has been chosen
		if (p != null) {
		    // A null picker means no callback at all. A missing gameobject or callback name only
		    // logs the message.
		    logVerbose(p, "Call Unity ", p.gameobj, ".", callback, ": ", message);	
		    sendUnityMessage(p.gameobj, callback, message);
		}
	}
	

	/** Check if a string is longer than 0 characters but also not null */
	private static boolean isNotEmpty(String value) {	
		return value != null && value.length() > 0;
	}


	/** sends the message to unity if the callback is valid, otherwise logs it */ 
	private static void sendUnityMessage(String gameObject, String callback, String message) {
	    if (isNotEmpty(gameObject) && isNotEmpty(callback)) {
	    	// Unity receives an empty string in place of null.
	    	UnityPlayer.UnitySendMessage(gameObject, callback, message == null ? "" : message);
	    } else {
	    	logInfo(message);
	    }
	}


	/** Quick reflector, to combine all arguments in a string, robust to null input */
	private static String joinArgs(Object ... args) {
		StringBuilder sb = new StringBuilder();
		
		for (Object arg : args) {
			// A null argument becomes " NULL " so that logging never throws.
			if (arg == null) { 
				sb.append(" NULL ");
			} else {
				sb.append(arg.toString());
			}
		}
		
		return sb.toString();
	}


	/** Send the error to Unity if an error callback is set, and log it */
	private static void reportError(ImagePickerData p, Object ... args) {
		// Errors go to Unity whenever an error callback is set, independent of the debug level,
		// which only controls logcat.
		if (p != null && isNotEmpty(p.callbackError)) {
			sendUnityMessage(p.gameobj, p.callbackError, joinArgs(args));	
		}

		logError(args);
	}


	/** Wrapper for error log */
	private static void logError(Object ... args) {
		// Errors log at debug 1 or higher, warnings at 2 or higher, and info at 3 or higher.
		if (debug > 0) {
			Log.e("MidaTra.ImagePicker", joinArgs(args));
		}
	}


	/** Send the warning to Unity if a warning callback is set, and log it */
	private static void reportWarning(ImagePickerData p, Object ... args) {
		if (p != null && isNotEmpty(p.callbackWarning)) {
			sendUnityMessage(p.gameobj, p.callbackWarning, joinArgs(args));	
		}

		logWarning(args);
	}


	/** Wrapper for warning log */
	private static void logWarning(Object ... args) {
		if (debug > 1) {
			Log.w("MidaTra.ImagePicker", joinArgs(args));
		}
	}


	/** Send the message to Unity if a verbose callback is set, otherwise log it */
	private static void logVerbose(ImagePickerData p, Object ... args) {
		// Verbose messages go either to Unity or to the info log, never both.
		if (p != null && isNotEmpty(p.callbackVerbose)) {
			sendUnityMessage(p.gameobj, p.callbackVerbose, joinArgs(args));	
		} else {		
			logInfo(args);
		}
	}


	/** Wrapper for info log */
	private static void logInfo(Object ... args) {
		if (debug > 2) {
			Log.i("MidaTra.ImagePicker", joinArgs(args));
		}
	}
}
