/*
 * Runs the bubble game screen. onCreate picks one of three start paths: challenge mode from a
 * stored flag, a normal start, or a custom level set passed as a byte array extra. It builds a
 * GameView and overlays skip, change-ball and sound buttons in the bottom-right corner. Skip and
 * change-ball each spend one stored item through a confirm dialog, or open a ShopDialog when the
 * count is below one; confirming that dialog starts a purchase through ShopUtil. Mode, sound and
 * rush settings are static and shared by every instance. onPause stores the current and highest
 * level, and the game thread saves and restores its own state through the instance Bundle.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lyhtgh.pay.SdkPayServer;
import com.umeng.analytics.MobclickAgent;

import net.zaltetia.frozenbubble2.lt.Constant.DialogType;
import net.zaltetia.util.ActivityUtil;
import net.zaltetia.util.ShareBaseUtil;

/**
 * Implements both delegates so the ShopDialog and ShopUtil it creates can report back to it.
 */
public class FrozenBubble extends Activity implements DialogDelegate, ShopDelegate{

    /**
     * Sound indexes run 0 to 8, and NUM_SOUNDS is their count, so a table sized by it has one slot
     * per sound.
     */
    public static final int NUM_SOUNDS = 9;
    public static final int SOUND_WON = 0;
    public static final int SOUND_LOST = 1;
    public static final int SOUND_LAUNCH = 2;
    public static final int SOUND_CLICK = 3;
    public static final int SOUND_DESTROY = 4;
    public static final int SOUND_REBOUND = 5;
    public static final int SOUND_STICK = 6;
    public static final int SOUND_HURRY = 7;
    public static final int SOUND_NEWROOT = 8;

    public static final int GAME_NORMAL = 0;

    public static final int MENU_HELP = 1;
    public static final int MENU_NEW_GAME = 2;

    /**
     * Static fields, so they keep their values when the Activity is recreated in the same process;
     * the synchronized accessors below lock on the class.
     */
    private static int gameMode = GAME_NORMAL;
    private static boolean soundOn = true;
    private static boolean dontRushMe = false;

    /**
     * Ball picked in the change-ball dialog, 1 to 8; GameView receives it minus one.
     */
    private int chooseBall;
    private GameView.GameThread mGameThread;
    private GameView mGameView;
    private boolean fullscreen = true;
    private Button btn_skip;
    private Button btn_change_ball;
    private Button btn_sound;
    /**
     * True only after onCreate took the custom-levels path; onPause uses it to choose the
     * levelCustom key over PREF_LEVEL.
     */
    private boolean activityCustomStarted = false;

    private ShareBaseUtil shareBaseUtil;

    /*关卡挑战跳转*/
    private boolean isChallengeMode = false;//是否悬疑挑战

    /**
     * Sets the Application layout depending on if it's in fullscreen mode or
     * not
     */
    private void setFullscreen() {
        // Each branch sets one window flag and clears its opposite so both are never set together;
        // requestLayout makes the GameView lay out again for the new size, so mGameView must exist
        // before this runs.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        mGameView.requestLayout();
    }

    public static synchronized void setMode(final int newMode) {
        gameMode = newMode;
    }

    public static synchronized int getMode() {
        return gameMode;
    }

    public static synchronized boolean getSoundOn() {
        return soundOn;
    }

    /**
     * Toggles the flag; the getter is synchronized on the same class lock, so the read and the
     * write happen under one lock hold.
     */
    public static synchronized void setSoundOn() {
        soundOn = !getSoundOn();
    }

    public static synchronized void setSoundOn(final boolean so) {
        soundOn = so;
    }

    public static synchronized boolean getDontRushMe() {
        return dontRushMe;
    }

    public static synchronized void setDontRushMe(final boolean dont) {
        dontRushMe = dont;
    }

    /**
     * Invoked when the Activity is created.
     * 
     * @param savedInstanceState
     *            a Bundle containing state saved from a previous execution, or
     *            null if this is a new execution
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys adjust the music stream while this Activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityUtil.noTitleBar(this);

        shareBaseUtil = new ShareBaseUtil(FrozenBubble.this);

        // 判断是否自定义启动
        Intent intent = getIntent();

        // The stored challenge flag is checked before the intent, so a challenge start wins even
        // when a levels extra is present.
        isChallengeMode = shareBaseUtil.GetBoolean(Constant.PREF_CHALLENGE_MODE, false);
        /*闯关挑战模式*/
        if(isChallengeMode){
        	String mChallengeToUserId = intent.getExtras().getString(Constant.PREF_CHALLENGE2USERID);
            setContentView(R.layout.game);
            LinearLayout layout = (LinearLayout) findViewById(R.id.game);
            mGameView = new GameView(this, null);
            mGameView.playChallenge(mChallengeToUserId);
            layout.addView(mGameView);
            
        }else if(intent == null || intent.getExtras() == null
        		|| !intent.getExtras().containsKey("levels")){//普通关卡启动

            // Normal launch, taken when no "levels" extra is present.
            activityCustomStarted = false;
            setContentView(R.layout.game);
            LinearLayout layout = (LinearLayout) findViewById(R.id.game);       
            mGameView = new GameView(this, null);
            layout.addView(mGameView);
            
        } else {//用户自定义关卡启动
            // The start level is the intent's startingLevel extra if present, else the stored
            // levelCustom index, else 0; -2 marks a missing extra, so with no extra and a stored 4
            // the game starts at 4.
            int startingLevel = shareBaseUtil.GetInt("levelCustom", 0);
            final int startingLevelIntent = intent.getIntExtra("startingLevel", -2);
            if (startingLevelIntent != -2) {
                startingLevel = startingLevelIntent;
            }
            activityCustomStarted = true;
            // On this path the GameView itself is the content view instead of the game layout, and
            // the buttons added below are laid over it.
            mGameView = new GameView(this, intent.getExtras().getByteArray("levels"),
                    startingLevel);
            setContentView(mGameView);
        }

        // The skip icon is decoded only for its width, which spaces the other buttons: change-ball
        // sits size+20 px from the right edge, left of skip, and sound sits size+10 px from the
        // bottom, above skip.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_skip);
		final int size = bitmap.getWidth();
		
        // add skip button
        btn_skip = new Button(this);
        btn_skip.setBackgroundResource(R.drawable.btn_skip);
        btn_skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A skip count of at least one opens the confirm dialog; otherwise the shop dialog
                // opens, and confirming it reaches confirmCallBack here.
                if(shareBaseUtil.GetInt(Constant.ITEM_SKIP, 0)>=1) showDialog("SKIP");
            	else {
            		ShopDialog shopDialog = new ShopDialog(FrozenBubble.this,DialogType.Dialog_Suprise_GIFT2,FrozenBubble.this);
            		shopDialog.show();
            	}
            }
        });

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Skip sits 10 px in from the right and bottom edges.
        lps.setMargins(0, 0, 10, 10);
        addContentView(btn_skip, lps);

        // add change ball button
        btn_change_ball = new Button(this);
        btn_change_ball.setBackgroundResource(R.drawable.btn_change_ball);
        btn_change_ball.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as skip, with the change-ball count.
                if(shareBaseUtil.GetInt(Constant.ITEM_CHANGE_BALL, 0)>=1) showDialog("CHANGE_BALL");
        		else {
        			ShopDialog shopDialog = new ShopDialog(FrozenBubble.this,DialogType.Dialog_Suprise_GIFT2,FrozenBubble.this);
        			shopDialog.show();
        		}
            }
        });

        FrameLayout.LayoutParams lpcb = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpcb.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lpcb.setMargins(0, 0, size + 20, 10);
        addContentView(btn_change_ball, lpcb);

        // add sound button
        btn_sound = new Button(this);
        btn_sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared static flag directly, then updates the icon; the call below
                // sets the first icon to match the flag at start.
                soundOn = !soundOn;
                showSoundStatus();
            }
        });
        showSoundStatus();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, 10, size + 10);
        addContentView(btn_sound, lp);

        // The thread is fetched once and reused by onPause and onSaveInstanceState.
        mGameThread = mGameView.getThread();

        // The Bundle is non-null only when Android recreates the Activity, so only then is the
        // previous game restored.
        if (savedInstanceState != null) {
            // we are being restored: resume a previous game
            mGameThread.restoreState(savedInstanceState);
        }
        mGameView.requestFocus();

        setFullscreen();

        // Prepares the payment SDK as each Activity is created, before a shop dialog can start a
        // purchase.
        SdkPayServer.getInstance().initSdkPayServer();
    }

    private void showSoundStatus() {
		if (soundOn)
			btn_sound.setBackgroundResource(R.drawable.m_sound_on);
		else
			btn_sound.setBackgroundResource(R.drawable.m_sound_off);
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Called when the Activity is about to lose focus, pauses the game thread
     * and saves the level progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Pauses the game before its level index is read and stored.
        mGameView.getThread().pause();

        Intent intent = getIntent();
        // Normal starts store the index under PREF_LEVEL and custom level sets under levelCustom;
        // both raise PREFS_TOP_LEVEL only when the index is higher, so current 7 over a stored 5
        // writes 7 while 3 leaves 5. Challenge games store nothing.
        if (intent == null || !activityCustomStarted) {
        	
        	if(!isChallengeMode){
	        	shareBaseUtil.Put(Constant.PREF_LEVEL, mGameThread.getCurrentLevelIndex());
	
	            int topLevel = shareBaseUtil.GetInt(Constant.PREFS_TOP_LEVEL, 0);
	            if (mGameThread.getCurrentLevelIndex() > topLevel) {
	                shareBaseUtil.Put(Constant.PREFS_TOP_LEVEL, mGameThread.getCurrentLevelIndex());
	            }
        	}
        } else {
        	if(!isChallengeMode){
        		shareBaseUtil.Put("levelCustom", mGameThread.getCurrentLevelIndex());
        	
	            int topLevel = shareBaseUtil.GetInt(Constant.PREFS_TOP_LEVEL, 0);
	            if (mGameThread.getCurrentLevelIndex() > topLevel) {
	                shareBaseUtil.Put(Constant.PREFS_TOP_LEVEL, mGameThread.getCurrentLevelIndex());
	            }
        	}
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cleanUp, the references are dropped so the finished Activity no longer holds the
        // view or its thread.
        if (mGameView != null) {
            mGameView.cleanUp();
        }
        mGameView = null;
        mGameThread = null;
    }

    /**
     * Notification that something is about to happen, to give the Activity a
     * chance to save state.
     * 
     * @param outState
     *            a Bundle into which this Activity should save its state
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // just have the View's thread save its state into our Bundle
        super.onSaveInstanceState(outState);
        // The thread writes its game state into this Bundle, which onCreate later passes to
        // restoreState.
        mGameThread.saveState(outState);
    }

    private void showDialog(final String type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (type.equals("SKIP")) {
        	// The count is read once when the dialog opens, and confirming stores that count minus
        	// one, so 3 becomes 2.
        	final int skipItem = shareBaseUtil.GetInt(Constant.ITEM_SKIP,0);
			String info = getString(R.string.skip_info);
			// The skip_info text is filled in with the current skip count.
			builder.setMessage(String.format(info,skipItem));
            builder.setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                	shareBaseUtil.Put(Constant.ITEM_SKIP, skipItem - 1);
                    Toast.makeText(FrozenBubble.this, getString(R.string.level_skipped),
                            Toast.LENGTH_SHORT).show();
                    mGameView.skipLevel();
                    dialog.cancel();
                }
            });
            builder.create().show();
        } else if (type.equals("CHANGE_BALL")) {
            final int changeItem = shareBaseUtil.GetInt(Constant.ITEM_CHANGE_BALL,0);
            builder.setMessage(String.format(getString(R.string.change_ball_info),changeItem));
            LayoutInflater inflater = FrozenBubble.this.getLayoutInflater();
			final View mPopView = inflater.inflate(R.layout.ball_choose, null);

			// The alert is created before the listener so the listener can cancel it once a ball
			// is chosen.
			final AlertDialog alert = builder.create();	
			alert.setView(mPopView);
			ImageButton b1 = (ImageButton)mPopView.findViewById(R.id.ball1);
			ImageButton b2 = (ImageButton)mPopView.findViewById(R.id.ball2);
			ImageButton b3 = (ImageButton)mPopView.findViewById(R.id.ball3);
			ImageButton b4 = (ImageButton)mPopView.findViewById(R.id.ball4);
			ImageButton b5 = (ImageButton)mPopView.findViewById(R.id.ball5);
			ImageButton b6 = (ImageButton)mPopView.findViewById(R.id.ball6);
			ImageButton b7 = (ImageButton)mPopView.findViewById(R.id.ball7);
			ImageButton b8 = (ImageButton)mPopView.findViewById(R.id.ball8);
			
			OnClickListener btnClkListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Maps each button id to 1 to 8; the value passed to changeBall is one lower,
					// so ball3 gives chooseBall 3 and changeBall(2).
					switch(v.getId())
					{
					case R.id.ball1: chooseBall = 1;break;
					case R.id.ball2: chooseBall = 2;break;
					case R.id.ball3: chooseBall = 3;break;
					case R.id.ball4: chooseBall = 4;break;
					case R.id.ball5: chooseBall = 5;break;
					case R.id.ball6: chooseBall = 6;break;
					case R.id.ball7: chooseBall = 7;break;
					case R.id.ball8: chooseBall = 8;break;
					}
                	// Spends one item only after a ball is picked; closing the dialog another way
                	// keeps the count.
                	shareBaseUtil.Put(Constant.ITEM_CHANGE_BALL, changeItem - 1);
					mGameView.changeBall(chooseBall-1);
					alert.cancel();
					
				}
			};
			
			b1.setOnClickListener(btnClkListener);
			b2.setOnClickListener(btnClkListener);
			b3.setOnClickListener(btnClkListener);
			b4.setOnClickListener(btnClkListener);
			b5.setOnClickListener(btnClkListener);
			b6.setOnClickListener(btnClkListener);
			b7.setOnClickListener(btnClkListener);
			b8.setOnClickListener(btnClkListener);
			
			alert.show();
        }
    }

    /**
     * Posts the toast to the UI thread so any thread can call this with a string resource id.
     */
    public void toastWithTextID(final int id) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(FrozenBubble.this, getString(id), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consuming the back key by returning true blocks the default finish; the game ends only
        // through the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExit();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialogExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.exit_game);
        builder.setMessage("确定要退出游戏，返回到关卡选择界面么？");
        builder.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // finish leads through onPause, which stores the level before the screen closes.
                FrozenBubble.this.finish();
            }
        });
        // The empty listener only closes the dialog and leaves the game running.
        builder.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

	@Override
	public void completeShopCallBack(String productID, boolean bResult) {

	}

	@Override
	public void closeCallBack(DialogType _dialogType) {
		switch(_dialogType){
		default :break;
		}
		
	}

	@Override
	public void confirmCallBack(DialogType _dialogType) {
		// Only Dialog_Suprise_GIFT2 starts a purchase, with the pSuprise2 code and this Activity
		// as both context and ShopDelegate; other types do nothing.
		switch(_dialogType){
		case Dialog_Suprise_GIFT2:
			ShopUtil shopUtil = new ShopUtil(FrozenBubble.this,Constant.pSuprise2,FrozenBubble.this);
			shopUtil.makePurchase();
			break;
		default :break;
		}
	}
}
