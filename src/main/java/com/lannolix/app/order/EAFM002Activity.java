/*
 * Order list screen that polls the server and shows received orders. A Timer started in onCreate
 * fires every TIMER_PERIOD ms; once onStart has set mRunning, each tick posts proc_list to the UI
 * thread. proc_list stamps the current time on a label and calls build_List with the customer ID
 * saved at login. build_List fetches a JSON array from URL_LIST, copies each object into a
 * MatrixCursor row, rebinds the list and plays a sound when an order ID above any seen before
 * arrives. onDestroy clears mRunning, cancels the timer and releases the player.
 */
package com.lannolix.app.order;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.HttpUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * EA02Activity
 *  メイン画面 受信一覧
 * */
public class EAFM002Activity extends ListActivity implements View.OnClickListener, SimpleCursorAdapter.ViewBinder {
	/**
	 * Column order must match both TO and the index constants ID to S_DATE below;
	 * SimpleCursorAdapter requires the "_id" column, and its value becomes the row id passed to
	 * onListItemClick.
	 */
	private static final String[] FROM = { "_id", "term", "item", "num", "item_id","date" };
	/**
	 * TO[i] is the view that shows column FROM[i].
	 */
	private static final int[] TO = { R.id._id_order, R.id.lbl_term_id_order, R.id.lbl_item_order,
	    R.id.lbl_num_order, R.id.lbl_item_id_order, R.id.lbl_ea02_date };
	/**
	 * Cursor column indexes; setViewValue handles only ID itself.
	 */
	private static final int ID 	= 0;
	private static final int TERM 	= 1;
	private static final int ITEM 	= 2;
	private static final int S_NUM  = 3;
	private static final int ITEM_ID = 4;
	private static final int S_DATE = 5;
	/**
	 * The first tick fires at once, but a tick that comes before onStart sets mRunning posts
	 * nothing.
	 */
	private static final int TIMER_PERIOD = 10000; // 10秒

	private static final int MENU_EXIT_ID = Menu.FIRST;
	private static final int MENU_LOGOFF_ID = Menu.FIRST + 1;
	private static final int MENU_RELOAD_ID = Menu.FIRST + 2;
	/**
	 * Gate read by DrawNotifier on the timer thread; set in onStart and cleared in onDestroy.
	 */
	private boolean    	  mRunning;
	/**
	 * Highest order ID seen so far; because it starts at 0, the first load plays the sound
	 * whenever it holds any positive ID.
	 */
	private int   	      m_LastOrderID = 0;
	private AppConst m_Const = new AppConst();	
	private MediaPlayer m_Sound;
	private Timer m_Timer;
	
	/*
	 * Activity起動処理
	 * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eafm002);
        String s_ver = get_VersionName("com.lannolix.app.order");
        setTitle( m_Const.APP_NAME + " v" + s_ver );     
        //一覧の定期更新
        m_Timer = new Timer();        
        // DrawNotifier is constructed here on the UI thread, so its Handler is bound to the main
        // looper and the posted proc_list runs on the UI thread.
        m_Timer.schedule(new DrawNotifier(), 0, TIMER_PERIOD);        
        m_LastOrderID = 0;
        
        //サウンド mediaplayer生成
        m_Sound  = MediaPlayer.create(this, R.raw.ding); 
    }
    


    /* onstart処理 */
    @Override
    public void onStart() {
      super.onStart();
      //リスト表示処理
      proc_list();
      // mRunning is only turned on here; proc_list is also called directly just above so the list
      // fills without waiting for a timer tick.
      try {
        //リスト表示処理(別スレッド)画面更新
        if (!mRunning) {
          mRunning = true;
        }
      } catch (Exception e) {        
    	  Log.d("",e.getMessage());
      }
    }
    @Override
    public void onDestroy() {
      //別スレッドの画面更新を停止
      Log.d("onDestroy", "[stop]");
      // Clearing the flag first makes any tick that runs before the cancel skip its post.
      mRunning = false;
      m_Timer.cancel();
      // MediaPlayer.create returns null when the player cannot be built, hence the check before
      // release.
      if (m_Sound != null) {
        m_Sound.release();
      }
      super.onDestroy();
    }

    @Override
    public void onClick(View v) {
      Log.d("onClick", "R.id.Button01.sendStartActivity()");
    }    
    /* onCreateOptionsMenu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = super.onCreateOptionsMenu(menu);
    	
    	menu.add(0, MENU_EXIT_ID, 0, R.string.str_menu_exit_fm2);    	
    	menu.add(0, MENU_LOGOFF_ID, 0, R.string.str_menu_logoff_fm2);
    	menu.add(0, MENU_RELOAD_ID, 0, R.string.str_menu_reload_fm2);
    	return result;
    }
    
    /* optionItem */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;
      
      switch (item.getItemId()) {
	    	case MENU_EXIT_ID:
	          //終了ボタンが押された時の処理
	    		finish();
	          break;
	    		
	    	// Log-off opens the login screen and closes this one; the stored credentials are left
	    	// in place, so EAFM001Activity shows them again.
	    	case MENU_LOGOFF_ID:
		    //ログオフが押された時の処理
		    	start_ea01();
		    	finish();
		    	break;
	    		
	    	case MENU_RELOAD_ID:
	          //更新ボタンが押された時の処理
	    		proc_list();
	          break;
	    	default:
	    		result = super.onOptionsItemSelected(item);
	          break;
      }
      return result;
    }   
    
	/* start_ea01-次画面処理 */
    private void start_ea01() {
		Intent intent = new Intent(getApplicationContext(), EAFM001Activity.class);
		startActivity(intent);		
    }
    
    @Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {		
		boolean result = false; 
		// columnIndex is the cursor column. The _id column is set as plain text here, and
		// returning false for every other column lets SimpleCursorAdapter apply its default
		// binding.
		switch(columnIndex) {
		case ID:
			TextView number = (TextView) view;
			number.setText( cursor.getString(columnIndex) );
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
      //リスト選択時に呼び出される
      super.onListItemClick(l, v, position, id);      
      // The row root is cast to LinearLayout, so order_row's top view must be one; the labels are
      // read back from the row's views rather than from the cursor.
      LinearLayout ll = (LinearLayout)v;
      TextView t_item = (TextView)ll.findViewById(R.id.lbl_item_order);      
      TextView t_term = (TextView)ll.findViewById(R.id.lbl_term_id_order);
      TextView t_num = (TextView)ll.findViewById(R.id.lbl_num_order);
      TextView t_dt  = (TextView)ll.findViewById(R.id.lbl_ea02_date);
      Log.d("onListItemClick", "id=" + Long.toString(id));
      // id comes from the _id column, so a row with ID "12" starts with "id  :12"; the date is
      // appended after a blank line.
      String    s_msg = "id  :" + Long.toString(id) + "\n";
         s_msg += ("term: " + t_term.getText().toString() + "\n");
         s_msg += ("Item: " + t_item.getText().toString() + "\n");
         s_msg += ("Num : " + t_num.getText().toString() + "\n");
         s_msg += ("\n");
      	 s_msg += t_dt.getText().toString();
        show_dialog( s_msg );      
	}
	
    /* リスト一覧表示処理 */
	private void build_List( String s_uid ){
		
		int sd_flg   = 0;
		HttpUtil http = new HttpUtil();
		
		  // s_uid is the saved customer ID, empty if nobody has logged in, and it is appended
		  // without encoding.
		  String s_url = m_Const.URL_LIST + "?cid=" + s_uid;

	      // The fetch sits outside the try, so an exception from doGet reaches proc_list's catch
	      // and the previous list stays on screen.
	      String s = http.doGet(s_url);
		try {
			// A body that is not a JSON array throws here, and the previous adapter is kept.
			JSONArray jsons = new JSONArray(s);
			//Cursorの作成
			MatrixCursor c = new MatrixCursor(FROM);
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject jsonObj = jsons.getJSONObject(i);
				//ID
				String s_id   = jsonObj.getString("ID");
				// IDs are compared numerically. With m_LastOrderID at 7, rows 5, 7 and 8 raise it
				// to 8 and set sd_flg; a later poll returning only 5 and 7 leaves it unchanged and
				// stays silent.
				int    i_id   = Integer.parseInt(s_id);
				if (m_LastOrderID < i_id) {m_LastOrderID = i_id; sd_flg = 1;} 
				//ITEM_ID
				String s_item_id = jsonObj.getString("ITEM_ID");
				//TERM_ID
				String s_term_id = jsonObj.getString("TERM_ID");
				//アイテム名
				String s_item_nm = jsonObj.getString("ITEM_NAME");
				//数量
				String s_num = jsonObj.getString("S_NUM");
				//受信日時
				String s_date = jsonObj.getString("CREATEAT");
				
				// Values go in FROM order, so the item name sits at index 2 and the item id at 4,
				// matching ITEM and ITEM_ID.
				c.addRow( new String[] {s_id, s_term_id, s_item_nm, s_num, s_item_id, s_date});
			}

			//リストへセットする
	        SimpleCursorAdapter adapter = 
	                new SimpleCursorAdapter(getApplicationContext(), R.layout.order_row, c, FROM, TO );
	        // Registering this activity as the binder routes each column through setViewValue
	        // first.
	        adapter.setViewBinder( this );
			// Each poll builds a new cursor and adapter that replace the old ones.
			setListAdapter( adapter );
			if (sd_flg > 0){
				// seekTo(0) rewinds so the sound replays from its start after an earlier play.
				m_Sound.seekTo(0);
				m_Sound.start();
			}
		} catch (Exception e) {
			Log.d("build_List",e.toString());
		}		
	}
	
	/* リスト一覧表示処理 */
    private void proc_list(){
    	try {
	        //カレンダーインスタンスを生成
	        GregorianCalendar up_cal = new GregorianCalendar();
			//更新情報項目
			SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
			// KEY_CUST_ID is written by EAFM001Activity after a successful login.
			String s_uid  = pref.getString(m_Const.KEY_CUST_ID, "");
	        TextView up  = (TextView)findViewById(R.id.lbl_time_fm2);
	        // Fields are not zero-padded, so 9:05:03 shows as " 9:5:3".
	        String s = " " + String.valueOf(up_cal.get(Calendar.HOUR_OF_DAY));
	        s += ":" + String.valueOf(up_cal.get(Calendar.MINUTE));
	        s += ":" + String.valueOf(up_cal.get(Calendar.SECOND));
	        up.setText( s );
	        
	        build_List(s_uid); 
    	} catch (Exception e) {
    		Log.d("proc_list",e.getMessage());    		
    	}
    }
	
	
	/* (getVersionName) -->バージョン名取得*/
	private String get_VersionName(String s_pnm){
	  PackageManager pm = getPackageManager();
	  String s_ver = "";
	  try {
	    // Any lookup failure leaves the empty string, so the title then ends in a bare " v".
	    PackageInfo pi = pm.getPackageInfo(s_pnm, 0);
	    s_ver = pi.versionName;  }
	  catch(Exception e){
	    Log.d("onCreate", "Error_PackageInfo");
	    Log.d("onCreate", e.getMessage());
	  }
	  return s_ver;
	}
	
	//Info Dialog (OK)
	private void show_dialog(String s_msg){
	    AlertDialog.Builder b = new AlertDialog.Builder(this);
	    b.setTitle("Info");
	    b.setMessage( s_msg );
	    b.setIcon(R.drawable.ic_dialog_info);
	    b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	      }
	    });
	    b.show();		
	}
	private void custom_dialog(String s_msg){
		 LayoutInflater factory = LayoutInflater.from(this);
		    final View dialogView = factory.inflate(R.layout.eafm002_dialog,(ViewGroup) findViewById(R.id.layout_root));
		    TextView text = (TextView)dialogView.findViewById(R.id.txt_ea02d_text);	    
		    text.setText( s_msg  );
		  new AlertDialog.Builder(this)
		      .setView(dialogView)
		      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		          dialog.dismiss();
		        }})
		      .show();		
	}
	/* Notifier(別スレッド処理) */
	class DrawNotifier extends TimerTask {
		/**
		 * Built when the task object is created in onCreate, not on the timer thread.
		 */
		Handler handler = new Handler();
		
		@Override
		public void run() {
			// run executes on the Timer's background thread, so the UI work is handed to the
			// handler instead of being done here.
			if(mRunning){
				handler.post(new Runnable() {
					@Override
					public void run() {
						//UIスレッドからの呼び出し
						Log.d("DrawNotifier.run", "run()");
						proc_list();
					}
				});
			}
		}
	}    
}  //end class
