/*
 * Sells one in-game product per instance through the pay SDK and grants the items once payment
 * succeeds. makePurchase builds a signed query-string order from the product ID's point number,
 * price, name and description, then starts the SDK on the UI thread with a fresh PayHandler. The
 * SDK's result message (what 1000) is split into key/value pairs: a result_status of 0 leads to
 * deliverProduct, any other value to a failure toast; both paths report to the ShopDelegate. The
 * context is cast to Activity, so it must be one.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.lyhtgh.pay.SdkPayServer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.zaltetia.util.ShareBaseUtil;

/**
 * 处理商品购买
 *
 */
public class ShopUtil {

	/**
	 * Compared case-insensitively with Constant.pPass and Constant.pSuprise2; any other ID is
	 * treated as the third gift pack in every getter and in deliverProduct.
	 */
	private String mProductID = "";
	private Context mContext = null;
	
	/**
	 * Used both as the prefix of each order ID and as the appId field of the signed order.
	 */
	private String appID = "APP_ID_PLACEHOLDER";
	private String merchantId = "MERCHANT_ID_PLACEHOLDER";
	/**
	 * Passed to getSignature as the signing key only; it never appears in the order string itself.
	 */
	private String merchantPWD = "MERCHANT_PASSWORD_PLACEHOLDER";
	
	/**
	 * Replaced on every payOrderInfo call; the no-argument Handler binds to the Looper of the
	 * thread calling makePurchase, so that thread must have one.
	 */
	private PayHandler mPayHandler = null;
	private SdkPayServer mSkyPayServer = null;
	private ShopDelegate mShopDelegate = null;
	private ShareBaseUtil shareBaseUtil = null;

	protected ShopUtil(Context context, String productID, ShopDelegate shopDelegate) {
		mContext = context;
		shareBaseUtil = new ShareBaseUtil(mContext);
		this.mProductID = productID;
		this.mShopDelegate = shopDelegate;
	}

	/**
	 * The four getters share one three-way branch on mProductID, so a new product must be added to
	 * all of them, and to deliverProduct, together.
	 */
	private String getDescByProductID() {
		String info = null;

		if (mProductID.equalsIgnoreCase(Constant.pPass)) {

			info = "恭喜过关！少侠，你的人品如此出众，竟然获得了购买过关大礼包的机会，10个爱心，10个跳过本关道具，只需信息费X.XX元。";
		} else {
			if (mProductID.equalsIgnoreCase(Constant.pSuprise2)) {

				info = "VIP专属礼包，以少侠的人品，挑战1000关不在话下。10个跳过本关，10个换球道具，轻松拿下，只需信息费X.XX元。";
			} else {

				info = "VIP专属礼包，以少侠的人品，挑战1000关不在话下。10个爱心，10个换球道具，轻松拿下，只需信息费X.XX元。";
			}
		}
		return info;
	}

	private String getNameByProductID() {
		String name = null;

		if (mProductID.equalsIgnoreCase(Constant.pPass)) {
			name = "过关大礼包";
		} else {
			if (mProductID.equalsIgnoreCase(Constant.pSuprise2)) {
				name = "惊喜礼包2";
			} else {
				name = "惊喜礼包1";
			}
		}
		return name;
	}

	/**
	 * pPass gives 1000, pSuprise2 gives 1200, anything else 1600; payOrderInfo calls this twice,
	 * once for the signature and once for the order string.
	 */
	private int getPriceByProductID() {
		int price = 0;

		if (mProductID.equalsIgnoreCase(Constant.pPass)) {

			price = 1000;
		} else {

			if (mProductID.equalsIgnoreCase(Constant.pSuprise2)) {

				price = 1200;
			} else {
				price = 1600;
			}
		}

		return price;
	}

	/**
	 * pPass maps to "3", pSuprise2 to "2" and every other ID to "1".
	 */
	private String getPayPointNumByProductID() {
		String payPointNum = null;

		if (mProductID.equalsIgnoreCase(Constant.pPass)) {

			payPointNum = "3";
		} else {

			if (mProductID.equalsIgnoreCase(Constant.pSuprise2)) {

				payPointNum = "2";
			} else {
				payPointNum = "1";
			}
		}

		return payPointNum;
	}

	/**
	 * pay the product.
	 * 
	 * 
	 */
	public void makePurchase() {
		// The order and its handler are built on the calling thread; only the SDK call is posted
		// to the UI thread.
		final Activity activity = (Activity) mContext;
		final String orderInfo = payOrderInfo();
		activity.runOnUiThread(new Runnable() {

			public void run() {
				SdkPayServer.getInstance().startSdkServerPay(activity,
						mPayHandler, orderInfo);
			}
		});
	}

	/**
	 * 购买特定的商品成功时调用，给用户派发特定的东西。
	 * 
	 * 
	 */
	private void deliverProduct() {

		// Every branch adds fixed counts to the stored totals, shows a toast and logs a
		// MobclickAgent event before the delegate is told of success.
		if (mProductID.equalsIgnoreCase(Constant.pPass)) {
			buySkipItem(10);
			buyLifeItem();
			// The pass pack also sets the unlock-all-levels flag, which the other packs never
			// touch.
			shareBaseUtil.Put(Constant.PREF_UNLOCK_ALL_LEVEL, true);
			showToast("恭喜你成功购买过关大礼包，获得10个爱心和10个跳过关卡道具!");
			MobclickAgent.onEvent(mContext, "PPL_FEE_FULLVERSION_SUCCESS");

		} else if (mProductID.equalsIgnoreCase(Constant.pSuprise2)) {
			buyChangeBall(10);
			buySkipItem(10);
			showToast("恭喜你成功购买过关大礼包，获得10个换球道具和10个跳过关卡道具!");
			MobclickAgent.onEvent(mContext, "PPL_FEE_SKIP_20_SUCCESS");
		} else {
			buyChangeBall(10);
			buyLifeItem();
			showToast("恭喜你成功购买过关大礼包，获得10个换球道具和10个爱心!");
			MobclickAgent.onEvent(mContext, "PPL_FEE_TIP_20_SUCCESS");
		}

		// Runs only after the items have been written, so the delegate sees the new counts.
		mShopDelegate.completeShopCallBack(this.mProductID, true);

	}

	/**
	 * The signature covers the same fields in the same order as the query string; a field changed
	 * in one place but not the other will not match its signature.
	 */
	private String payOrderInfo() {
		mPayHandler = new PayHandler();
		mSkyPayServer = SdkPayServer.getInstance();
		// 商户订单号
		String orderId = appID + "-" + SystemClock.elapsedRealtime();
		// 商户应用版本号
		String appVer = "1";
		// 商户应用名称
		String appName = "开心泡泡龙1000关";
		// 收费点编号
		String pointNum = getPayPointNumByProductID();
		// 商品描述
		String orderDesc = getDescByProductID();
		// 商品名称
		String productName = getNameByProductID();
		// 商户CP的渠道id
		String cpChannelId = GameChannel.getChannelName(mContext);
		// 商户应用在SDK中的渠道id
		String sdkChannelId = "1000";
		// 支付方式
		String payType = "1";
		// 游戏类型
		String gameType = "0";

		// 生成加密签名信息

		String signature = mSkyPayServer.getSignature(merchantPWD, "orderId",
				orderId, "merchantId", merchantId, "appId", appID, "appVersion",
				appVer, "appName", appName, "payPointNum", pointNum, "price",
				getPriceByProductID(), "productName", productName, "orderDesc",
				orderDesc, "cpChannelId", cpChannelId, "sdkChannelId",
				sdkChannelId, "payType", payType, "gameType", gameType);
		// 拼接订单信息，末尾附加签名
		String info = "orderId=" + orderId + "&merchantId=" + merchantId
				+ "&appId=" + appID + "&appVersion=" + appVer + "&appName="
				+ appName + "&payPointNum=" + pointNum + "&price="
				+ getPriceByProductID() + "&productName=" + productName
				+ "&orderDesc=" + orderDesc + "&cpChannelId=" + cpChannelId
				+ "&sdkChannelId=" + sdkChannelId + "&payType=" + payType
				+ "&gameType=" + gameType + "&merchantSign=" + signature
				+ "&showUIKey=SHOW_UI_KEY_PLACEHOLDER";
		return info;
	}

	/**
	 * Handles only messages with what 1000; other codes just reach the base Handler.
	 */
	private class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 收到支付结果
			if (msg.what == 1000) {

				String resultstr = (String) msg.obj;
				// Splitting on both '&' and '=' flattens "result_status=0&failed_code=x" into
				// [result_status, 0, failed_code, x], so even indexes are keys and the next index
				// is the value.
				String[] resultarr = resultstr.split("&|=");
				// 包含支付结果的键值对集合
				Map<String, String> resultmap = new HashMap<String, String>();
				for (int i = 0; i < resultarr.length; i += 2)
					resultmap.put(resultarr[i], resultarr[i + 1]);
				String result = resultmap.get("result_status");
				// A missing result_status is treated as a failure, the same as any non-zero
				// status.
				if (result != null && Integer.parseInt(result) == 0) {// 支付成功
					deliverProduct();

				} else {// 支付失败,将失败码提示给用户
					showToast("购买失败，请稍后再试!"
							+ "付费失败："
							+ resultmap.get("failed_code"));
					ShopUtil.this.mShopDelegate.completeShopCallBack(
							ShopUtil.this.mProductID, false);
				}
				return;
			}
		}
	}

	/**
	 * Always adds exactly 10 lives, while the skip and change-ball helpers take the amount as an
	 * argument.
	 */
	private void buyLifeItem() {
		int lifeCount = shareBaseUtil.GetInt(Constant.ITEM_LIFE, 0);
		lifeCount += 10;
		shareBaseUtil.Put(Constant.ITEM_LIFE, lifeCount);
	}

	/**
	 * Reads the stored count (0 if unset), adds val and writes it back, e.g. 3 stored plus 10
	 * gives 13.
	 */
	private void buySkipItem(int val) {
		int oldSkipItem = shareBaseUtil
				.GetInt(Constant.ITEM_SKIP, 0);
		int newSkipItem = oldSkipItem + val;
		shareBaseUtil.Put(Constant.ITEM_SKIP, newSkipItem);
	}

	private void buyChangeBall(int val) {
		int oldItem = shareBaseUtil.GetInt(
				Constant.ITEM_CHANGE_BALL, 0);
		int newItem = oldItem + val;
		shareBaseUtil.Put(Constant.ITEM_CHANGE_BALL, newItem);
	}

	/**
	 * Posts to the UI thread, so PayHandler and other callers can use it from any thread.
	 */
	public void showToast(final String info) {
		final Activity act = (Activity) mContext;
		act.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(act, info, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
