/*
 * Start screen that launches the emulator for one bundled game, limits how often it can be started
 * through a counter in shared preferences, and shows or hides two promo buttons. onCreate makes
 * sure the game files are on disk, reads the counter and ad switch from preferences, lowers the
 * stored counter by one, then asks a remote config service for values and writes them back to
 * preferences. The in-memory counter is read before the decrement, so the current session checks
 * the pre-decrement value. startGame passes the emulator a JSON string naming the rom path without
 * its extension.
 */
package sjl.game.calrarex.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.papa.aso.httplib.AdCfg;
import com.papa.aso.httplib.CommonRequestBean;
import com.papa.aso.httplib.CommonRequestMessage;
import com.papa.aso.httplib.ConfigData;
import com.papa.aso.httplib.DemoCfg;
import com.papa.aso.httplib.HttpCallback;
import com.papa.aso.httplib.HttpUtile;
import com.papa.aso.httplib.MetaUtils;
import com.papa.aso.httplib.RequestArgs;
import com.papa.aso.httplib.ResultMainBean;
import com.papa.aso.httplib.ResultMessageBean;
import com.papa.aso.httplib.Sign;
import com.calrarex.arc.EmuActivity;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameListAct;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {


    /**
     * Time of the last back press; it starts at 0, so the first press always shows the toast.
     */
    private long exitTime;
    private String root = "http://api.games.example/app/app_copy_right_game_cfg";
    private ImageView loading_fight;
    private ImageView loading_more;

    /**
     * Remains true until the remote config has set the start-up count once.
     */
    private boolean firstplay;
    /**
     * Counter value as read at creation, before the stored value is lowered.
     */
    private int palyNumber;
    /**
     * Sent in the config request and matched against game_id in the returned entries; the JSON
     * given to the emulator carries its own gameID literal.
     */
    private String gameId = "194620466";
    /**
     * Opened by both promo buttons.
     */
    private static final String WEB_URL = "http://www.games.example/ad123/ddragon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatService.trackCustomEvent(this, "onCreate", "");
        // The returned path is discarded here; startGame calls this again to get it.
        FileUtil.isGameExist(this);
        findViewById(R.id.loading_game).setOnClickListener(this);
        loading_fight = (ImageView) findViewById(R.id.loading_fight);
        loading_fight.setOnClickListener(this);
        loading_more = (ImageView) findViewById(R.id.loading_more);
        loading_more.setOnClickListener(this);
        // Keys used: FreeToPlay (default 5), firstPaly (default true) and adSwitch (default "0").
        final SharedPreferences pref = getSharedPreferences("com.papa.aso.prefDefalut", Context.MODE_PRIVATE);
        palyNumber = pref.getInt("FreeToPlay", 5);
        firstplay = pref.getBoolean("firstPaly", true);
        // adSwitch 1 显示，0不显示
        String adSwitch = pref.getString("adSwitch", "0");
        // Initial visibility uses the cached switch; the server response may change it below.
        if (TextUtils.equals("1", adSwitch)) {
            loading_fight.setVisibility(View.VISIBLE);
            loading_more.setVisibility(View.VISIBLE);
        } else {
            loading_fight.setVisibility(View.GONE);
            loading_more.setVisibility(View.GONE);
        }
        Editor mEditor = pref.edit();
        //开启过一次进入游戏，次数减1
        mEditor.putInt("FreeToPlay", (palyNumber - 1));
        mEditor.commit();

        final CommonRequestBean request = new CommonRequestBean();
        request.setDeviceid(Sign.getDviceId(this));
        MetaUtils.getAd(this);
        CommonRequestMessage requestMessage = new CommonRequestMessage();
        requestMessage.setArgs(new RequestArgs(gameId, MetaUtils.getAd(this)));
        requestMessage.setModeltype("");
        request.setMessages(requestMessage);
        request.setRequesttype("load");
        request.setSign(Sign.getSign(MainActivity.this));
        request.setVersion(Sign.getVersion(MainActivity.this));
        // The request completes asynchronously; the callback may update preferences and the promo
        // buttons.
        HttpUtile.getCFGData(request, new HttpCallback() {
            @Override
            public void onSuccess(ResultMainBean resultMainBean) {
                Log.e("xxxxx", "success ");
                // Each missing level of the response ends the callback with nothing changed.
                if (resultMainBean == null) {
                    return;
                }
                ResultMessageBean messageBean = resultMainBean.getMessages();
                if (messageBean == null) {
                    return;
                }
                ConfigData configData = messageBean.getData();
                if (configData == null) {
                    return;
                }
                List<AdCfg> adCfgs = configData.getAd_cfg();
                List<DemoCfg> demoCfgs = configData.getDemo_cfg();

                // Uses the flag read at creation. The server's start_up value replaces the stored
                // counter but not palyNumber, so it applies from the next launch, where it is
                // lowered by one again (start_up 3 gives palyNumber 3 and stores 2). Only the
                // first matching entry is used.
                if (firstplay) {
                    for (DemoCfg d : demoCfgs) {
                        if (gameId.equals(d.getGame_id())) {
                            Editor mEditor = pref.edit();
                            mEditor.putInt("FreeToPlay", d.getStart_up());
                            mEditor.putBoolean("firstPaly", false);
                            mEditor.commit();
                            break;
                        }
                    }
                }
                // The switch is saved so the next creation starts with the same visibility, and it
                // is applied to the buttons right away.
                for (AdCfg ad : adCfgs) {
                    if (gameId.equals(ad.getGame_id())) {
                        String adSwitch = ad.getAd_switch();
                        Editor mEditor = pref.edit();
                        mEditor.putString("adSwitch", adSwitch);
                        mEditor.commit();
                        if (TextUtils.equals("1", adSwitch)) {
                            loading_fight.setVisibility(View.VISIBLE);
                            loading_more.setVisibility(View.VISIBLE);
                        } else {
                            loading_fight.setVisibility(View.GONE);
                            loading_more.setVisibility(View.GONE);
                        }
                        break;
                    }

                }
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("xxxxx", "failed");
            }
        });
    }
    
    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.loading_game:
                // Checks the value read at creation, so a session that began with 1 can still
                // start the game.
                if ((palyNumber) <= 0) {
                    Toast.makeText(this, "免费试玩次数以用完", Toast.LENGTH_LONG).show();
                } else {
                    startGame();
                }
                break;
            case R.id.loading_fight:
            case R.id.loading_more:
                // Any exception, such as no app being able to handle ACTION_VIEW, is swallowed and
                // the click does nothing.
                try {
                    Uri uri = Uri.parse(WEB_URL);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(mIntent);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    private void startGame() {
        String path = FileUtil.isGameExist(this);

        // With "" from FileUtil the file does not exist, so the click does nothing.
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setClass(this, EmuActivity.class);
            Bundle bundle = new Bundle();
            // Drops the extension, e.g. ".../ddragon.zip" becomes ".../ddragon".
            path = path.substring(0, path.lastIndexOf("."));
            // Built by concatenation: startMode and porder are inserted unquoted, and the other
            // fields are inserted as quoted strings.
            String json =
                    "{\"romPath\":\"" + path + "\",\"startMode\":" + GameListAct.START_MODE + ",\"userID\":\"" + GameListAct.USERID + "\",\"gameID\":\"509474702\",\"version\":\"2\",\"roomID\":\"10001\",\"serverIP\":\""
                            + "192.168.78.6" + "\",\"serverPort\":\"5369\",\"plugin_area_val\":4,\"porder\":"
                            + GameListAct.PORDER + "}";
            bundle.putString("jsonData", json);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
            AppConfig.logD("RomOpen:" + path);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms exits. Example: a press at t=10000 records the time; a
            // press at t=11500 differs by 1500, so the activity finishes and the process ends.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(MainActivity.this, getString(R.string.exit_msg),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Consumes back, so the default back handling never closes the screen on the first
            // press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
