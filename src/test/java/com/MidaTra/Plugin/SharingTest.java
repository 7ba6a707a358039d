/*
 * Tests both directions of sharing: other apps sending files and text into ImagePicker, and the
 * game sending its own files and text out. Incoming shares are simulated by building ImagePicker
 * from a SEND or SEND_MULTIPLE intent; the entries then stay in static lists that later calls
 * read, turn into cached images, or remove. Outgoing shares are checked through the intents
 * started on the game activity, and the gallery tests register GalleryProvider so that the media
 * rows can be inspected.
 */
package com.MidaTra.Plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.internal.os.BackgroundThread;
import com.mk.unitysharing.UnitySharing;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SharingTest extends PickerFixture {

	/** another app sends its share to ImagePicker */
	private ImagePicker receive(Intent share) {
		// setup runs the picker through creation and resume, as when another app launches it with
		// this intent.
		return Robolectric.buildActivity(ImagePicker.class, share).setup().get();
	}

	/** another app sends one image file to ImagePicker */
	private ImagePicker receive(Uri file) {
		return receive(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, file));
	}

	private Uri photo(String name) throws Exception {
		return Uri.fromFile(image(new File(game.getCacheDir(), name), 40, 30, 0));
	}

	@Test
	public void receivesSharesAndStartsTheGame() throws Exception {
		ImagePicker picker = receive(photo("a.jpg"));
		assertEquals(1, ImagePicker.getReceivedCount());
		// After storing the share, the picker starts the game activity.
		Intent launch = shadowOf(picker).getNextStartedActivity();
		assertEquals(new ComponentName(game, UnityPlayerActivity.class), launch.getComponent());

		ArrayList<Uri> files = new ArrayList<Uri>(Arrays.asList(photo("b.jpg"), photo("c.jpg")));
		receive(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
		// SEND_MULTIPLE adds every stream in the list, taking the count from 1 to 3.
		assertEquals(3, ImagePicker.getReceivedCount());

		receive(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello").putExtra(Intent.EXTRA_SUBJECT, "hi"));
		ArrayList<CharSequence> texts = new ArrayList<CharSequence>(Arrays.asList("one", "two"));
		ArrayList<CharSequence> subjects = new ArrayList<CharSequence>(Arrays.asList("1", "2"));
		receive(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
				.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, texts).putCharSequenceArrayListExtra(Intent.EXTRA_SUBJECT, subjects));
		// One single text plus two text/subject pairs gives 3 text entries.
		assertEquals(3, ImagePicker.getReceivedTextCount());

		// texts may come without subjects
		receive(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, texts));
		// Entries 3 and 4 are "one" and "two" from the last share; each entry is {text, subject},
		// and the missing subject reads as null.
		assertArrayEquals(new String[]{ "two", null }, ImagePicker.getReceivedText(4));
	}

	@Test
	public void readsAndRemovesReceivedItems() throws Exception {
		Uri first = photo("a.jpg");
		receive(first);
		receive(photo("b.jpg"));
		receive(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello").putExtra(Intent.EXTRA_SUBJECT, "hi"));

		assertEquals(first.getPath(), ImagePicker.getReceivedPath(0));
		// Index 2 is past the two image entries, since the text went to the separate text list,
		// and it yields null instead of throwing.
		assertNull(ImagePicker.getReceivedPath(2));
		assertArrayEquals(new String[]{ "hello", "hi" }, ImagePicker.getReceivedText(0));

		ImagePicker.removeReceivedEntry(0, 1);
		assertEquals(1, ImagePicker.getReceivedCount());
		// The text list held one entry, so removing from 0 empties it.
		ImagePicker.removeReceivedTextEntry(0, 1);
		assertEquals(0, ImagePicker.getReceivedTextCount());
	}

	@Test
	public void processesReceivedFilesWithNumberedNames() throws Exception {
		for (String name : new String[]{ "a.jpg", "b.jpg", "c.jpg" }) {
			receive(photo(name));
		}
		String dir = ImagePicker.getFileDir() + "//";
		data.fileName = "photo";

		ImagePicker.receiveFile(data, 2);
		// The report is "index|path"; entry 2 is named photo3, the first entry takes the bare
		// name, and the second takes photo2.
		assertEquals("Game.OnPicked: 2|" + dir + "photo3.jpg", messages().get(0));

		// With removeReceived set, the processed entries are dropped from the list afterwards.
		data.removeReceived = true;
		ImagePicker.receiveAllFiles(data);
		assertEquals(Arrays.asList("Game.OnPicked: 0|" + dir + "photo.jpg", "Game.OnPicked: 1|" + dir + "photo2.jpg",
				"Game.OnPicked: 2|" + dir + "photo3.jpg"), messages().subList(1, 4));
		assertEquals(0, ImagePicker.getReceivedCount());

		// nothing left to process
		ImagePicker.receiveAllFiles(data);
		// A pass over the empty list sends nothing, so the count stays at 4.
		assertEquals(4, messages().size());
	}

	@Test
	public void sharesFileUnlessMissing() throws Exception {
		Uri file = photo("shared.jpg");
		ImagePicker.shareFile(file.getPath(), "Share");
		Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The file Uri goes out as the stream, typed image/jpeg, inside a chooser's EXTRA_INTENT.
		assertEquals("image/jpeg", send.getType());
		assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));

		ImagePicker.shareFileWithApp(file.getPath(), "com.example.chat");
		// Sharing with a named app starts the send directly, aimed at that package, without a
		// chooser.
		assertEquals("com.example.chat", shadowOf(game).getNextStartedActivity().getPackage());

		ImagePicker.shareFile(file.getPath() + ".gone", "Share");
		// A path that does not exist starts nothing.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void sharesTextUnlessEmpty() {
		ImagePicker.shareText("see you at 8", "dinner", "Send text");
		Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("see you at 8", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("dinner", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// An empty subject still sends; an empty text, below, sends nothing.
		ImagePicker.shareTextWithApp("see you", "", "com.example.chat");
		send = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("com.example.chat", send.getPackage());

		ImagePicker.shareText("", "dinner", "Send text");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void listsAppsThatTakeAShare() {
		installApp(new Intent(Intent.ACTION_SEND).setType("image/*"), "com.example.chat", "com.example.chat.Share");

		// ImagePicker itself takes shares of images
		assertArrayEquals(new String[]{ "com.example.chat", game.getPackageName() }, ImagePicker.getShareApps());
	}

	@Test
	public void addsImageToGallery() throws Exception {
		// Registering under MediaStore.AUTHORITY routes the media inserts to this recording
		// provider.
		GalleryProvider gallery = Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
		String path = photo("kept.jpg").getPath();

		// The result is the inserted row Uri's path, with id 1 for the first row.
		assertEquals("/external/images/media/1", ImagePicker.addImageToGallery(path, "Kept", "a photo"));
		assertEquals(path, gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void scansAndSharesImage() throws Exception {
		GalleryProvider gallery = Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
		String path = photo("scanned.png").getPath();

		UnitySharing.share("look", path, game);
		// The share runs on the background thread, so its looper must be idled before the scan and
		// the send have happened.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();

		Intent send = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("look", send.getStringExtra("sms_body"));
		// The stream is the row Uri that the provider's scan_file call answered.
		assertEquals(Uri.parse("content://media/external/images/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The scan stores the canonical form of the path, so the expected value is resolved the
		// same way.
		assertEquals(new File(path).getCanonicalPath(), gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
	}
}
