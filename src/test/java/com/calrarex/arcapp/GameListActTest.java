/*
 * Robolectric tests of GameListAct's ROM list over a folder tree built in setUp, covering sorting
 * and filtering, moving between folders, the ROM dialog, categories, favourites, deletion and the
 * double back press. Each action that rescans keeps the current adapter and waits in awaitList
 * until a new one replaces it. Rows are maps read by their GameTitle and GameName keys.
 */
package com.calrarex.arcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrarex.arc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sjl.game.calrarex.com.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class GameListActTest {
	private File roms;
	private GameListAct activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		File root = TestStorage.reset(10000);
		// roms gets a sub folder holding one zip and one text file, three 10-byte zips, a text
		// file and a 2048-byte ddragon.zip.
		roms = new File(root, "roms");
		new File(roms, "sub").mkdirs();
		for (String name : new String[] { "sub/a.zip", "sub/b.txt", "sf2.zip", "kof98.zip",
				"unknown.zip", "readme.txt" }) {
			Files.write(new File(roms, name).toPath(), new byte[10]);
		}
		Files.write(new File(roms, "ddragon.zip").toPath(), new byte[2048]);
		File info = new File(root, "hotftg/info");
		info.mkdirs();
		// listcn.txt is GBK text that gives ddragon a title, which the list shows instead of its
		// file name.
		Files.write(new File(info, "listcn.txt").toPath(),
				"ddragon,\"双截龙\"\n".getBytes(Charset.forName("GBK")));
		// A committed lastDir makes the activity open on roms rather than the storage root.
		RuntimeEnvironment.getApplication().getSharedPreferences("arcapp", Context.MODE_PRIVATE)
				.edit().putString("lastDir", roms.getPath()).commit();
		// curListMode is static, so each test starts again from 0, all ROMs.
		AppConfig.curListMode = 0;

		activity = Robolectric.buildActivity(GameListAct.class).setup().get();
		list = (ListView) activity.findViewById(R.id.filelist);
		awaitList(null);
	}

	/** Runs the main looper until the scan's worker thread has put a new adapter in place. */
	private void awaitList(ListAdapter old) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; on timeout it returns quietly and the asserts
		// that follow fail.
		for (int i = 0; i < 500 && list.getAdapter() == old; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Map<?, ?> row(int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	private List<Object> titles() {
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(row(i).get("GameTitle"));
		}
		return titles;
	}

	private void click(int position) throws InterruptedException {
		ListAdapter old = list.getAdapter();
		list.performItemClick(null, position, position);
		awaitList(old);
	}

	/** Long-presses a ROM row, which must report the press handled so that no click follows. */
	private void longClick(int position) {
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
	}

	/** Clicks an item of the latest list dialog and waits for the rescan it starts. */
	private void chooseItem(int item) throws InterruptedException {
		ListAdapter old = list.getAdapter();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		awaitList(old);
	}

	/** Picks a category from the menu button's popup. */
	private void openCategory(int position) {
		activity.menuBtn.performClick();
		// Popup positions follow curListMode's numbering: 0 all, 1 supported, 2 favourites, 3
		// board, 4 game type. Positions 3 and 4 then need an item from a list dialog.
		ListView groups = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_list);
		groups.performItemClick(null, position, position);
	}

	/** Picks a category that rescans at once and waits for the rescan. */
	private void chooseCategory(int position) throws InterruptedException {
		ListAdapter old = list.getAdapter();
		openCategory(position);
		awaitList(old);
	}

	private String lastDir() {
		return AppConfig.getLastDir(activity);
	}

	@Test
	public void scanListsFoldersAndRoms() {
		// Folders come first, then names ignoring case; readme.txt is dropped because it is not
		// .zip or .fba, and ddragon shows its listcn.txt title.
		assertEquals(Arrays.asList(activity.getString(R.string.upLevelDir), "sub", "双截龙", "kof98",
				"sf2", "unknown"), titles());
		// sub holds a.zip and b.txt, so its row counts 2 entries.
		assertEquals("files:2", row(1).get("GameName"));
		// 2048 bytes shows as 2.0 KB, while the 10-byte sf2.zip stays in bytes.
		assertEquals("ddragon.zip  (2.0 KB)", row(2).get("GameName"));
		assertEquals("sf2.zip  (10 Bytes)", row(4).get("GameName"));
	}

	@Test
	public void folderAndUpRowsMoveAndSaveTheFolder() throws Exception {
		// Entering sub saves it as lastDir, and b.txt is filtered out there.
		click(1);
		assertEquals(new File(roms, "sub").getPath(), lastDir());
		assertEquals(Arrays.asList(activity.getString(R.string.upLevelDir), "a"), titles());
		click(0);
		assertEquals(roms.getPath(), lastDir());
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void tappingARomShowsTheDialog() throws Exception {
		list.performItemClick(null, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.dialog_button_ok));
	}

	@Test
	public void categoriesShowOnlyTheirRoms() throws Exception {
		// Supported means listed in romtable.txt: unknown drops out while the sub folder stays.
		chooseCategory(1);
		assertEquals(Arrays.asList("sub", "双截龙", "kof98", "sf2"), titles().subList(1, 5));
		assertEquals(5, titles().size());

		openCategory(3);
		// Item 0 is CPS1, first in BOARDS, and leaves only sf2.
		chooseItem(0);
		assertEquals(Arrays.asList("sub", "sf2"), titles().subList(1, 3));
		assertEquals(3, titles().size());

		openCategory(4);
		// Item 0 is Fight, first in TYPES, and keeps kof98 and sf2.
		chooseItem(0);
		assertEquals(Arrays.asList("sub", "kof98", "sf2"), titles().subList(1, 4));
		assertEquals(4, titles().size());

		chooseCategory(0);
		longClick(2);
		// In all ROMs, row 2 is ddragon; item 0 of its long-press menu makes it a favourite.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		chooseCategory(2);
		assertEquals(Arrays.asList("sub", "双截龙"), titles().subList(1, 3));
		assertEquals(3, titles().size());
		longClick(2);
		// Item 1 of the same menu removes the favourite and rescans, leaving the up row and sub.
		chooseItem(1);
		assertEquals(2, titles().size());
	}

	@Test
	public void deleteAfterConfirmationRemovesTheFileAndRow() throws Exception {
		// Row 4 is sf2; item 2 asks for confirmation, and the positive button deletes the file and
		// rescans.
		longClick(4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListAdapter old = list.getAdapter();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitList(old);
		assertFalse(new File(roms, "sf2.zip").exists());
		assertFalse(titles().contains("sf2"));
	}

	@Test
	public void backTwiceFinishes() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// One back press leaves the activity running; only the second finishes it.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
