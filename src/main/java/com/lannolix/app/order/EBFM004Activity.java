/*
 * Shows the second-level categories under the top category chosen on the previous screen and
 * records the user's pick. On each start, proc_list reads the customer id and the top category's
 * id and name from the shared preferences, and shows that name as the heading. build_List then
 * fetches the matching JSON array and binds each ID and GR_NAME pair to the list through an
 * in-memory cursor. Tapping a row saves its id and name and moves on to EBFM005Activity, while the
 * back button returns to EBFM003Activity. Both moves finish this activity.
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
 * second category list
 *
 */
public class EBFM004Activity  extends ListActivity implements View.OnClickListener, SimpleCursorAdapter.ViewBinder{
	private static final int MENU_EXIT_ID = Menu.FIRST;
	private static final int MENU_LOGOFF_ID = Menu.FIRST + 1;
	private static final int MENU_RELOAD_ID = Menu.FIRST + 2;
    private static final int ID = 0;
    private static final int S_NAME = 1;
    private static final String[] FROM = { "_id", "name"};
    private static final int[] TO = { R.id._id_eb04, R.id.lbl_eb04_name };

    private AppConst m_Const = new AppConst();
    /**
     * One HTTP helper, reused for every fetch this activity makes.
     */
    private HttpUtil m_Http = new HttpUtil();

	/***************************************************************************
	 * onCreate
	 **************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebfm004);
		
		String s_ver = get_VersionName("com.lannolix.app.order");
		setTitle( m_Const.APP_NAME + " v" + s_ver);

	    //set event
	    ImageButton button = (ImageButton) findViewById(R.id.btn_eb04_rev);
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
		
	      // Only the back button is wired to this listener. A fresh EBFM003Activity is started
	      // because that screen finished itself after the user picked a top category.
	      if(v.getId() == R.id.btn_eb04_rev){
	    	 start_eb003();
	    	 finish();
		    
	      }
	}	
	/**start_eb003, Class**/
	private void start_eb003(){
		//call
	    Intent intent = new Intent(getApplicationContext(), EBFM003Activity.class);
	    startActivity(intent);
	}
	/**start_eb005, Class**/
	private void start_eb005(){
		//call
	    Intent intent = new Intent(getApplicationContext(), EBFM005Activity.class);
	    startActivity(intent);
	}
	
	//menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Returns true for every item, so any selection counts as handled and nothing else happens;
	 * onCreateOptionsMenu adds no items of its own.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
	    return true;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Column 0 ("_id") is set here and true is returned; every other column returns false and
        // gets the adapter's default binding.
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
	    // lbl_eb04_name holds the "name" column, so the saved name is the text shown in the tapped
	    // row.
	    TextView t = (TextView)ll.findViewById(R.id.lbl_eb04_name);
	    //save
	    SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
	    SharedPreferences.Editor editor = common.edit();
	    // EBFM005Activity reads these two keys, together with the KEY_TOP_ID saved earlier, to
	    // fetch its items.
	    editor.putString(m_Const.KEY_2ND_ID, Long.toString(id) );
	    editor.putString(m_Const.KEY_2ND_NAME, t.getText().toString() );
	    // commit blocks until the values are written, so EBFM005Activity's onStart sees the new
	    // selection.
	    editor.commit();
	    //call eb005
	    start_eb005();
	    finish();
	}

	
	/**
	 * build_List
	 * @param s_uid
	 * @param s_top
	 */
	private void build_List(String s_uid, String s_top){
		String url = m_Const.URL_CAT_2ND;        
        url = url + "?cid=" + s_uid;
        // Example: customer "7" and top id "3" give URL_CAT_2ND + "?cid=7&top_id=3"; neither value
        // is URL-encoded.
        url = url + "&top_id=" + s_top;
        String s = m_Http.doGet(url);
        try {
            // A response that is not a JSON array, or any element missing ID or GR_NAME, throws
            // here or in the loop, and then the adapter is never set.
            JSONArray jsons = new JSONArray(s);
            //add
            MatrixCursor c = new MatrixCursor(FROM);
    		for ( int i = 0; i < jsons.length(); i++ ) {
    		    JSONObject jsonObj = jsons.getJSONObject(i);
    		    String s_id = jsonObj.getString("ID");
    		    String s_name = jsonObj.getString("GR_NAME");
    		    c.addRow(new String[]{s_id, s_name});
    		}
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    getApplicationContext(),
                    R.layout.row_ebfm004, 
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
        	// The heading is set before the fetch, so it shows even when the list fails to load.
        	TextView tit = (TextView)findViewById(R.id.lbl_eb04_title);
	        //get session
		    SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
		    String s_uid  = common.getString(m_Const.KEY_CUST_ID, "");
		    String s_top  = common.getString(m_Const.KEY_TOP_ID, "");
		    String s_top_nm  = common.getString(m_Const.KEY_TOP_NAME, "");
		    // With nothing saved, the heading is an empty string.
		    tit.setText(s_top_nm);
		    build_List(s_uid, s_top);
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
        return s_ver;
	}	
}
