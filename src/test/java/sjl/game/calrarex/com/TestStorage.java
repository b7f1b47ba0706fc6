package sjl.game.calrarex.com;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Points external storage at one empty folder under target/ with the given free blocks of
 * ShadowStatFs.BLOCK_SIZE. FileUtil fixes its paths when it loads, so every test uses this folder.
 */
public final class TestStorage {
	public static final File ROOT = new File("target/sdcard").getAbsoluteFile();

	public static File reset(int availableBlocks) throws IOException {
		if (ROOT.exists()) {
			try (Stream<Path> paths = Files.walk(ROOT.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		ROOT.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(ROOT.toPath());
		ShadowStatFs.registerStats(ROOT, availableBlocks, availableBlocks, availableBlocks);
		return ROOT;
	}
}
