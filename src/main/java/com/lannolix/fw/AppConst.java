/*
 * Holds the app's fixed values: result codes, map keys for customer, term, category and item data,
 * display text, and a server address for each call. All are public instance fields rather than
 * static or final, so a caller must create an instance to read them, and each instance can
 * reassign its own copy.
 */
package com.lannolix.fw;

public class AppConst {
	/**
	 * Result codes are strings, "0" for success and "1" for failure, so they are compared as text.
	 */
	public String 	OK_CODE="0";	
	public String 	NG_CODE="1";	
	public String APP_NAME="Sample.Order.AN";
	public String	KEY_CUST_NAME="cust_name";
	public String	KEY_CUST_PASS="cust_password";
	public String	KEY_CUST_ID="cust_id";
	public String	KEY_TERM_ID="term_id";	
	
	public String	KEY_TOP_ID="top_id";	
	public String	KEY_TOP_NAME="top_name";		
	public String	KEY_2ND_ID="2nd_id";		
	public String	KEY_2ND_NAME="2nd_name";
	public String	KEY_ITEM_ID="item_id";	
	public String	KEY_ITEM_NAME="item_name";		
	/**
	 * The two numbers pair with the two labels below: 0 with STR_EA04_RECEIVE and 1 with
	 * STR_EA04_ORDER.
	 */
	public int NUM_EA04_RECEIVE=0;
	public int NUM_EA04_ORDER=1;
	public String STR_EA04_RECEIVE="受注";
	public String STR_EA04_ORDER="注文";
	public String STR_EB06_PRICE_UNIT="円";
	public String STR_MSG_001="注文します、よろしいですか？";
	public String STR_MSG_002="注文が完了しました。";
	
	public String URL_LOGIN      ="http://shop-backend.example/order/php/MAB001.php";
	public String URL_LIST       ="http://shop-backend.example/order/php/MAB002.php";	
	public String URL_TERM       ="http://shop-backend.example/order/php/MAB004.php";
	public String URL_CAT_TOP   ="http://shop-backend.example/order/php/MAC001.php";	
	public String URL_CAT_2ND   ="http://shop-backend.example/order/php/MAC002.php";
	public String URL_CAT_ITEM ="http://shop-backend.example/order/php/MAC003.php";
	
	public String URL_CAT_ITEM2 ="http://shop-backend.example/order/php/MAC004.php";
	public String URL_UPDATE ="http://shop-backend.example/order/php/MAC005.php";
	
	public String KEY_PREF_USR  ="com.example.app.order.eafm001_preferences";

	
}
