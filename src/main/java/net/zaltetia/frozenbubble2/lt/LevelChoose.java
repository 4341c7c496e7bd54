/*
 * Shows a paged grid of levels, twenty per page, and starts the game on any level the player has
 * reached. The level file from assets sets the level count through LevelManager, and the highest
 * reached level is read from shared preferences in onCreate and again in onStart, so the grid
 * picks up a changed value each time the screen comes back. The prev and next buttons move through
 * pages via showPage, which clamps the page and calls renderList. A grid tap is turned back into a
 * level index with the same page arithmetic, and only reached levels start FrozenBubble.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.zaltetia.util.ActivityUtil;
import net.zaltetia.util.ShareBaseUtil;

public class LevelChoose extends Activity {

    /**
     * Levels per page; renderList, showPage, onStart and the tap handler all convert between page,
     * grid position and level index with it, so they must agree.
     */
    private final int pageLevels = 20;
    private final int packageNeedUnlock = 20;
    private LevelManager levelManager;
    /**
     * Stays 0 if reading the asset throws, since it is only assigned inside the try.
     */
    private int totalLevels = 0;
    private ShareBaseUtil shareBaseUtil;
    private final int costLY = 20;
    private TextView txt_ly;
    private int topLevel, pageNumber;
    private boolean isFullversion;
    private ImageButton btn_prev, btn_next;
    private GridView levelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.noNotificationBar(this);
        setContentView(R.layout.level_choose);
        shareBaseUtil = new ShareBaseUtil(this);

        // The whole asset is read into one buffer sized by available() and handed to LevelManager
        // along with the stored top level.
        try {
            InputStream levelStream = getAssets().open("levels.txt");
            byte[] buffer = new byte[levelStream.available()];
            levelStream.read(buffer);
            levelStream.close();
            topLevel = shareBaseUtil.GetInt(Constant.PREFS_TOP_LEVEL, 0);
            levelManager = new LevelManager(buffer, topLevel);
            totalLevels=levelManager.getTotalLevel();
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViews();
        setListeners();
        topLevel = shareBaseUtil.GetInt(Constant.PREFS_TOP_LEVEL, 0);
        // Opens on the page holding the top level: with topLevel 45 and 20 per page this is page
        // 2.
        pageNumber = topLevel / pageLevels;
        int ly = shareBaseUtil.GetInt(Constant.ITEM_LIFE, 0);
        txt_ly.setText(String.valueOf(ly));
    }

    private void findViews() {
        btn_prev = (ImageButton) findViewById(R.id.btn_prev);
        btn_next = (ImageButton) findViewById(R.id.btn_next);
        txt_ly=(TextView)findViewById(R.id.txt_life);
    }

    private void setListeners() {
        btn_prev.setOnClickListener(btnClkListener);
        btn_next.setOnClickListener(btnClkListener);
    }

    private View.OnClickListener btnClkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_prev:
                    showPage(-1);
                    break;
                case R.id.btn_next:
                    showPage(1);
                    break;
            }
        }
    };

    private void showPage(int offset) {
        pageNumber = pageNumber + offset;
        if (pageNumber <= 0) {
            pageNumber = 0;
        }
        // Last page index from the level count: 100 levels give pages 0 to 4. The lower clamp runs
        // before this upper one.
        int maxPage = (totalLevels / pageLevels) - 1;
        if (pageNumber >= maxPage) {
            pageNumber = maxPage;
        }
        renderList(pageNumber);
    }

    public void onStart() {
        super.onStart();
        // Re-reads the top level and jumps back to its page on every start, so paging done before
        // leaving the screen is not kept.
        topLevel = shareBaseUtil.GetInt(Constant.PREFS_TOP_LEVEL, 0);
        pageNumber = topLevel / pageLevels;
        renderList(pageNumber);
    }

    private void renderList(int pageno) {
        // The life count is refreshed on every render as well as in onCreate.
        int ly = shareBaseUtil.GetInt(Constant.ITEM_LIFE, 0);
        txt_ly.setText(String.valueOf(ly));

        levelLayout = (GridView) findViewById(R.id.level_grid);
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < pageLevels; i++) {
            // Level indexes are zero-based: on page 2, position 0 is level 40, labelled 41.
            int lv = i + pageno * pageLevels;
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Only levels above topLevel get the unclear image, so topLevel itself counts as
            // reached.
            if (lv > topLevel) {
                map.put("ItemImage", R.drawable.lv_unclear);
            } else {
                map.put("ItemImage", R.drawable.lv_clear);
            }
            map.put("ItemText", lv + 1);
            items.add(map);
        }
        SimpleAdapter saImageItems = new SimpleAdapter(this, items,
                R.layout.level_item,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        levelLayout.setAdapter(saImageItems);
        levelLayout.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg) {
            // Uses the same arithmetic as renderList with the current pageNumber, so position 5 on
            // page 2 is level 45; taps on levels above topLevel do nothing.
            int lv = pos + pageNumber * pageLevels;
            if (lv <= topLevel) {
                // Challenge mode is cleared and the chosen zero-based level stored in shared
                // preferences before FrozenBubble is started.
                shareBaseUtil.Put(Constant.PREF_CHALLENGE_MODE, false);
                shareBaseUtil.Put(Constant.PREF_LEVEL, lv);
                Intent intent = new Intent(LevelChoose.this, FrozenBubble.class);
                startActivity(intent);
            }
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
}
