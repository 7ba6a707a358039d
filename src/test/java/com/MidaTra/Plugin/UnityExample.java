package com.MidaTra.Plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.io.File;

/**
 * The start: does Unity's part and no more. The game activity runs, a game script picks an image, Android
 * starts ImagePicker from the intent that the call sent, and the gallery answers with the image at -Dimage.
 * Run with: mvn -q test -Dtest=UnityExample -Dimage=PATH
 */
public class UnityExample extends PickerFixture {

	@Test
	public void pickImage() {
		// as a game script fills it
		data.gameobj = "ImagePickerDemo";
		data.callback = "OnImagePicked";
		data.callbackError = "OnImageError";
		data.maxW = data.maxH = 512;
		data.bestFit = true;
		ImagePicker.selectImage(data);

		// Without -Dimage, getProperty gives null and new File(null) throws a
		// NullPointerException.
		answer(startPicker(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(System.getProperty("image")))));

		// Prints the messages for a look instead of asserting on them.
		for (String message : messages()) {
			System.out.println("Unity message " + message);
		}
	}
}
