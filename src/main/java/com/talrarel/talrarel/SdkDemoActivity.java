package com.talrarel.talrarel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.talrarel.talrarel.core.TalraRel;
import com.talrarel.talrarel.core.TalraRelCallBack;
import com.talrarel.talrarel.core.Resp;

import net.zaltetia.frozenbubble2.lt.R;

public final class SdkDemoActivity extends Activity {

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		//初始化SDK，仅在应用初始化时初始化一次即可
		TalraRel.init(
				1007,//游戏ID,由运营提供
				"YOUR_GAME_KEY",//加密KEY,由运营提供
				"113",//渠道ID
				this,//宿主Activity
				true//是否输出调试信息
				);
		
		final Activity activity = this;
		
		//查询策略
		TalraRel.querySdk(new TalraRelCallBack(){
			@Override
			public final void handleMessage(final Message msg)
	        {
				// what is 1 with a Resp in obj on completion, and 0 on any failure. This runs on
				// the main thread because the callback was created there.
				if(msg.what==1){
					Resp result = (Resp)msg.obj;
					Toast.makeText(activity.getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity.getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				}
	        }
		});
	}
	
}
