/*
 * Copies a fixed set of game files (an ini, a zip, three settings files and button and sprite
 * images) from the app's bundled assets into a folder on external storage, and reports where the
 * zip ended up. isGameExist is the entry point: if the zip is already on disk it returns that
 * path, otherwise it copies everything when more than 20 MiB is free, and otherwise it shows a
 * toast and returns "". copyAssetsToSdCard pairs each target path with the asset path at the same
 * index of a second list. All path constants derive from the external storage root.
 */
package sjl.game.calrarex.com;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * Root folder on external storage; every other path in this class is built from it.
	 */
	public static final String GAME_URL = Environment
			.getExternalStorageDirectory() + File.separator + "hotftg";

	/**
	 * Game folder that holds the ini, zip and settings files, with the img folder beneath it.
	 */
	public static final String rxgdcs = GAME_URL + File.separator + "31"
			+ File.separator + "roms" + File.separator + "ddragon";
	//img 路径
	public static final String imgPath = rxgdcs + File.separator + "img";
	/**
	 * Each button image comes as a pair: the name with _P and the name without.
	 */
	public static final String imgPathBP1 = imgPath + File.separator
			+ "BUTTON_1_P.png";
	public static final String imgPathB1 = imgPath + File.separator
			+ "BUTTON_1.png";
	public static final String imgPathBP2 = imgPath + File.separator
			+ "BUTTON_2_P.png";
	public static final String imgPathB2 = imgPath + File.separator
			+ "BUTTON_2.png";
	public static final String imgPathBP3 = imgPath + File.separator
			+ "BUTTON_3_P.png";
	public static final String imgPathB3 = imgPath + File.separator
			+ "BUTTON_3.png";
	public static final String imgPathBP4 = imgPath + File.separator
			+ "BUTTON_4_P.png";
	public static final String imgPathB4 = imgPath + File.separator
			+ "BUTTON_4.png";
	public static final String imgPaths10 = imgPath + File.separator
			+ "sprite1_0.png";
	public static final String imgPaths11 = imgPath + File.separator
			+ "sprite1_1.png";
	public static final String imgPaths12 = imgPath + File.separator
			+ "sprite1_2.png";
	public static final String imgPaths20 = imgPath + File.separator
			+ "sprite2_0.png";
	public static final String imgPaths21 = imgPath + File.separator
			+ "sprite2_1.png";
	public static final String imgPaths22 = imgPath + File.separator
			+ "sprite2_2.png";
	public static final String imgPaths30 = imgPath + File.separator
			+ "sprite3_0.png";
	public static final String imgPaths31 = imgPath + File.separator
			+ "sprite3_1.png";
	//ini文件路径
	public static final String iniPath = rxgdcs + File.separator
			+ "ddragon.ini";
	//zip文件路径
	public static final String zipPath = rxgdcs + File.separator
			+ "ddragon.zip";
	//按键自定义
	public static final String jsonSettingPath = rxgdcs + File.separator
			+ "pad_diy_setting.json";
	//按键自定义
	public static final String iniSettingPath = rxgdcs + File.separator
            + "pad_setting.ini";

	//json 内购物品配置路径
	public static final String paySettingPath = rxgdcs + File.separator
            + "pad_setting.json";
	/**
	 * Declared apart from the other sprite paths, but it is still copied, as the last entry of the
	 * copy list.
	 */
	public static final String imgPaths32 = imgPath + File.separator
			+ "sprite3_2.png";
	/**
	 * 游戏是否存在
	 */
	public static String isGameExist(Context mContext) {
		// Only the zip is checked; if it exists, the other files are assumed to be present and
		// nothing is copied.
		File mFile = new File(zipPath);
		String romPath = "";
		// 文件存在zip
		if (mFile.exists()) {
			romPath = zipPath;
		} else if (isAvailable(mContext)) {
			// Returns the zip path, or "" if copying failed.
			romPath = copyAssetsToSdCard(mContext);
		} else {
			// Shown when free space is too low; romPath stays "" and nothing is written.
			Toast.makeText(mContext, "\u701b\u6a3a\u504d\u7ecc\u6d2a\u68ff\u6d93\u5d88\u51bb\u951b\u5c83\ue1ec\u5a13\u546f\u608a\u701b\u6a3a\u504d\u7ecc\u6d2a\u68ff\u935a\u5ea1\u5540\u93b5\u64b3\u7d11\u5a13\u544a\u5799",
					Toast.LENGTH_SHORT).show();
		}
		// Callers get "" whenever no zip is available.
		return romPath;
	}

	private static boolean isAvailable(Context mContext) {
		// Free bytes are block size times available blocks, e.g. 4096 × 6000 = 24,576,000, which
		// passes the 20,971,520-byte (20 MiB) limit below.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long size = stat.getBlockSize();
		long count = stat.getAvailableBlocks();
		long realSize = size * count;
		if (realSize > 20 * 1024 * 1024) {
			return true;
		}
		return false;
	}

	/**
	 * Both lists hold 22 entries, and entry i of copyLists receives asset i of assetsLists, so an
	 * added file needs a matching entry at the same position in each list.
	 */
	public static String copyAssetsToSdCard(Context mContext) {
		AssetManager mAsset = mContext.getAssets();
		List<String> copyLists = new ArrayList<>();
		copyLists.add(iniPath);
		copyLists.add(zipPath);
		copyLists.add(jsonSettingPath);
		copyLists.add(iniSettingPath);
		copyLists.add(paySettingPath);
		copyLists.add(imgPathBP1);
		copyLists.add(imgPathB1);
		copyLists.add(imgPathBP2);
		copyLists.add(imgPathB2);
		copyLists.add(imgPathBP3);
		copyLists.add(imgPathB3);
		copyLists.add(imgPathBP4);
		copyLists.add(imgPathB4);
		copyLists.add(imgPaths10);
		copyLists.add(imgPaths11);
		copyLists.add(imgPaths12);
		copyLists.add(imgPaths20);
		copyLists.add(imgPaths21);
		copyLists.add(imgPaths22);
		copyLists.add(imgPaths30);
		copyLists.add(imgPaths31);
		copyLists.add(imgPaths32);
		// Asset paths are relative to the assets root and mirror the layout under GAME_URL.
		List<String> assetsLists = new ArrayList<>();
		assetsLists.add("31/roms/ddragon/ddragon.ini");
		assetsLists.add("31/roms/ddragon/ddragon.zip");
		assetsLists.add("31/roms/ddragon/pad_diy_setting.json");
        assetsLists.add("31/roms/ddragon/pad_setting.ini");
        assetsLists.add("31/roms/ddragon/pad_setting.json");
		assetsLists.add("31/roms/ddragon/img/BUTTON_1_P.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_1.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_2_P.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_2.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_3_P.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_3.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_4_P.png");
		assetsLists.add("31/roms/ddragon/img/BUTTON_4.png");
		assetsLists.add("31/roms/ddragon/img/sprite1_0.png");
		assetsLists.add("31/roms/ddragon/img/sprite1_1.png");
		assetsLists.add("31/roms/ddragon/img/sprite1_2.png");
		assetsLists.add("31/roms/ddragon/img/sprite2_0.png");
		assetsLists.add("31/roms/ddragon/img/sprite2_1.png");
		assetsLists.add("31/roms/ddragon/img/sprite2_2.png");
		assetsLists.add("31/roms/ddragon/img/sprite3_0.png");
		assetsLists.add("31/roms/ddragon/img/sprite3_1.png");
		assetsLists.add("31/roms/ddragon/img/sprite3_2.png");
		try {
			// mkdirs also creates the missing parent folders, so creating img normally creates the
			// game folder too, and the next check finds it already there.
			File mImg = new File(imgPath);
			if (!mImg.exists()) {
				mImg.mkdirs();
			}
			File gameDirFile = new File(rxgdcs);
			if (!gameDirFile.exists()) {
				gameDirFile.mkdirs();
			}
			for (int i = 0; i < copyLists.size(); i++) {
				// Both streams are closed after each file, even when a read or write throws; an
				// exception ends the whole loop, so later files are not copied.
				try (InputStream inputStream = mAsset.open(assetsLists.get(i));
						FileOutputStream fileOutputStream = new FileOutputStream(
								copyLists.get(i))) {
					byte[] bytes = new byte[1024];
					int readL;
					// read returns -1 at end of stream, which stops the loop; the buffer is never
					// empty, so 0 is not returned before the end.
					while ((readL = inputStream.read(bytes)) > 0) {
						fileOutputStream.write(bytes, 0, readL);
					}
					fileOutputStream.flush();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy removes the zip, which may be cut short, so "" is returned and the
			// next start copies everything again.
			new File(zipPath).delete();
		}
		// Success is judged only by whether the zip exists, not by the other copied files.
		File zipFile = new File(zipPath);
		if (zipFile.exists()) {
			return zipFile.getAbsolutePath();
		}
		return "";
	}

}
