/*
 * Browses a ROM folder and lists its subfolders and game files with icons, localized titles and
 * sizes, and lets the user move up and down the directory tree. A scan shows a progress dialog,
 * then a worker thread runs fillRoms, which rebuilds listItem through searchRoms and posts to
 * handler. The handler refreshes the list on the main thread and closes the dialog. Row 0 of
 * listItem is always the parent-directory entry, so the click handlers treat id 0 as "go up" and
 * use every other id as a direct index into listItem. Tapping a file opens a dialog, long-pressing
 * opens a favorites and delete menu, and Back must be pressed twice within one second to leave.
 */
package com.calrarex.arcapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.arc.R;
import com.calrarex.common.FileUtil;
import com.calrarex.common.FileWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListAct extends Activity {
	static public String USERID = "2000";
	static public int PORDER = 0;
	static public int START_MODE = 0;

	/**
	 * Folder being shown; written on every navigation and in onPause through
	 * AppConfig.saveLastDir, and restored from AppConfig.getLastDir in onCreate.
	 */
	private String curDir = null;
	/**
	 * Last directory listing, written by the scan in loadResources and in searchAndFillRoms before
	 * fillRoms turns it into rows.
	 */
	private FileWrapper[] listFiles;
	ProgressDialog prgDialog = null;
	private ListView listView;
	Button menuBtn;
	/**
	 * Filled by readRomNameFile; searchRoms looks names up by the lowercased file name without
	 * extension, so keys only match when the file stores them in lowercase.
	 */
	HashMap<String,String> cnNames;
	/**
	 * Row maps keyed GameThumb, GameTitle, GameName and GamePath. fillRoms replaces the whole list
	 * on each scan instead of clearing it.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	Exit exit = new Exit();

	/**
	 * Row id from the last click or long press; the favorites and delete dialogs read
	 * listItem.get(rowId) later, so it must still index the same list when they fire.
	 */
	int rowId = -1;
	/**
	 * Position of the last tapped row, which updateListView scrolls back to after a refresh.
	 */
	private int lastPosition;


	private ListView lv_group;
	private PopupWindow popupWindow;
	private View view;
	private List<String> groups;

	boolean overLayVisible;// whether overLay prompt Window is visible
	boolean overLayEnable; // listener on
	private TextView tvOverlay;// TextView for prompting the first character
	private WindowManager windowManager;// window manager
	private View mainView;

	/**载入ROM名称列表**/
	void readRomNameFile(String filePath) {
		// Assigned before the file is opened, so searchRoms can still call cnNames.get when the
		// file is missing.
		cnNames = new HashMap<String, String>();
		try {
			FileInputStream stream = new FileInputStream(filePath);
			InputStreamReader reader = new InputStreamReader(stream, "GBK");
			BufferedReader buffReader = new BufferedReader(reader);
			String line = buffReader.readLine();
			while (line != null) {
				// 只处理英文名和中文名匹配的
				line = line.trim();
				int index = line.indexOf(",");
				// The value needs at least one character between the two dropped ends; abc,"" has
				// index 3 and length 6, and 5 < 5 fails, so the line is skipped.
				if (index > 0 && index + 2 < line.length() - 1) {
					String key = line.substring(0, index);
					// 不加逗号，也不加空格，去掉两边的逗号和引号
					String val = line.substring(index + 2, line.length() - 1);
					cnNames.put(key, val);
				}
				line = buffReader.readLine();
			}
			buffReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAdView() {
	}

	/**
	 * Shows the progress dialog on the calling UI thread, then moves the name-file read and the
	 * directory scan to a new thread. The dialog is closed later by handler after fillRoms posts
	 * its message.
	 */
	void loadResources() {
		// 弹出进度条
		prgDialog = ProgressDialog.show(this, getResources().getText(
				R.string.prg_title), getResources().getText(
				R.string.prg_findgame), true);

		new Thread() {
			public void run() {
				// 读取ROM中文名称列表
				readRomNameFile(AppConfig.INFO_PATH + "listcn.txt");

				// 扫描并加载Rom
				listFiles = FileUtil.listSortedFiles(new File(curDir));
				fillRoms(listFiles);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first, ahead of every AppConfig read further down.
		AppConfig.initialise(this);
		// Android only accepts window features before setContentView, so this call has to stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		mainView = inflater.inflate(R.layout.listview, null);
		setContentView(mainView);
		wangpuAdInit();
		// Adds the index overlay as a separate window; onDestroy removes it again.
		initOverlay();

		listView = (ListView) findViewById(R.id.filelist);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(listClickListener);
		listView.setOnItemLongClickListener(listLongClickListener);
		listView.setOnScrollListener(new ListViewOnScrollListener());
		// Enables the overlay only while a finger is on the list, so a fling that keeps going
		// after release shows no letter. Returning false leaves scrolling and clicks to the
		// ListView.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					overLayEnable = true;
					if (tvOverlay != null) {
						tvOverlay.setVisibility(View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					overLayEnable = false;
					if (tvOverlay != null) {
						tvOverlay.setVisibility(View.INVISIBLE);
					}
					break;
				}
				return false;
			}
		});

		// curDir has to be set before loadResources, because its worker thread scans this folder.
		curDir = AppConfig.getLastDir(this);
		loadResources();
		// 创建按钮
		menuBtn = (Button) findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWindow(v);
			}
		});
	}

	/**
	 * init overlay window for show quick index
	 */
	private void initOverlay() {
		// Inflates the TextView that shows the first letter of a title while the list scrolls, and
		// adds it to the window manager as its own window. It is not focusable and not touchable,
		// so touches pass through to the list beneath. It stays attached until onDestroy removes
		// it.
		tvOverlay = (TextView) View.inflate(this, R.layout.overlay, null);
		windowManager = getWindowManager();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		windowManager.addView(tvOverlay, layoutParams);
	}

	/**
	 * new a class to implement the OnItemClickListener interface to listener
	 * the Item click event
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		// SimpleAdapter uses the position as the row id, so id indexes listItem directly. Row 0
		// moves to the parent folder, a directory row descends into it, and a file row opens the
		// RomOpen dialog. Each directory change is saved at once.
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			if (tvOverlay != null) {
				tvOverlay.setVisibility(View.INVISIBLE);
			}
			// 标准 根据ID来读取数据
			rowId = (int) id;
			lastPosition = position;
			if (rowId == 0) {
				// 上级目录, 重新扫描
				String updir = getParentDir();
				curDir = updir;
				AppConfig.saveLastDir(GameListAct.this, curDir);
				// Unlike loadResources, this rescan runs on the UI thread with no progress dialog;
				// fillRoms still refreshes the list through handler.
				fillRoms(FileUtil.listSortedFiles(new File(updir)));
			} else {
				String path = (String) listItem.get(rowId).get("GamePath");
				File file = new File(path);
				if (file.isDirectory()) {
					// 子目录
					curDir = path;
					AppConfig.saveLastDir(GameListAct.this, curDir);
					fillRoms(FileUtil.listSortedFiles(file));
				} else {
					RomOpen();
				}
			}
		}
	};

	/**
	 * new a class to implement the OnItemLongClickListener interface to
	 * listener the Item long click event
	 */
	AdapterView.OnItemLongClickListener listLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Only rows that are existing regular files get the operation menu. Row 0 points at
		// curDir, a directory, so it never opens the menu.
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {
			// 标准 根据ID来读取数据
			rowId = (int) id;
			lastPosition = pos;
			if (tvOverlay != null) {
				tvOverlay.setVisibility(View.INVISIBLE);
			}
			String path = (String) listItem.get(rowId).get("GamePath");
			File file = new File(path);
			if (!file.exists()) {
				return false;
			}
			if (file.isDirectory()) {
				return false;
			}
			showRomOperationDlg();
			return true;
		}
	};

	/**
	 * Cuts curDir at its last slash. Examples: /sdcard/roms gives /sdcard, /sdcard gives / (slash
	 * at index 0), / stays /, and a path with no slash comes back unchanged.
	 */
	private String getParentDir() {
		int index = curDir.lastIndexOf('/');
		if (index > 0) {
			return curDir.substring(0, index);
		} else if (index == 0) {
			return "/";
		}
		return curDir;
	}

	/**
	 * Appends to listItem, so the caller must have created a fresh list first. The
	 * parent-directory row is always added, even for a null listing. Non-hidden folders show a
	 * child count, and files are kept only if AppConfig.isGameFile accepts them.
	 */
	private void searchRoms(FileWrapper[] array) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("GameThumb", R.drawable.updir);
		map.put("GameTitle", getResources().getString(R.string.upLevelDir));
		map.put("GameName", curDir);
		map.put("GamePath", curDir);
		listItem.add(map);
		if (array == null)
			return;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Tells BitmapFactory to scale icons from the default density to the screen density, so
		// they appear at the same physical size on every screen.
		opts.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
		opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		for (FileWrapper file : array) {
			if (file.mfile.isDirectory() && !file.mfile.isHidden()) {
				String path = file.mfile.getPath();
				map = new HashMap<String, Object>();
				map.put("GameThumb", R.drawable.dir);
				map.put("GameTitle", AppConfig.getNameWithExt(path));
				// File.list can return null, for example on an I/O error; the row then has no
				// subtitle.
				if (file.mfile.list() != null) {
					map.put("GameName", "files:" + file.mfile.list().length);
				}
				map.put("GamePath", path);
				listItem.add(map);
			} else if (file.mfile.isFile()) {
				String path = file.mfile.getPath();
				String strSize;
				long fileLen = file.mfile.length();
				// Limits are strict: 1,572,864 bytes gives "  (1.5 MB)", 2048 gives "  (2.0 KB)",
				// and exactly 1024 stays "  (1024 Bytes)". Rounding is to one decimal through
				// Math.round(x * 10) / 10.
				if (fileLen > 1024 * 1024) {
					float sizeMb = ((float) fileLen) / 1024 / 1024;
					strSize = "  (" + Math.round(sizeMb * 10) / 10.0F
							+ " MB)";
				} else if (fileLen > 1024) {
					float sizeKb = ((float) fileLen) / 1024;
					strSize = "  (" + Math.round(sizeKb * 10) / 10.0F
							+ " KB)";
				} else {
					strSize = "  (" + fileLen + " Bytes)";
				}

				// 根据当前配置过滤相应的文件
				if (AppConfig.isGameFile(path)) {
					map = new HashMap<String, Object>();
					String name = AppConfig.getNameNoExt(path).toLowerCase();
					// Icon names that begin with a digit get an "a" prefix, so 1941.zip looks for
					// icon/a1941.ico. The localized-name lookup below uses the name without this
					// prefix.
					if (Character.isDigit(name.charAt(0))) {
						name = "a" + name;
					}
					Bitmap bmp = BitmapFactory.decodeFile(AppConfig.INFO_PATH
							+ "icon/" + name + ".ico", opts);
					if (bmp != null) {
						map.put("GameThumb", bmp);
					} else {
						map.put("GameThumb", R.drawable.games);
					}

					String nameCN = cnNames.get(AppConfig.getNameNoExt(path).toLowerCase());
					// Title choice: the localized name with the file name and size as subtitle;
					// else for .fba files the bare name with "fba game" and size; else the bare
					// name with file name and size.
					if (nameCN != null) {
						map.put("GameTitle", nameCN);
						map.put("GameName", AppConfig.getNameWithExt(path)
								+ strSize);
					} else if (path.endsWith(".fba")) {
						map.put("GameTitle", AppConfig.getNameNoExt(path));
						map.put("GameName", "fba game" + strSize);
					} else {
						map.put("GameTitle", AppConfig.getNameNoExt(path));
						map.put("GameName", AppConfig.getNameWithExt(path)
								+ strSize);
					}
					map.put("GamePath", path);
					listItem.add(map);
				}
			}
		}
	}

	/**
	 * 扫描文件目录填写ROM列表
	 */
	private void fillRoms(FileWrapper[] array) {
		listItem = new ArrayList<HashMap<String, Object>>();
		searchRoms(array);
		handler.sendEmptyMessage(0);
	}

	/**
	 * 扫描ROM显示ROM列表
	 */
	private void searchAndFillRoms() {
		// 重新扫描
		listFiles = FileUtil.listSortedFiles(new File(curDir));
		// 显示滚动条
		prgDialog = ProgressDialog.show(this, getResources().getText(
				R.string.prg_title), getResources().getText(
				R.string.prg_findgame), true);
		// 显示列表
		new Thread() {
			public void run() {
				fillRoms(listFiles);
			}
		}.start();
	}

	/**
	 * 刷新ROM列表
	 */
	private void updateListView() {
		// A new adapter is made on every refresh. MyViewBinder is needed because SimpleAdapter by
		// itself binds only strings and Integer resource ids to an ImageView, not Bitmaps.
		SimpleAdapter listItemAdapter = new MySimpleAdapter(this, listItem,
				R.layout.file_row, new String[] { "GameThumb", "GameTitle",
						"GameName", "GamePath" }, new int[] { R.id.GameThumb,
						R.id.GameTitle, R.id.GameName, R.id.GamePath });
		listItemAdapter.setViewBinder(new MyViewBinder());
		listView.setAdapter(listItemAdapter);
		// 如果为空，提示信息
		if (listItem.size() <= 1) {
			Toast msg = Toast.makeText(this, R.string.nofile_found_msg,
					Toast.LENGTH_SHORT);
			msg.show();
		} else {
			// 恢复选择状态
			if (lastPosition >= 0 && lastPosition < listView.getCount()) {
				listView.setSelection(lastPosition);
			} else if (listView.getCount() > 0) {
				listView.setSelection(listView.getCount() - 1);
			}
		}
	}

	/*
	 * 打开ROM时弹出提示框
	 */
	public boolean RomOpen() {
		Dialog dialog = showCompleteDialog(this);
		dialog.show();
		return true;
	}

	/**
	 * Override method of activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 记录最后活动窗口路径
		AppConfig.saveLastDir(this, curDir);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The overlay was added to the window manager directly, not to the layout, so it has to be
		// removed by hand here.
		windowManager.removeView(tvOverlay);
		wangpuAdExit();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * First Back shows a toast and arms Exit for one second; a second Back inside that second
	 * finishes the activity. Example: presses 0.6 s apart exit, presses 1.2 s apart only show the
	 * toast twice.
	 */
	private void pressAgainExit() {
		if (exit.isExit()) {
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.exit_msg,
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pressAgainExit();
			return true;
		}
		return super.onKeyUp(keyCode, msg);
	}

	// ---------------------------handler-------------------------------------------//
	/**
	 * handler for refresh listview
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateListView();
			if (prgDialog.isShowing()) {
				prgDialog.cancel();
			}
		}
	};

	/** private class to implement the ListViewonscroll listener ****/
	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		private static final String TAG = "ListViewOnScrollListener";

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			overLayVisible = true;
			// The letter is hidden once the finger lets go or the list comes to rest.
			if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
				tvOverlay.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!overLayEnable)
				return;
			if (overLayVisible && firstVisibleItem >= 0) {
				// The letter comes from the middle visible row: first 10 and 8 visible gives row
				// 14. It is hidden when the list is at the top or the last row is visible.
				int middleIndex = firstVisibleItem + visibleItemCount / 2;
				String value = (String) listItem.get(middleIndex)
						.get("GameTitle");
				if (value.length() > 0) {
					tvOverlay.setText(value.substring(0, 1));
					tvOverlay.setVisibility(View.VISIBLE);
				}
				if (firstVisibleItem == 0
						|| firstVisibleItem + visibleItemCount == listItem
								.size()) {
					tvOverlay.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	// ---------------------------wangpu ad-------------------------------------------//
	void wangpuAdInit() {
	}

	void wangpuAdExit() {
	}

	// ---------------------------list item-------------------------------------------//
	/**
	 * show the category popup window
	 */
	private void showWindow(View parent) {
		// The popup and its group list are built once and reused. Positions 0 to 4 follow the
		// order of groups: 0 to 2 set curListMode to the same number and rescan only when the mode
		// actually changes, while 3 and 4 open a further dialog that sets modes 3 and 4.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.game_catagory, null);
			lv_group = (ListView) view.findViewById(R.id.lv_list);
			groups = new ArrayList<String>();
			groups.add(getResources().getString(R.string.RomAll));
			groups.add(getResources().getString(R.string.RomSupport));
			groups.add(getResources().getString(R.string.RomMyFavor));
			groups.add(getResources().getString(R.string.RomSystem));
			groups.add(getResources().getString(R.string.RomGameType));
			GroupAdapter groupAdapter = new GroupAdapter(this, groups);
			lv_group.setAdapter(groupAdapter);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int xPos = manager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, 0, 0);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				switch (position) {
				case 0:
					// 全部ROM
					menuBtn.setText(R.string.RomAll);
					if (AppConfig.curListMode != 0) {
						AppConfig.curListMode = 0;
						searchAndFillRoms();
					}
					break;
				case 1:
					// 适合我的ROM
					menuBtn.setText(R.string.RomSupport);
					if (AppConfig.curListMode != 1) {
						AppConfig.curListMode = 1;
						searchAndFillRoms();
					}
					break;
				case 2:
					// 我的收藏
					menuBtn.setText(R.string.RomMyFavor);
					if (AppConfig.curListMode != 2) {
						AppConfig.curListMode = 2;
						searchAndFillRoms();
					}
					break;
				case 3:
					// 按系统归类
					showSelectBoardDlg();
					break;
				case 4:
					// 按游戏类型归类
					showSelectGameTypeDlg();
					break;
				default:
					break;
				}
			}

		});
	}

	/************************************************************
	 * ROM 右键操作弹出对话框 *
	 ************************************************************/
	void showRomOperationDlg() {
		// Menu order is add to favorites, remove from favorites, delete. rowId was set by the long
		// press that opened the menu. Removing rescans only while the favorites view (mode 2) is
		// shown. Deleting asks for confirmation and rescans only when File.delete succeeds.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 加入到我的收藏
					String gamePath = (String) listItem.get(rowId).get(
							"GamePath");
					AppConfig.addFavorite(GameListAct.this, gamePath);
				} else if (which == 1) {
					// 从我的收藏中删除
					String gamePath = (String) listItem.get(rowId).get(
							"GamePath");
					AppConfig.removeFavorite(GameListAct.this, gamePath);
					if (AppConfig.curListMode == 2) {
						searchAndFillRoms();
					}
				} else if (which == 2) {
					// 删除本游戏
					DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 确定删除文件
							String romPath = (String) listItem.get(rowId).get(
									"GamePath");
							File fDel = new File(romPath);
							if (fDel.delete()) {
								// 重新刷列表
								searchAndFillRoms();
							}
						}
					};
					new AlertDialog.Builder(GameListAct.this)
							.setTitle(R.string.DlgTitle)
							.setMessage(R.string.DlgMsgDeleteFile)
							.setPositiveButton(R.string.DlgYes, yesListener)
							.setNegativeButton(R.string.DlgNo, null).show();
				}
			}
		};
		// 创建对话框
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// 基于列表对话框
		String[] group = new String[] {
				getResources().getString(R.string.RomAddFavor),
				getResources().getString(R.string.RomDelFavor),
				getResources().getString(R.string.RomDelete) };
		b.setItems(group, clickListener);
		// 创建对话框
		AlertDialog dlg = b.create();
		// 显示对话框
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/************************************************************
	 * 按系统归类(选择板子类型) *
	 ************************************************************/
	void showSelectBoardDlg() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes this ID array, so its order must match the labels passed to
				// setItems below. The choice sets list mode 3 and curBoardType to the chosen
				// index, then rescans.
				int[] ID = { R.string.BoardCPS1, R.string.BoardCPS2,
						R.string.BoardCPS3, R.string.BoardNEOGEO,
						R.string.BoardPGM, R.string.BoardOthers, };
				/* 用户单击了列表项目 */
				menuBtn.setText(ID[which]);
				AppConfig.curListMode = 3;
				AppConfig.curBoardType = which;
				searchAndFillRoms();
			}
		};
		// 创建对话框
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// 基于列表对话框
		String[] group = new String[] {
				getResources().getString(R.string.BoardCPS1),
				getResources().getString(R.string.BoardCPS2),
				getResources().getString(R.string.BoardCPS3),
				getResources().getString(R.string.BoardNEOGEO),
				getResources().getString(R.string.BoardPGM),
				getResources().getString(R.string.BoardOthers), };
		b.setItems(group, clickListener);
		// 创建对话框
		AlertDialog dlg = b.create();
		// 显示对话框
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/************************************************************
	 * 按类型分类(选择游戏类型) *
	 ************************************************************/
	void showSelectGameTypeDlg() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same alignment rule as the board dialog: which picks both the button label and
				// curGameType, and the list mode becomes 4 before the rescan.
				int[] ID = { R.string.TypeFight, R.string.TypeAction,
						R.string.TypeShoot, R.string.TypeSports,
						R.string.TypeCasual, R.string.TypeOthers, };
				menuBtn.setText(ID[which]);
				AppConfig.curListMode = 4;
				AppConfig.curGameType = which;
				searchAndFillRoms();
			}
		};
		// 创建对话框
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// 基于列表对话框
		String[] group = new String[] {
				getResources().getString(R.string.TypeFight),
				getResources().getString(R.string.TypeAction),
				getResources().getString(R.string.TypeShoot),
				getResources().getString(R.string.TypeSports),
				getResources().getString(R.string.TypeCasual),
				getResources().getString(R.string.TypeOthers), };
		b.setItems(group, clickListener);
		// 创建对话框
		AlertDialog dlg = b.create();
		// 显示对话框
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * 创建提示框
	 */
	public Dialog showCompleteDialog(Context context) {
		// Builds a styled dialog from bind_dialog and fills its title, message and button labels
		// from fixed strings, with the description line hidden. OK dismisses it and opens a fixed
		// web address through ACTION_VIEW; Cancel only dismisses it.
		final Dialog mDialog = new Dialog(context,R.style.MyDialog);
		mDialog.setContentView(R.layout.bind_dialog);
		Button dialog_button_cancel = (Button) mDialog.findViewById(R.id.dialog_button_cancel);
		Button dialog_button_ok = (Button) mDialog.findViewById(R.id.dialog_button_ok);
		TextView tip_title = (TextView) mDialog.findViewById(R.id.tip_title);
		TextView dialog_content = (TextView) mDialog.findViewById(R.id.dialog_content);
		TextView dialog_desci = (TextView) mDialog.findViewById(R.id.dialog_desci);
		tip_title.setText("\u93bb\u612e\u305a");
		dialog_content.setText("\u9354\u72ba\u6d47ROM\u6fb6\u8fab\u89e6\u951b\u5c83\ue1ec\u6d93\u5b2d\u6d47\u93ac\u66df\ufffd\u66df\u7236\u93b4\u5fd3\u5dfa\u9423\u546f\u5e3a\u7f01\u5fd3\u5400\u5a13\u544a\u5799\u935d\ue6e4");
		dialog_desci.setVisibility(View.GONE);
		dialog_button_ok.setText("\u9353\u5d85\u7dda\u6d93\u5b2d\u6d47");
		dialog_button_cancel.setText("\u9359\u6828\u79f7");
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mDialog != null&&mDialog.isShowing()){
					mDialog.dismiss();
				}

				Uri uri = Uri.parse("http://m.gameportal.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mDialog != null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
		return mDialog;
	}

	/**
	 * internal class for the exit process
	 * */
	class Exit {
		/**
		 * Armed flag that a delayed task clears again; it is read on the main thread and cleared
		 * on the background thread.
		 */
		private volatile boolean isExit = false;
		private Runnable task = new Runnable() {
			@Override
			public void run() {
				isExit = false;
				Looper.myLooper().quit();
			}
		};

		/**
		 * Sets the flag and posts the reset 1000 ms later on a newly started HandlerThread's
		 * looper, which gives the one-second window for the second Back press; the reset then
		 * quits that looper, so its thread ends.
		 */
		public void doExitInOneSecond() {
			isExit = true;
			HandlerThread doTask = new HandlerThread("doTask");
			doTask.start();
			new Handler(doTask.getLooper()).postDelayed(task, 1000);
		}

		public boolean isExit() {
			return isExit;
		}

		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}

	}

	/**
	 * reload item view
	 * */
	class MySimpleAdapter extends SimpleAdapter {
		/**
		 * Hands construction and row building to SimpleAdapter; getView returns the row that super
		 * builds.
		 */
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			return super.getView(position, contentView, parent);
		}

	}

	/**
	 * override the class to :bind data to view
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder {

		/**
		 * Returns true only when a Bitmap goes into an ImageView. Returning false lets
		 * SimpleAdapter bind strings and Integer drawable ids itself, so the dir and games
		 * drawables still show.
		 */
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			if (view instanceof ImageView && data instanceof Bitmap) {
				// 如果ViewBinder处理了数据绑定，则返回true；否则返回false
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				return true;
			}
			return false;
		}

	}
}
