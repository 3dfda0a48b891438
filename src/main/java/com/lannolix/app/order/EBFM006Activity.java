/*
 * Shows one item's price and remarks and lets the user order that item. On start it reads the item
 * id and name from the user's shared preferences, shows the name, then requests the item's details
 * from a server with a GET and fills the price and remarks labels from the JSON reply. The order
 * button first asks for confirmation. On Yes, the customer, terminal and item ids from the same
 * preferences go to the update URL, and a matching reply leads to a completion dialog and then to
 * EBFM005Activity. The home and back buttons leave for EBFM003Activity or EBFM005Activity and
 * close this screen.
 */
package com.lannolix.app.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class EBFM006Activity extends Activity 
implements View.OnClickListener,
SimpleCursorAdapter.ViewBinder{

	private AppConst    		m_Const = new AppConst();
	private HttpUtil    		m_Http = new HttpUtil();
	private ComUtil    			m_Util = new ComUtil();

	/**
	 * Column positions used by setViewValue; ID must stay 0 so it lines up with BaseColumns._ID,
	 * the first entry in FROM.
	 */
	private final static int ID = 0;
	private final static int S_NAME = 1;
	private final static String[] FROM = { BaseColumns._ID,  "name"};
	private final static int[] TO = { R.id._id_eb05, R.id.lbl_eb05_name};
	
	private static final int MENU_EXIT_ID = Menu.FIRST;
	private static final int MENU_LOGOFF_ID = Menu.FIRST + 1;
	private static final int MENU_RELOAD_ID = Menu.FIRST + 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebfm006);
        
        //version Get
        String s_ver =  get_VersionName("com.lannolix.app.order");
        //title set
       	setTitle( m_Const.APP_NAME  +  " v" + s_ver );

       	//btn 
        ImageButton btn_home = (ImageButton)findViewById(R.id.btn_eb06_home);
        btn_home.setOnClickListener(this);
        ImageButton button = (ImageButton)findViewById(R.id.btn_eb06_rev);
        button.setOnClickListener(this);
        
        Button btn_order = (Button)findViewById(R.id.btn_eb06_order);
        btn_order.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    // Runs on every start, not only in onCreate, so the item's name, price and remarks are
	    // read again each time the screen becomes visible.
	    proc_list();
	}

	
	@Override
	public void onDestroy() {
		Log.d("onDestroy","[stop]" );
	    super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		Log.d("onClick","onClick");
		  if( v.getId() == R.id.btn_eb06_home) {
			  //call 
			  start_eb003();
				// Finishing after starting the next screen removes this one from the back stack,
				// so Back does not return here.
				finish();
			} else if( v.getId() == R.id.btn_eb06_rev) {
				//call 
				start_eb005();
				finish();
			}else if( v.getId() == R.id.btn_eb06_order) {
				// Nothing is sent yet; the order goes out only if the user taps Yes in this
				// dialog.
				disp_dialog( m_Const.STR_MSG_001 );
			}
		
	}

	//EBFM003Activity start
	private void start_eb003(){
		//  Screen Start
		Intent intent = new Intent(getApplicationContext(), EBFM003Activity.class);
		startActivity(intent);		
	}
	
	
	//EBFM005Activity start
	private void start_eb005(){
		//  Screen Start
		Intent intent = new Intent(getApplicationContext(), EBFM005Activity.class);
		startActivity(intent);		
	}

	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	      return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {

	      return true;
	  }
	  

 
	/**
	 * Binds the cursor's id column (index 0) to its TextView by hand; for any other column it
	 * returns false, which lets SimpleCursorAdapter fall back to its own binding.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, 
								int columnIndex) {
		boolean result = true;
		switch (columnIndex) {
        case ID:
        {
			TextView number = (TextView) view;
			number.setText(cursor.getString(columnIndex));
		    result = true;
			break;
        }
		default:
			result = false;
			break;
		}
		
		return result;
	}
	  
	  private void build_List(String s_id)
	  { 
		 String url = m_Const.URL_CAT_ITEM2;
			// The item id is added as the only query parameter, so id 12 gives URL_CAT_ITEM2
			// followed by ?id=12.
			url += "?id="  + s_id ; 
			Log.d("build_List", "url=" + url  );
		 String s = m_Http.doGet(url);
			Log.d("build_List", "s=" + s  );
		    try
		    {
		    	TextView price = (TextView)findViewById(R.id.lbl_eb06_price);
		    	TextView biko = (TextView)findViewById(R.id.lbl_eb06_biko);
		    	
		    	JSONArray jsons = new JSONArray(s);
		    	// Each array element overwrites both labels, so only the last element's price and
		    	// remarks stay on screen; an empty array leaves the labels as they were.
		    	for (int i = 0; i< jsons.length(); i++){
		    		JSONObject jsonObj = jsons.getJSONObject(i);
		    		String s_price = jsonObj.getString("PRICE");
		    		String s_biko = jsonObj.getString("BIKO");
		    		price.setText( s_price + m_Const.STR_EB06_PRICE_UNIT );
		    		biko.setText(s_biko);
		    	}   			
			 
		 
		    }
		    catch(Exception e)
		    {
		       // A reply that is not a JSON array, or an element without PRICE or BIKO, is only
		       // logged, and the labels keep their earlier text.
		       Log.d("build_List",e.toString());
		    }

	  }
	  
	  //http send 
	    public void http_update(String s_cid, String s_term, String s_item)
	    {
	  		String url = m_Const.URL_UPDATE;	
	  		
	  		url += "?cid=" + s_cid ; 
	  		// Only the terminal id is URI-encoded; the customer and item ids are appended as they
	  		// are.
	  		url += "&term=" + Uri.encode(s_term); 
	  		url += "&item=" + s_item; 
	  		// stat and num are fixed, so each confirmed order sends a quantity of one.
	  		url += "&stat=0"; 
	  		url += "&num=1"; 
	  		try
				{
	  		String s_ret =  m_Http.doGet(url);
	    		//update compltion dialog
	    		s_ret = s_ret.trim();
	    		// The completion dialog appears only when the trimmed reply equals OK_CODE. Any
	    		// other reply, or no reply, shows an error instead.
	    		if( s_ret.equals(m_Const.OK_CODE ) )
	    		{
	    			complete_dialog( m_Const.STR_MSG_002 );
	    		}	
	    		else
	    		{
	    			m_Util.showDialog(this, "Error", "Order Failure");
	    		}
			}catch (Exception ex )
			{
				Log.d("http_update", ex.getMessage() );
				Log.d("http_update", ex.toString() );
				
			}
	    	
	    }
	    //proc_list 
	    private void proc_list() {
	    	try{
				// Missing keys fall back to an empty string, so with no stored item the name label
				// is blank and the request ends in ?id=.
				SharedPreferences common = getSharedPreferences( m_Const.KEY_PREF_USR, MODE_PRIVATE );
					String s_item = common.getString(m_Const.KEY_ITEM_ID,"");
					String s_item_nm = common.getString(m_Const.KEY_ITEM_NAME,"");

					TextView tit = (TextView)findViewById(R.id.lbl_eb06_name);
					tit.setText(s_item_nm);
					//list create
					build_List( s_item );
				    
		    	}
		    catch(Exception e){
		       Log.d("proc_list",e.getMessage());
			}		
	  }
	  
	    
	    //proc order
	    private void proc_order() {
	    	try{
				SharedPreferences common = getSharedPreferences( m_Const.KEY_PREF_USR, MODE_PRIVATE );
					String s_cid = common.getString(m_Const.KEY_CUST_ID,"");
					String s_term = common.getString(m_Const.KEY_TERM_ID,"");
					String s_item = common.getString(m_Const.KEY_ITEM_ID,"");
					
					// The ids are read at the moment the order is confirmed, so they reflect
					// whatever the preferences hold then.
					http_update(s_cid, s_term, s_item) ;
					
				    
		    	}
		    catch(Exception e){
		       Log.d("proc_list",e.getMessage());
			}		
	  }    
		    
	    //getversionName
	    private String get_VersionName(String s_pnm){
	    	// Stays empty if the package lookup fails, in which case the title ends with a bare "
	    	// v".
	    	String s_ver =  "";
	    	PackageManager pm = getPackageManager();
			PackageInfo p;
			try {
				p = pm.getPackageInfo(s_pnm, 0);
				s_ver = p.versionName;	
			} catch (Exception e) {
	  			Log.d("onCreate","Error_PackageInfo");
	  			Log.d("onCreate",e.getMessage());					
 			}

	    	return s_ver;
	    }
	 
		//complete dialog
	    private void complete_dialog(String s_msg) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Order");
			b.setMessage(s_msg);
			b.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// The dialog offers only Yes, which moves to EBFM005Activity and closes this
				// screen.
				start_eb005();
				finish();
			}						
			});

		    b.show();
	  }
		//order confirm dialog
	    private void disp_dialog(String s_msg) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Order");
			b.setMessage(s_msg);
			b.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
					// Yes starts the whole order, including the network request, from this button
					// callback; No only closes the dialog.
					proc_order();
			}						
			});
			b.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  dialog.cancel();		  
				}
			});
		    b.show();
	  }
	  
	  

}
