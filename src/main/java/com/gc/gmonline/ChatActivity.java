/*
 * Runs a chat screen. The send button trims the typed text and, if anything is left, clears the
 * field and posts the text to the server's /chat on a new thread, along with the device and app
 * values from DeviceInit. The reply is parsed as a JSON array, and that array replaces the whole
 * message list on the UI thread. ChatAdapter then draws each message with a right or left layout,
 * chosen by its "from" field. If the request or the parsing fails, NetUtil's error dialog is shown
 * instead.
 */
package com.gc.gmonline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gmonline.common.DeviceInit;
import com.gc.gmonline.net.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltetia.frozenbubble2.lt.R;
import net.zaltetia.util.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online chat: sends the typed message with the device's values and shows the conversation that
 * the server returns, the device's own messages on the right.
 */
public class ChatActivity extends Activity {

	private EditText ev_chatcontent;
	/**
	 * Read by ChatAdapter and changed only on the UI thread, each change followed by
	 * notifyDataSetChanged, so the list and the adapter's count agree during layout.
	 */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature request once
		// content is set.
		ActivityUtil.noTitleBar(this);
		setContentView(R.layout.gc_layout_chat);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);
		ev_chatcontent = (EditText) findViewById(R.id.ev_chatcontent);
		adapter = new ChatAdapter();
		((ListView) findViewById(R.id.techan_xListView)).setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only input is dropped: "   " sends nothing and leaves the field as it
				// is.
				String content = ev_chatcontent.getText().toString().trim();
				if (content.length() > 0) {
					ev_chatcontent.setText("");
					send(content);
				}
			}
		});
	}

	private void send(String content) {
		// Filled on the UI thread and read by the worker only after start(), which makes its
		// contents visible to that thread.
		final Map<String, String> params = new HashMap<String, String>();
		put(params, "content", content);
		put(params, "time", String.valueOf(System.currentTimeMillis()));
		put(params, "imei", DeviceInit.deviceInfo.imei);
		put(params, "simSerial", DeviceInit.deviceInfo.simSerial);
		put(params, "androidId", DeviceInit.deviceInfo.androidId);
		put(params, "model", DeviceInit.deviceInfo.model);
		put(params, "appId", DeviceInit.netUtil.getAppId());
		put(params, "channel", DeviceInit.netUtil.getChannel());
		put(params, "packageName", DeviceInit.netUtil.packageName);
		put(params, "versionName", DeviceInit.netUtil.versionName);
		// Each tap starts its own thread, so replies to two quick taps may come back in either
		// order, and the last one to arrive sets the list.
		new Thread(new Runnable() {
			public void run() {
				try {
					String reply = NetUtil.post(GameOnline.getServerUrl() + "/chat",
							NetUtil.buildParams(params, "chat", true), true);
					// The server answers with the whole conversation, not just the new message, so
					// the list is replaced rather than appended to.
					final JSONArray conversation = new JSONArray(reply);
					runOnUiThread(new Runnable() {
						public void run() {
							messages.clear();
							for (int i = 0; i < conversation.length(); i++) {
								messages.add(conversation.optJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							NetUtil.showErrorDialog(ChatActivity.this);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * A value the device lacks is left out, since the signed JSON cannot carry a null.
	 */
	private static void put(Map<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/**
	 * With two view types, a recycled row handed back for a position always came from that
	 * position's layout, so a message never lands on the wrong side.
	 */
	private class ChatAdapter extends BaseAdapter {
		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is a message whose from is "device"; any other or missing sender gives 0, the
			// left layout.
			return "device".equals(messages.get(position).optString("from")) ? 1 : 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// A recycled view is kept as it is, and only its two texts are set again.
			if (view == null) {
				view = getLayoutInflater().inflate(getItemViewType(position) == 1
						? R.layout.gc_chatting_msg_right : R.layout.gc_chatting_msg_left, parent, false);
			}
			// A missing time or content shows as an empty text, because optString returns ""
			// instead of throwing.
			JSONObject message = messages.get(position);
			((TextView) view.findViewById(R.id.tv_chat_time)).setText(message.optString("time"));
			((TextView) view.findViewById(R.id.tv_chat_content)).setText(message.optString("content"));
			return view;
		}
	}
}
