/*
 * Drives ImagePicker the way a game does: a static call with ImagePickerData queues an intent, the
 * picker activity is built from that intent, and a faked gallery, camera or chooser result is fed
 * back through answer(). Each test then reads the Unity messages the fixture collects and checks
 * the callback path, the cached image's size and type, or the error text. Source images are
 * written into the game's cache dir with chosen sizes and EXIF orientations, so scaling and
 * turning give known numbers.
 */
package com.MidaTra.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class ImagePickerTest extends PickerFixture {

	/**
	 * The orientation is written as an EXIF tag only for JPEG names; .png names ignore it.
	 */
	private File image(String name, int w, int h, int orientation) throws Exception {
		return image(new File(game.getCacheDir(), name), w, h, orientation);
	}

	@Test
	public void picksImageFromChooserAndCachesItBestFit() throws Exception {
		data.bestFit = true;
		// Best fit into 100x100 keeps the aspect: the 400 side becomes 100, so 300 becomes 75, as
		// asserted below.
		data.maxW = data.maxH = 100;
		ImagePicker.selectImage(data);
		ImagePicker picker = startPicker();

		// peek leaves the request queued, so answer() can still take it with
		// getNextStartedActivityForResult.
		Intent chooser = shadowOf(picker).peekNextStartedActivityForResult().intent;
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());

		answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("photo.jpg", 400, 300, ExifInterface.ORIENTATION_NORMAL))));
		// The cached copy keeps the source file's name under getFileDir().
		assertEquals(ImagePicker.getFileDir() + "/photo.jpg", picked());
		assertEquals("100x75 image/jpeg", describe(picked()));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void defaultPickerOpensDocuments() {
		// With useDefault, the first request is ACTION_OPEN_DOCUMENT itself rather than a chooser
		// wrapping a gallery intent.
		data.useDefault = true;
		ImagePicker.selectImage(data);
		Intent request = shadowOf(startPicker()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
	}

	@Test
	public void scalesBySampleSizeAndTurns() throws Exception {
		// halving until both sides fit the default 1024 limits
		ImagePicker.openFile(data, image("wide.png", 3000, 500, 0).getPath());
		// 3000x500 halves to 1500x250, still wider than 1024, then to 750x125; the PNG source
		// comes back as a JPEG.
		assertEquals("750x125 image/jpeg", describe(picked()));

		// best fit, then the EXIF turn
		data.bestFit = true;
		data.maxW = data.maxH = 100;
		ImagePicker.openFile(data, image("turned.jpg", 400, 300, ExifInterface.ORIENTATION_ROTATE_90).getPath());
		// 400x300 first fits to 100x75, then the 90-degree EXIF turn swaps the sides to 75x100.
		assertEquals("75x100 image/jpeg", describe(picked()));

		// the media provider's ORIENTATION column wins over EXIF
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "provided.jpg");
		// This test gives the JPEG bytes below no EXIF tag, so the turn to 75x100 has to come from
		// this column.
		values.put(MediaStore.Images.Media.ORIENTATION, 90);
		Uri row = game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);

		try (OutputStream out = game.getContentResolver().openOutputStream(row)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		ImagePicker.openFile(data, row.toString());
		assertEquals("75x100 image/jpeg", describe(picked()));

		// a content Uri whose provider has no ORIENTATION row is cached unturned
		byte[] shared = Files.readAllBytes(image("shared.jpg", 400, 300, ExifInterface.ORIENTATION_ROTATE_90).toPath());
		Uri content = Uri.parse("content://com.example.files/shared.jpg");
		// The supplier makes a fresh stream on each open, so the picker may read the content more
		// than once.
		shadowOf(game.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(shared));
		data.fileName = "shared";
		ImagePicker.openFile(data, content.toString());
		assertEquals("100x75 image/jpeg", describe(picked()));
	}

	@Test
	public void savesJpegOrPngInTheSubDirAndRefusesEscapes() throws Exception {
		String source = image("source.jpg", 40, 30, 0).getPath();
		// Backslashes in the sub dir become path separators: shots\today ends up as shots/today.
		data.fileSubDir = "shots\\today";
		data.fileName = "mine";
		// A negative compression saves a PNG and adds .png to the bare name.
		data.compression = -1;
		ImagePicker.openFile(data, source);
		assertEquals(ImagePicker.getFileDir() + "/shots/today/mine.png", picked());
		assertEquals("40x30 image/png", describe(picked()));

		data.compression = 50;
		// An uppercase .JPEG extension is kept as given, with no .jpg added.
		data.fileName = "Mine.JPEG";
		ImagePicker.openFile(data, source);
		assertEquals(ImagePicker.getFileDir() + "/shots/today/Mine.JPEG", picked());

		data.fileName = "../../../escaped";
		ImagePicker.openFile(data, source);
		// The refused name is reported with .jpg already added, and it is followed by an OnPicked
		// with an empty path, which picked() reads as "".
		assertTrue(messages().contains("Game.OnError: Invalid cache file name: ../../../escaped.jpg"));
		assertEquals("", picked());
	}

	@Test
	public void picksAnyOtherFileAsItsPath() throws Exception {
		File file = new File(game.getCacheDir(), "notes.txt");
		assertTrue(file.createNewFile());
		// For a non-image type, the callback carries the picked file's own path, not a cached
		// copy.
		data.type = "text/plain";
		ImagePicker.selectFile(data);
		ImagePicker picker = startPicker();
		answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(file.getPath(), picked());

		// mode 3 returns the path of an image too
		data.type = "image/*";
		data.mode = 3;
		File photo = image("photo.jpg", 40, 30, 0);
		ImagePicker.selectFile(data);
		answer(startPicker(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(photo.getPath(), picked());
	}

	@Test
	public void capturesWithTheCamera() throws Exception {
		// Without this feature flag, the device reports no camera, which is the case
		// reportsMissingCamera relies on.
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		data.showCamera = data.useDefault = true;
		ImagePicker.selectImage(data);
		ImagePicker picker = startPicker();

		Intent capture = shadowOf(picker).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture target is a file directly in the public pictures dir checked in
		// namesItsFolders.
		assertEquals(ImagePicker.getExternalDir(), new File(output.getPath()).getParent());

		// the camera writes the file and answers without an intent
		image(new File(output.getPath()), 60, 40, 0);
		// The camera answers with no data, so the 60x40 result shows the picker read the file at
		// its own EXTRA_OUTPUT path.
		answer(picker, Activity.RESULT_OK, null);
		assertEquals("60x40 image/jpeg", describe(picked()));
		assertTrue(picked().startsWith(ImagePicker.getFileDir()));
	}

	@Test
	public void addsCameraAppsToTheChooser() {
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// One app registered for ACTION_IMAGE_CAPTURE gives the chooser exactly one camera entry.
		installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera", "com.example.camera.Capture");

		data.showCamera = true;
		ImagePicker.selectImage(data);
		Intent chooser = shadowOf(startPicker()).getNextStartedActivityForResult().intent;
		// Camera apps are added as EXTRA_INITIAL_INTENTS, each aimed at its own component and
		// carrying EXTRA_OUTPUT.
		Intent[] cameras = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, cameras.length);
		assertEquals("com.example.camera.Capture", cameras[0].getComponent().getClassName());
		assertTrue(cameras[0].hasExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void reportsMissingCamera() {
		data.showCamera = data.useDefault = true;
		ImagePicker.selectImage(data);
		ImagePicker picker = startPicker();
		assertTrue(messages().contains("Game.OnError: This device has no camera!"));
		// Nothing was launched: the error is sent and the picker finishes straight away.
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void deliversEachOfSeveralPicks() throws Exception {
		data.selectMultiple = true;
		ImagePicker.selectImage(data);
		ImagePicker picker = startPicker();
		Intent gallery = shadowOf(picker).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		Intent result = new Intent();
		// Several picks come back as ClipData items rather than through setData.
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(image("one.jpg", 20, 10, 0)));
		clip.addItem(new ClipData.Item(Uri.fromFile(image("two.jpg", 20, 10, 0))));
		result.setClipData(clip);
		answer(picker, Activity.RESULT_OK, result);

		// Raw messages keep the double slash that picked() would normalise away.
		String dir = ImagePicker.getFileDir() + "//";
		assertEquals(Arrays.asList("Game.OnPicked: " + dir + "one.jpg", "Game.OnPicked: " + dir + "two.jpg"), messages());
	}

	@Test
	public void cancelSendsModeCodeElseEmptyCallback() {
		data.callbackCancel = "OnCancel";
		ImagePicker.selectImage(data);
		ImagePicker picker = startPicker();
		answer(picker, Activity.RESULT_CANCELED, null);
		// With callbackCancel set, a cancel sends 4001 to that method instead of calling callback.
		assertEquals(Arrays.asList("Game.OnCancel: 4001"), messages());

		// without a cancel callback, the closing picker answers with an empty callback
		data.callbackCancel = null;
		ImagePicker.selectImage(data);
		// The picker is built from the queued intent and destroyed without any result being
		// delivered.
		Robolectric.buildActivity(ImagePicker.class, shadowOf(game).getNextStartedActivity()).setup().destroy();
		assertEquals("Game.OnPicked: ", messages().get(messages().size() - 1));
	}

	@Test
	public void opensFileOrReportsEmptyPath() throws Exception {
		ImagePicker.openFile(data, image("opened.jpg", 30, 20, 0).getPath());
		assertEquals(ImagePicker.getFileDir() + "/opened.jpg", picked());

		ImagePicker.openFile(data, "");
		// Index 0 holds the first open's callback, so index 1 is the error for the empty path.
		assertEquals("Game.OnError: requested path string is null", messages().get(1));
	}

	@Test
	public void savesVideoPreview() throws Exception {
		File video = new File(game.getCacheDir(), "clip.mp4");
		assertTrue(video.createNewFile());
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// 1000000 microseconds is half of the 2000 ms duration; the registered frame is the only
		// one the retriever can return.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

		ImagePicker.getVideoPreview(data, video.getPath());
		// The preview is named after the video with .jpg appended.
		assertEquals(ImagePicker.getFileDir() + "/clip.mp4.jpg", picked());
		assertEquals("320x240 image/jpeg", describe(picked()));
	}

	@Test
	public void namesItsFolders() {
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), ImagePicker.getExternalDir());
		// getFileDir is the app-private dir from getDir, not the cache dir that holds the sources.
		assertEquals(game.getDir("", 0).getPath(), ImagePicker.getFileDir());
	}
}
