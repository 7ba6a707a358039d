/*
 * Checks the launcher entry and the app's metadata: launching the package opens the game activity,
 * and its label, icon and banner resolve to the app's own resources.
 */
package com.MidaTra.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.ApplicationInfo;

import com.telsara.ToysWarAgeofDefence.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;

public class AppTest extends PickerFixture {

	@Test
	public void launcherStartsTheGameWithNameAndIcons() {
		String launcher = game.getPackageManager().getLaunchIntentForPackage(game.getPackageName()).getComponent().getClassName();
		assertEquals(UnityPlayerActivity.class.getName(), launcher);

		ApplicationInfo app = game.getApplicationInfo();
		assertEquals(R.string.app_name, app.labelRes);
		assertEquals(R.drawable.app_icon, app.icon);
		assertEquals(R.drawable.app_banner, app.banner);
		assertEquals(game.getString(R.string.app_name), app.loadLabel(game.getPackageManager()).toString());
		// The icon resource must decode to 48 pixels wide, and the banner must load at all.
		assertEquals(48, game.getDrawable(R.drawable.app_icon).getIntrinsicWidth());
		assertNotNull(game.getDrawable(R.drawable.app_banner));
	}
}
