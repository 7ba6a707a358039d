package com.MidaTra.Plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The game's side of the tests: Unity's activity, a game script's picker data and the Unity messages */
@RunWith(RobolectricTestRunner.class)
public abstract class PickerFixture {

	protected UnityPlayerActivity game;
	protected ImagePickerData data;

	@Before
	public void startGame() {
		// The stub's onCreate makes this the current activity, which the plug-in's static calls
		// rely on.
		game = Robolectric.setupActivity(UnityPlayerActivity.class);
		data = new ImagePickerData();
		// Tests match messages on this object name, as "Game.OnPicked: " and "Game.OnError: ".
		data.gameobj = "Game";
		data.callback = "OnPicked";
		data.callbackError = "OnError";
		// the received lists are static, as in the game's process
		ImagePicker.removeReceivedEntry(0, ImagePicker.getReceivedCount());
		ImagePicker.removeReceivedTextEntry(0, ImagePicker.getReceivedTextCount());
	}

	/** the Unity messages so far, as "object.method: message" */
	protected static List<String> messages() {
		List<String> sent = new ArrayList<String>();

		// Only the "Unity" tag counts, the one the UnityPlayer stub logs under.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg);
		}

		return sent;
	}

	/** the path of the last image callback */
	protected static String picked() {
		List<String> sent = messages();
		// a path through the plain "/" sub dir holds a double slash
		return new File(sent.get(sent.size() - 1).replace("Game.OnPicked: ", "")).getPath();
	}

	/** Android starts the picker from the intent that the game's static call sent */
	protected ImagePicker startPicker() {
		// getNextStartedActivity consumes the intent; a second call without a new start gives
		// null.
		return Robolectric.buildActivity(ImagePicker.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** the gallery, camera or chooser answers the picker's request */
	protected static void answer(ImagePicker picker, int resultCode, Intent result) {
		// Takes the oldest pending request, so tests that only peeked at it still answer it here.
		ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
		shadowOf(picker).receiveResult(request.intent, resultCode, result);
	}

	/** installs an app whose activity answers the intent */
	protected void installApp(Intent intent, String packageName, String activityName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = activityName;
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** writes a w x h image, PNG or JPEG by its extension, a JPEG with the given EXIF orientation */
	protected static File image(File file, int w, int h, int orientation) throws IOException {
		// Makes the folder first, since the camera's output folder may not exist yet.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		boolean png = file.getName().endsWith(".png");

		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}

		// EXIF is written only into JPEGs; an orientation of 0 is still written, as "0".
		if (!png) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			exif.saveAttributes();
		}

		return file;
	}

	/** "width x height" of an image file, and its type */
	protected static String describe(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only size and MIME type; no pixels are decoded.
		options.inJustDecodeBounds = true;

		try (FileInputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}

		return options.outWidth + "x" + options.outHeight + " " + options.outMimeType;
	}
}
