/*
 * Asks the package manager for activities that match MAIN plus LAUNCHER in the app's own package.
 * It opens the first match through TestSupport.open and lets TestSupport.settle pick the screen
 * that stays. It then draws that screen's decor view into a bitmap and writes it as a PNG. Native
 * graphics mode and the fixed qualifiers make the drawing real, at a set screen size.
 */
package com.prirara.application.lazytask;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start: launches the manifest's MAIN/LAUNCHER activity in the real Application,
 * follows the screens it opens until one settles, prints it and saves a screenshot (RunApp runs this).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws if the manifest declares no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Names the component explicitly, so the intent matches how a launcher starts the
		// activity.
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity shown = TestSupport.settle(TestSupport.open(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch));
		assertNotNull(shown);
		System.out.println("Showing: " + shown.getClass().getName());
		View root = shown.getWindow().getDecorView();
		// At w360dp-h640dp with xhdpi (density 2), the screen is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The shot.dir system property overrides the folder; otherwise target/start is used,
		// relative to the working directory. A rerun overwrites the file of the same screen.
		File dir = new File(System.getProperty("shot.dir", "target/start"));
		dir.mkdirs();
		File file = new File(dir, shown.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
