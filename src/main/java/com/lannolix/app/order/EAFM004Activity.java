/*
 * Terminal selection screen reached after login: the user types a terminal ID and picks one of two
 * modes with radio buttons. On OK, exec_Term sends the saved customer ID, the mode constant and
 * the terminal ID to URL_TERM. A non-negative reply stores the terminal ID in preferences. The
 * activity then opens EAFM002Activity for the receive mode or EBFM003Activity otherwise, and
 * finishes.
 */
package com.lannolix.app.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;

public class EAFM004Activity extends Activity implements View.OnClickListener {

  private AppConst m_Const = new AppConst();
  private ComUtil  m_Util  = new ComUtil();  
  RadioGroup m_Radio;
  enum Radio_Enum {
      reserve,	//受信->予約
      order  	//在庫->発注
  }	
  
  @Override  
  public void onCreate(Bundle savedInstanceState) {  
    super.onCreate(savedInstanceState);  
    setContentView(R.layout.eafm004);      
    String s_ver = get_VersionName("com.lannolix.app.order");
    setTitle( m_Const.APP_NAME + " v" + s_ver );     

    RadioButton radio_r = (RadioButton) findViewById(R.id.RadioButton_ea4_01);
    // The layout ids are replaced with the AppConst numbers so that onClick can compare
    // getCheckedRadioButtonId directly with NUM_EA04_RECEIVE and NUM_EA04_ORDER; the check below
    // only works after these setId calls.
    radio_r.setId( m_Const.NUM_EA04_RECEIVE );
    radio_r.setText( m_Const.STR_EA04_RECEIVE );

    RadioButton radio_o = (RadioButton) findViewById(R.id.RadioButton_ea4_02);
    radio_o.setId( m_Const.NUM_EA04_ORDER );
    radio_o.setText( m_Const.STR_EA04_ORDER );

    m_Radio = (RadioGroup) findViewById(R.id.RadioGroup_ea4_01);
    // Receive is preselected, so one button is always checked.
    m_Radio.check(m_Const.NUM_EA04_RECEIVE);    
    //ボタン登録
    Button btn_ok = (Button)this.findViewById(R.id.btn_ea4_ok);    
    btn_ok.setOnClickListener(this);    
  }
  
  @Override  
  protected void onResume() {  
    super.onResume();  
    Log.d("onResume","onResume();");
    try {
	    SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
	    // Empty until a terminal has been accepted once by exec_Term.
	    String s_term  = pref.getString(m_Const.KEY_TERM_ID, "");
	
	    EditText txt_term = (EditText)findViewById(R.id.txt_ea4_term);
	    txt_term.setText(s_term);
    } catch(Exception e){
    	Log.d("",e.getMessage());
    }
  }

  @Override
  public void onClick(View v) {
    /*ボタンの識別*/  
    switch (v.getId()) {  
      case R.id.btn_ea4_ok:
    	  	// Any id other than the receive one takes the order branch.
    	  	if(m_Radio.getCheckedRadioButtonId() == m_Const.NUM_EA04_RECEIVE) {
		          if( exec_Term(m_Const.NUM_EA04_RECEIVE) ){
		        	  // The screen changes only when exec_Term returned true; on failure the error
		        	  // dialog leaves the user here to retry.
		        	  start_fm002(); finish();
		          }
    	  	} else {
		          if( exec_Term(m_Const.NUM_EA04_ORDER) ){
		        	  start_eb003(); finish();
		          }
    	  	}
    break; }  
  }  
  private boolean exec_Term(int i_kbn){
	  // Starts true and is cleared on a refused reply or any exception.
	  boolean b_ret = true;
	    try {
		    EditText tm = (EditText)findViewById(R.id.txt_ea4_term);		    
		    String s_tm = tm.getText().toString().trim();
		    SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
		    // Customer ID saved by EAFM001Activity at login; empty if none was stored.
		    String s_uid  = pref.getString(m_Const.KEY_CUST_ID, "");

		    // The mode number is sent as its decimal string in the kbn parameter.
		    int i_ret  = http_send( s_uid,String.valueOf(i_kbn), s_tm);
		    if ( i_ret < 0){
		    	Log.d("exec_Term", "term_NG");
		    	m_Util.showDialog(this, "Error", "[TermId] Failure"); b_ret = false;
		    } else {
		    	SharedPreferences.Editor edit = pref.edit();
		    	// Only an accepted reply saves the terminal ID, so onResume shows the last value
		    	// the server took.
		    	edit.putString(m_Const.KEY_TERM_ID, s_tm);
		    	edit.commit();
		    }
	    } catch(Exception e){
	    	Log.d("exec_Term",e.getMessage()); b_ret = false;
	    }
	  return b_ret;
  
  }

  private int http_send(String s_uid,String s_kbn,String s_term){
	  int i_ret = -1;
	  try {
		  HttpUtil	http  = new HttpUtil();
		  // Only the terminal value is URL-encoded; the customer ID and mode are appended as they
		  // are.
		  String s_url = m_Const.URL_TERM + "?cust=" + s_uid;
		  	     s_url += ("&kbn=" + s_kbn);
		  	     s_url += ("&term=" + Uri.encode(s_term));

	      String s_ret = http.doGet(s_url).trim();
	      Log.d("http_send", "s_ret=" + s_ret);

	      if(  s_ret.equals("")  ) {
	    	  return -1;
	      } else {
	    	  // Same folding as login: empty, non-numeric or negative replies and exceptions all
	    	  // give -1, so "3" yields 3 and "-2" yields -1.
	    	  i_ret = Integer.parseInt(s_ret);
	    	  if (i_ret < 0) {i_ret = -1;}
	      }
	  } catch(Exception ex){
	    	Log.d("http_send", ex.getMessage());	    	
	  }
	  return i_ret; 	   
  }
  
  private void start_fm002() {
		// 次の画面への遷移
		Intent intent = new Intent(getApplicationContext(), EAFM002Activity.class);
		startActivity(intent);		
  }
  private void start_eb003() {
		// 次の画面への遷移
		Intent intent = new Intent(getApplicationContext(), EBFM003Activity.class);
		startActivity(intent);		
  }  

  /**
   * Returns the package's versionName for the title, or an empty string if the lookup throws.
   */
  private String get_VersionName(String s_pnm){
	  PackageManager pm = getPackageManager();
	  String s_ver = "";
	  try {
	    PackageInfo pi = pm.getPackageInfo(s_pnm, 0);
	    s_ver = pi.versionName;  }
	  catch(Exception e){
	    Log.d("onCreate", "Error_PackageInfo");
	    Log.d("onCreate", e.getMessage());
	  }
	  return s_ver;
  }

}  //end class
