/*
 * Store screen: a ListActivity showing four entries read from string resources. A tap compares the
 * row's text with string resources to choose the matching info string, and resume and pause are
 * reported to MobclickAgent.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.zaltetia.util.ActivityUtil;
import net.zaltetia.util.ShareBaseUtil;

public class Store extends ListActivity {
	private ShareBaseUtil shareBaseUtil = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the notification bar before the layout is set.
		ActivityUtil.noNotificationBar(this);
		setContentView(R.layout.store);
		shareBaseUtil = new ShareBaseUtil(this);

		setupItems();
	}

	private void setupItems() {

		// The order of fillList fixes the rows: skip 20 first, then the three tip entries.
		final List<String> items = fillList();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);
		setListAdapter(adapter);
	}

	private List<String> fillList() {
		final List<String> items = new ArrayList<String>();

		items.add(this.getString(R.string.store_skip_20));
		items.add(this.getString(R.string.store_tip_20));
		items.add(this.getString(R.string.store_tip_40));
		items.add(this.getString(R.string.store_tip_60));
		return items;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Safe to cast because simple_list_item_1 rows are TextViews.
		final TextView tv = (TextView) v;
		final String str = tv.getText().toString();
		String info = "";

		// Matches on the displayed text rather than on the position, so every entry needs its own
		// distinct string; with no match, info stays empty.
		if (str.equalsIgnoreCase(this.getString(R.string.update))) {
			// 检查更新
			info = this.getString(R.string.update_info);
		} else if (str.equalsIgnoreCase(this.getString(R.string.store_skip_20))) {
			info = this.getString(R.string.store_skip20_info);
		} else if (str.equalsIgnoreCase(this.getString(R.string.store_tip_20))) {
			info = this.getString(R.string.store_tip20_info);
		} else if (str.equalsIgnoreCase(this.getString(R.string.store_tip_40))) {
			info = this.getString(R.string.store_tip40_info);
		} else if (str.equalsIgnoreCase(this.getString(R.string.store_tip_60))) {
			info = this.getString(R.string.store_tip60_info);
		} 
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent needs onResume and onPause in pairs so it can time each session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
