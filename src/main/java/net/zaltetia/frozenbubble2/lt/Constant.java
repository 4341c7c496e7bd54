/*
 * Collects the shared string keys and values the game uses: names for stored progress, flags and
 * item counts, purchase product codes, payment result and order-info field names, and the
 * DialogType values that dialogs pass back through DialogDelegate callbacks. FrozenBubble reads
 * and writes several of these through ShareBaseUtil and passes the product codes to ShopUtil.
 */
package net.zaltetia.frozenbubble2.lt;

public class Constant {
	
    public static final String LAZYERID = "YOUR_ZALTETIA_ID";
	
	public static final String PREFS_NAME = "net.zaltetia.frozenbubble.unicom";
    public static final String PREFS_LY = "ly";
    /**
     * FrozenBubble.onPause writes the current level index under PREF_LEVEL and raises the value
     * under PREFS_TOP_LEVEL only when the current index is higher.
     */
    public static final String PREFS_TOP_LEVEL = "topLevel";
    public static final String PREF_LEVEL = "level";
    /**
     * FrozenBubble.onCreate reads PREF_CHALLENGE_MODE as a stored boolean defaulting to false, but
     * reads PREF_CHALLENGE2USERID from the intent extras and passes that id to
     * GameView.playChallenge.
     */
    public static final String PREF_CHALLENGE_MODE = "challenge_mode";
    public static final String PREF_CHALLENGE2USERID = "challenge_to_user_id";
    public static final String PREF_HAS_UNLOCK_CHALLENGE = "has_unlock_challenge";
    public static final String PREF_UNLOCK_ALL_LEVEL = "unlock_all_level";
    public static final String Level_1_Falg = "level_1_flag";
    public static final String level_2_Flag = "level_2_flag";
    public final static int LEVEL_NEED_UPDATE = 1;
    /**
     * Stored item counts: FrozenBubble reads them with a default of 0, lets the player use an item
     * only at 1 or more, and otherwise opens the shop.
     */
    public final static String ITEM_SKIP = "item_skip";
    public final static String ITEM_CHANGE_BALL = "item_change_ball";
    public final static String ITEM_LIFE = "item_life";
    
    /**
     * Product codes handed to ShopUtil; FrozenBubble buys pSuprise2 when the surprise gift dialog
     * is confirmed.
     */
    public static final String pPass = "passgift";
	public static final String pSuprise1 = "suprise1";
	public static final String pSuprise2 = "suprise2";
    
    public static final String PREFS_PAGE_UNCLOCK = "unlock";
	public static final String S_FULL_VERSION = "1";
	public static final String S_SKIP_20 = "2";
	public static final String S_TIP_20 = "3";
	public static final String S_TIP_40 = "4";
	public static final String S_TIP_60 = "5";
    
    public static final String EXIT_ACTION = "exit_ation";
		
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	public static final String STRING_ERROR_CODE = "error_code";
	public static final String STRING_MSG_CODE = "msg_code";
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_PAY_STATUS = "pay_status";
	
    // Request orderInfo strings.
    public static final String ORDER_INFO_GAMETYPE = "gameType";
	public static final String ORDER_INFO_NOTIFY_ADDRESS = "notifyAddress";
	public static final String ORDER_INFO_INSTANCE_ID = "instanceID";
	public static final String ORDER_INFO_SKY_ID = "skyId";
	public static final String ORDER_INFO_PORTAL_ID = "portalId";
	public static final String ORDER_INFO_CHANNEL_ID = "channelId";
	public static final String ORDER_INFO_PAY_TYPE = "payType";
	public static final String ORDER_INFO_PAY_METHOD = "payMethod";
	public static final String ORDER_INFO_MERCHANT_ID = "merchantId";
	public static final String ORDER_INFO_MERCHANT_SIGN = "merchantSign";
	public static final String ORDER_INFO_SYSTEMID = "systemId";
	public static final String ORDER_INFO_APP_NAME = "appName"; 
	public static final String ORDER_INFO_APP_VER = "appVersion";
	public static final String ORDER_INFO_PRODUCT_NAME = "productName";
	public static final String ORDER_INFO_PRICE = "price";
	public static final String ORDER_INFO_APP_ID = "appId";
	public static final String ORDER_INFO_ORDER_ID = "orderId";
	public static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	public static final String ORDER_INFO_TEST_ENV = "testEnvironment";
	public static final String ORDER_INFO_CARD_TYPE_INDEX = "cardTypeIndex";
	public static final String ORDER_INFO_RESERVED1 = "reserved1";
	public static final String ORDER_INFO_RESERVED2 = "reserved2";
	public static final String ORDER_INFO_RESERVED3 = "reserved3";
    
    /**
     * Tells a DialogDelegate which dialog raised its callback; FrozenBubble opens the shop with
     * Dialog_Suprise_GIFT2, and in its confirmCallBack only that value starts a purchase.
     */
    public static enum DialogType{
    	NONE,
    	Dialog_NewBie, Dialog_Pass_FREE,Dialog_Pass_GIFT,Dialog_Suprise_GIFT1,Dialog_Suprise_GIFT2,Dialog_Suprise_FREE
    }
}
