/*
 * Shows the top-level category list for the customer saved in the shared preferences and records
 * the user's pick for the next screen. Each time the activity starts, proc_list reads the customer
 * id, and build_List fetches a JSON array over HTTP, copies each object's ID and GR_NAME into an
 * in-memory cursor and binds that cursor to the list. Tapping a row writes its id and name back to
 * the same preferences file, opens EBFM004Activity and finishes this one. The options menu offers
 * exit, or logoff, which opens EAFM001Activity.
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
 * top category list
 *
 */
public class EBFM003Activity  extends ListActivity implements View.OnClickListener, SimpleCursorAdapter.ViewBinder{
	private static final int MENU_EXIT_ID = Menu.FIRST;
	private static final int MENU_LOGOFF_ID = Menu.FIRST + 1;
	private static final int MENU_RELOAD_ID = Menu.FIRST + 2;
    /**
     * Cursor column index of "_id" in FROM; setViewValue compares the adapter's column index
     * against it.
     */
    private static final int ID = 0;
    private static final int S_NAME = 1;
    /**
     * The first column must be named "_id" because the cursor adapter reads it as each row's id,
     * which then arrives as the id argument of onListItemClick.
     */
    private static final String[] FROM = { "_id", "name"};
    /**
     * Paired with FROM by position: "_id" fills R.id._id_eb03 and "name" fills R.id.lbl_eb03_name
     * in each row layout.
     */
    private static final int[] TO = { R.id._id_eb03, R.id.lbl_eb03_name };

    private AppConst m_Const = new AppConst();

	/***************************************************************************
	 * onCreate
	 **************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebfm003);
		
		String s_ver = get_VersionName("com.lannolix.app.order");
		setTitle( m_Const.APP_NAME + " v" + s_ver);
	}
	
	/***************************************************************************
	 * onStart
	 **************************************************************************/
	@Override
	public void onStart() {
	    super.onStart();
	    // Running in onStart rather than onCreate re-fetches the list every time the screen
	    // becomes visible again.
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
		Log.d("onClick", "R.id.Button01.sendStartActivity()" );
	}

	//menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    boolean ret = super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_EXIT_ID, 0, R.string.str_menu_exit_fm2);
        menu.add(0, MENU_LOGOFF_ID, 0, R.string.str_menu_logoff_fm2);
	    return ret;
	}
	public boolean onOptionsItemSelected(MenuItem item){
	    boolean ret = false;
	    switch (item.getItemId()) {
	      case MENU_EXIT_ID:
		        Log.d("onClick_menu", "push.Menu1");
		        finish();
		        ret = true;
			    break;
	      case MENU_LOGOFF_ID:
		        Log.d("onClick_menu", "push.Menu2");
		        // Logoff opens EAFM001Activity and then closes this screen; no stored preference
		        // is cleared here.
		        start_ea001();
		        finish();
		        ret = true;
			    break;
	      default:
	        ret = super.onOptionsItemSelected(item);
	        break;
	    }
	    return ret;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning true tells the adapter the view is already bound. Column 0 ("_id") is set
        // here, and the false return for every other column leaves that binding to the adapter's
        // default.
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
	    TextView t = (TextView)ll.findViewById(R.id.lbl_eb03_name);
	    //debug
	     Log.d("onListItemClick", "id=" + Long.toString(id) );
	     Log.d("onListItemClick", "getText=" + t.getText() );

	    //save
	    SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
	    SharedPreferences.Editor editor = common.edit();
	    // The id is the row's "_id" value read as a long, so an ID of "12" is stored back as the
	    // string "12".
	    editor.putString(m_Const.KEY_TOP_ID, Long.toString(id) );
	    editor.putString(m_Const.KEY_TOP_NAME, t.getText().toString() );
	    // commit writes synchronously, so the selection is saved before EBFM004Activity starts and
	    // reads KEY_TOP_ID in its own onStart.
	    editor.commit();
	    //call eb004
	    start_eb004();
	    // Finishing removes this screen from the back stack; EBFM004Activity comes back here by
	    // starting a new instance.
	    finish();
	}

	/**start_eb004, Class**/
	private void start_eb004(){
		//call
	    Intent intent = new Intent(getApplicationContext(), EBFM004Activity.class);
	    startActivity(intent);
	}
	/**start_ea001, Class**/
	private void start_ea001(){
	    Intent intent = new Intent(getApplicationContext(), EAFM001Activity.class);
	    startActivity(intent);
	}

	/**
	 * build_List
	 * @param s_uid
	 */
	private void build_List(String s_uid){
        HttpUtil objHttp = new HttpUtil();          
		String url = m_Const.URL_CAT_TOP;        
        // The customer id is appended without encoding; with no saved id the URL ends in "?cid=".
        url = url + "?cid=" + s_uid; 
        Log.d("build_List", "url="+url);
        // doGet runs before the try below, so an exception it throws is caught in proc_list
        // instead.
        String s = objHttp.doGet(url);
        try {
            // Any parse failure, including one object missing ID or GR_NAME, skips the whole
            // adapter set-up, so the list keeps its previous adapter, or none on the first start.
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
                    R.layout.row_ebfm003, 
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
	        //get session
		    SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
		    // Defaults to an empty string when no customer id has been saved.
		    String s_uid  = common.getString(m_Const.KEY_CUST_ID, "");
		    
		    build_List(s_uid);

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
            // If the package lookup throws, this line is skipped and the empty default is
            // returned, making the title end in " v".
            s_ver = info.versionName;
        } catch (Exception e) {
            Log.d("onCreate", "Error_PackageInfo");
            Log.d("onCreate", e.getMessage());
        }
        return s_ver;
	}	
}
