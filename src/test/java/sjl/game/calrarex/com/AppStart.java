package sjl.game.calrarex.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens one screen of the app in Robolectric, the host here, and saves what it shows.
 * Plain `mvn test` leaves it out; the README gives its command. Properties: app.sdcard, the folder
 * that stands for external storage (target/sdcard-start by default); app.activity, the screen
 * (MainActivity by default, or com.calrarex.arcapp.GameListAct).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		File sdcard = new File(System.getProperty("app.sdcard", "target/sdcard-start")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		int freeBlocks = (int) Math.min(Integer.MAX_VALUE, sdcard.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(sdcard, freeBlocks, freeBlocks, freeBlocks);

		Class<? extends Activity> screen = Class.forName(
				System.getProperty("app.activity", MainActivity.class.getName())).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Lets the worker threads' posts (config reply, folder scan) land.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", screen.getSimpleName() + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png);
	}
}
