package com.mk.unitysharing;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class UnitySharing {
	public static void share(final String body ,final String imagePath ,final Context context) {
		// The client connects itself from its initializer, so building it is enough to start the
		// scan and share.
		new MediaScannerConnection.MediaScannerConnectionClient() {
			private MediaScannerConnection msc = null; {

				msc = new MediaScannerConnection(context, this);
				msc.connect();
			}

			public void onMediaScannerConnected() {
				msc.scanFile(imagePath, null);
			}

			// The shared stream is the content uri returned by the scan, not the raw path; the
			// connection is closed only after the activity starts, or fails to.
			public void onScanCompleted(String path, Uri uri) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				sendIntent.putExtra("sms_body", body);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.setType("image/png");
				try {
					context.startActivity(sendIntent);
				} finally {
					msc.disconnect();
				}
			}
		};
	}
}
