/*
 * Shows the items in the second-level category chosen earlier, with each item's price, and records
 * the item the user picks. On each start, proc_list reads the customer, top and second-level ids
 * from the shared preferences and heads the screen with the second-level name. build_List requests
 * the items for those three ids and maps each JSON object's ID, ITEM_NAME and PRICE into a
 * three-column in-memory cursor. Tapping a row saves the item's id and name and opens
 * EBFM006Activity. The home button reopens EBFM003Activity and the back button reopens
 * EBFM004Activity; each of these moves finishes this activity.
 */
package com.lannolix.app.order;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * item list
 *
 */
public class EBFM005Activity  extends ListActivity implements View.OnClickListener, SimpleCursorAdapter.ViewBinder{
	private static final int MENU_EXIT_ID = Menu.FIRST;
	private static final int MENU_LOGOFF_ID = Menu.FIRST + 1;
	private static final int MENU_RELOAD_ID = Menu.FIRST + 2;
    /**
     * Only ID is used, by setViewValue; the name and price columns go through the adapter's
     * default binding.
     */
    private static final int ID = 0;
    private static final int S_NAME = 1;
    private static final int PRICE = 2;    
    /**
     * "_id" comes first because the cursor adapter uses it as the row id that is passed to
     * onListItemClick.
     */
    private static final String[] FROM = { "_id", "name", "price"};
    /**
     * Matched to FROM by position, so adding a column means adding an entry to both arrays in the
     * same order.
     */
    private static final int[] TO = {
    	R.id._id_eb05,
    	R.id.lbl_eb05_name, 
    	R.id.lbl_eb05_price 
    };
 

    private AppConst m_Const = new AppConst();
    private HttpUtil m_Http = new HttpUtil();

	/***************************************************************************
	 * onCreate
	 **************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebfm005);
		
		String s_ver = get_VersionName("com.lannolix.app.order");
		setTitle( m_Const.APP_NAME + " v" + s_ver);
		
	      //set event
	      ImageButton btn_home = (ImageButton) findViewById(R.id.btn_eb05_home);
	      btn_home.setOnClickListener(this);
	      //set event
	      ImageButton button = (ImageButton) findViewById(R.id.btn_eb05_rev);
	      button.setOnClickListener(this);
	}
	
	/***************************************************************************
	 * onStart
	 **************************************************************************/
	@Override
	public void onStart() {
	    super.onStart();
	    proc_list();
	}	
	/***************************************************************************
	 * onDestroy
	 **************************************************************************/
	@Override
	public void onDestroy() {
		Log.d("onDestroy", "[stop]");
	    super.onDestroy();
	}
		
	/**
	 * onClick
	 * @param v
	 */
	public void onClick(View v) {
		Log.d("onClick", "onClick");
	      // Both buttons start an earlier screen anew instead of going back, because each earlier
	      // screen finished itself when the user picked from it.
	      if(v.getId() == R.id.btn_eb05_home){
				//call eb003
			    start_eb003();
			    //finish
			    finish();	      	
	      }
	      else if(v.getId() == R.id.btn_eb05_rev){
	    	  //button2:  eb004
				//call eb004
			    start_eb004();
			    //finish
			    finish();	      	
	      }	      
	}	
	/**start_eb003, Class**/
	private void start_eb003(){
		//call
	    Intent intent = new Intent(getApplicationContext(), EBFM003Activity.class);
	    startActivity(intent);
	}

	/**start_eb004, Class**/
	private void start_eb004(){
		//call
	    Intent intent = new Intent(getApplicationContext(), EBFM004Activity.class);
	    startActivity(intent);
	}	
	
	/**start_eb006, Class**/
	private void start_eb006(){
		//call
	    Intent intent = new Intent(getApplicationContext(), EBFM006Activity.class);
	    startActivity(intent);
	}
	
	//menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Consumes every menu selection without acting on it.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
	    return true;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Column 0 is set from the cursor and true is returned; "name" and "price" return false
        // and get the default binding.
        switch (columnIndex) {
        case ID:
          TextView number = (TextView)view;
          number.setText(cursor.getString(columnIndex));
          return true;
        default:
          //何も処理しない
        }
        return false;
	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);

	    //text
	    LinearLayout ll = (LinearLayout)v;
	    // Reads the tapped row's name label, which is the ITEM_NAME text bound for that row.
	    TextView t = (TextView)ll.findViewById(R.id.lbl_eb05_name);
	    //debug
	     Log.d("onListItemClick", "id=" + Long.toString(id) );
	     Log.d("onListItemClick", "getText=" + t.getText() );

	    //save
	    SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
	    SharedPreferences.Editor editor = common.edit();
	    // The id comes from the row's "_id" column read as a long, so a stored item id of "105" is
	    // written back as "105".
	    editor.putString(m_Const.KEY_ITEM_ID, Long.toString(id) );
	    editor.putString(m_Const.KEY_ITEM_NAME, t.getText().toString() );
	    // The synchronous commit means EBFM006Activity reads the new item when it starts.
	    editor.commit();
	    //call eb006
	    start_eb006();
	    finish();
	}

	
	/**
	 * build_List
	 * @param s_uid
	 * @param s_top
	 * @param s_gr2
	 */
	private void build_List(String s_uid, String s_top, String s_gr2){
		String url = m_Const.URL_CAT_ITEM;        
        url = url + "?cid=" + s_uid;
        url = url + "&top_id=" + s_top;
        // Example: cid "7", top "3" and second-level "12" yield URL_CAT_ITEM +
        // "?cid=7&top_id=3&gr2_id=12", with no encoding.
        url = url + "&gr2_id=" + s_gr2;  
        
        Log.d("build_List", "url="+url);
        String s = m_Http.doGet(url);
        Log.d("build_List", "s="+s);
        try {
            // If the body is not a JSON array, or any element lacks ID, ITEM_NAME or PRICE, the
            // exception skips adapter set-up and the list keeps its previous adapter.
            JSONArray jsons = new JSONArray(s);
            //add
            MatrixCursor c = new MatrixCursor(FROM);
    		for ( int i = 0; i < jsons.length(); i++ ) {
    		    JSONObject jsonObj = jsons.getJSONObject(i);
    		    String s_id = jsonObj.getString("ID");
    		    String s_name = jsonObj.getString("ITEM_NAME");
    		    
    		    // The price stays text: a PRICE of 500 becomes "500 " followed by
    		    // STR_EB06_PRICE_UNIT, and it is never parsed as a number.
    		    String s_price = jsonObj.getString("PRICE") + " " 
    		    		+ m_Const.STR_EB06_PRICE_UNIT;
    		    c.addRow(new String[]{s_id, s_name, s_price});
    		}
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    getApplicationContext(),
                    R.layout.row_ebfm005, 
                    c, 
                    FROM, 
                    TO 
                    );
  		    adapter.setViewBinder(this);
  		    setListAdapter(adapter);

		}
        catch (Exception e) {
            Log.d("build_List", e.toString());
        }
	}
	
	/**
	 * proc_list
	 */
	private void proc_list(){
        try{
        	TextView tit = (TextView)findViewById(R.id.lbl_eb05_title);
	        //get session
		    SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
		    String s_uid  = common.getString(m_Const.KEY_CUST_ID, "");
		    String s_top  = common.getString(m_Const.KEY_TOP_ID, "");
		    String s_top_nm  = common.getString(m_Const.KEY_TOP_NAME, "");
		    // Both ids come from the earlier screens' saves. Each defaults to an empty string,
		    // which is still sent as an empty query parameter.
		    String s_gr2  = common.getString(m_Const.KEY_2ND_ID, "");
		    String s_gr2_nm  = common.getString(m_Const.KEY_2ND_NAME, "");
		    
		    // The heading shows the second-level name, not the top-level name read just above.
		    tit.setText(s_gr2_nm);
		    
		    build_List(s_uid, s_top ,s_gr2);

		}
		catch(Exception e){
		    Log.d( "proc_list", e.getMessage() );
	    }      	
	}
	//getVersionName
	private String get_VersionName(String s_pnm){
		//setting
        PackageManager packageManager = getPackageManager();
        String s_ver = "";
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(s_pnm, 0);
            s_ver = info.versionName;
        } catch (Exception e) {
            Log.d("onCreate", "Error_PackageInfo");
            Log.d("onCreate", e.getMessage());
        }
        // When the lookup fails this is the empty default, so the title reads APP_NAME + " v".
        return s_ver;
	}	
}
