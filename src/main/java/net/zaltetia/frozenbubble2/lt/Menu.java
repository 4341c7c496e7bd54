/*
 * Runs the main menu. It initialises the GameOnline and TalraRel SDKs with a channel key read from
 * manifest metadata, sets up sound through SoundManager, and sends button taps to the level
 * chooser, the help screen, the GameOnline chat or a sound toggle. Every tap first plays the click
 * sound. The back key and airplane mode each raise a confirm dialog whose yes button finishes the
 * activity, and only the back-key dialog also uninitialises the pay SDK. Analytics are reported in
 * onResume and onPause, and SoundManager is released in onDestroy.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.gc.gmonline.GameOnline;
import com.talrarel.talrarel.core.TalraRel;
import com.lyhtgh.pay.SdkPayServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import net.zaltetia.util.ActivityUtil;
import net.zaltetia.util.ManifestManagerUtil;

public class Menu extends Activity {
    private ImageButton btn_start;
    private ImageButton btn_aboutus;
    private Button btn_sound;
    private Button btn_more;
    private Button btn_help;
    private ImageButton btn_store;
    private SoundManager mSoundManager;
    /**
     * Set in onCreate and returned by getActivityInstance; nothing in this class resets it, so it
     * keeps the last created menu.
     */
    public static Activity actInstance;

    /**
     * gameID, gameAppKey and channelKey are passed to both SDK init calls in onCreate.
     */
    public int gameID = 0;
    public String gameAppKey = "YOUR_GAME_APP_KEY";
    public String channelKey;
    public String channelName = "UMENG_CHANNEL";//key需要跟AndroidManifest.xml中的名称相同

    /**
     * Reads the system airplane-mode setting, treating a missing value as off through the default
     * of 0.
     */
    private boolean isAirplaneModeOn() {
        return Settings.System.getInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.noNotificationBar(this);
        ActivityUtil.noTitleBar(this);
        setContentView(R.layout.menu);
        actInstance = this;

        // channelKey is read before the SDK calls because both init calls take it. TalraRel.statis
        // runs only after TalraRel.init.
        channelKey = new ManifestManagerUtil(this).getMetaData(channelName).toString();
        GameOnline.init(this, gameID, channelKey, gameAppKey);
        TalraRel.init(gameID, gameAppKey, channelKey, this, false);
        TalraRel.statis();

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // This must be created before findViews, which calls showSoundStatus and reads the sound
        // state from it.
        mSoundManager = new SoundManager(this);
        findViews();
        setListeners();
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // With airplane mode on at creation the player is offered to quit at once; choosing no
        // leaves the menu running normally.
        if (isAirplaneModeOn()) {
            showExit();
        }
    }

    public static Object getActivityInstance() {
        return (actInstance);
    }

    private void findViews() {
        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_aboutus = (ImageButton) findViewById(R.id.btn_aboutus);
        btn_help = (Button) findViewById(R.id.btn_help);
        btn_store = (ImageButton) findViewById(R.id.btn_store);
        btn_sound = (Button) findViewById(R.id.btn_sound);
        btn_more = (Button) this.findViewById(R.id.btn_more);
        // The more and help buttons are hidden here, yet setListeners still gives them the shared
        // listener.
        btn_more.setVisibility(View.GONE);
        btn_help.setVisibility(View.GONE);
        // Sets the sound button's image from the current sound state.
        showSoundStatus();
    }


    private void setListeners() {
        btn_start.setOnClickListener(btnClkListener);
        btn_aboutus.setOnClickListener(btnClkListener);
        btn_help.setOnClickListener(btnClkListener);
        btn_store.setOnClickListener(btnClkListener);
        btn_sound.setOnClickListener(btnClkListener);
        btn_more.setOnClickListener(btnClkListener);
    }

    private View.OnClickListener btnClkListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            // The click sound plays for every button, including the sound toggle itself, before
            // that button's action runs.
            mSoundManager.playSound(FrozenBubble.SOUND_CLICK);
            // Dispatches on the view id; an unmatched id falls to default and only the click sound
            // happens.
            switch (v.getId()) {
                case R.id.btn_start:
                    intent.setClass(Menu.this, LevelChoose.class);
                    startActivity(intent);
                    break;
                case R.id.btn_aboutus:
                    Intent it = new Intent();
                    it.setClass(Menu.this, Help.class);
                    startActivity(it);
                    break;
                case R.id.btn_store:
                    GameOnline.openChat(Menu.this);
                    break;
                // Opens a fixed web page through an ACTION_VIEW intent; this can only run if the
                // hidden button is shown again.
                case R.id.btn_more: {
                    String url = "http://203.0.113.10/gcly.html";
                    Intent moreIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(moreIntent);
                    break;
                }
                case R.id.btn_sound:
                    // Toggles the sound state, then redraws the button so its image matches the
                    // new state.
                    mSoundManager.setSound();
                    showSoundStatus();
                    break;
                default:
                    break;
            }
        }
    };

    private void showSoundStatus() {
        // On and off states map to two separate background images.
        if (mSoundManager.getSound()) {
            btn_sound.setBackgroundResource(R.drawable.m_sound_on_s);
        } else {
            btn_sound.setBackgroundResource(R.drawable.m_sound_off_s);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SoundManager resources are released and the reference dropped when the activity is
        // destroyed.
        mSoundManager.cleanUp();
        mSoundManager = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the exit confirmation, so the menu is not closed by
        // back directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExit();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showDialogExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.exit_game);
        builder.setMessage(R.string.exit_game_msg);
        builder.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Yes uninitialises the pay SDK before finishing the activity.
                SdkPayServer.getInstance().unInitSdkPayServer();
                finish();
            }
        });
        // The no button has an empty handler, so the dialog just closes.
        builder.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void showExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.exit_game);
        // The message is a literal string rather than a string resource, and the yes button here
        // only finishes without uninitialising the pay SDK.
        builder.setMessage("您的手机处于飞行模式，请问是否需要退出游戏！");
        builder.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.create().show();
    }
}
