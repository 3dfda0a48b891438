/*
 * Login screen: the user and password fields are prefilled in onResume from the private
 * preferences file, and the login button sends both values to the login URL through exec_Login and
 * http_send. A non-negative reply is taken as the customer ID. On success the name, password and
 * that ID are written back to the same preferences, and the activity opens EAFM004Activity and
 * finishes itself. A negative result only shows an error dialog. The other screens read the keys
 * written here, so the key names must stay in step.
 */
package com.lannolix.app.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;

/*
 * ログイン画面(EA01)
 * */
public class EAFM001Activity extends Activity implements View.OnClickListener{
  public static final String TEXT_INPUT = "TextInput";
  public static final String TEXT_RESULT = "TextResult";
  
  private AppConst m_Const = new AppConst();
  private ComUtil  m_Util  = new ComUtil();  
  
  @Override  
  protected void onCreate(Bundle savedInstanceState) {  
    Log.d("onCreate", "onCreate()");
    super.onCreate(savedInstanceState);  
    setContentView(R.layout.eafm001);      
    Button btn_login = (Button)this.findViewById(R.id.btn_ea01_login);
    
    btn_login.setOnClickListener(this);
  }
  @Override  
  protected void onResume() {  
    super.onResume();  

    Log.d("onResume","onResume();");
    try {
	    // Empty defaults mean a first launch shows blank fields; otherwise the values are those
	    // saved by the last successful exec_Login.
	    SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
	    String s_cust  = pref.getString(m_Const.KEY_CUST_NAME, "");
	    String s_pass  = pref.getString(m_Const.KEY_CUST_PASS, "");
	
	    EditText txt_usr = (EditText)findViewById(R.id.txt_fm1_usr);
	    txt_usr.setText(s_cust);
	    EditText txt_pass = (EditText)findViewById(R.id.txt_fm1_pass);
	    txt_pass.setText(s_pass);
    } catch(Exception e){
    	Log.d("",e.getMessage());
    }
  }   
  @Override
  public void onClick(View v) {
    /*ボタンの識別*/  
    switch (v.getId()) {  
      case R.id.btn_ea01_login:
          Log.d("onClick", "R.id.btn_ea01_login");
    	exec_Login();
    break; }
  }  
  private void sendStartActivity(){
	// 次の画面への遷移
	Intent intent = new Intent(getApplicationContext(), EAFM004Activity.class);
	startActivity(intent);		
  }
    
  /* ログイン処理 */
  private void exec_Login(){
    try {
	    EditText usr = (EditText)findViewById(R.id.txt_fm1_usr);
	    String s_usr = usr.getText().toString().trim();
	    EditText pass = (EditText)findViewById(R.id.txt_fm1_pass);
	    String s_pass = pass.getText().toString().trim();
	    // http_send folds every failure into -1 (empty reply, non-numeric reply, negative number,
	    // exception), so any negative value here means the login was refused.
	    int i_ret    = http_send(s_usr,s_pass);
	    if ( i_ret < 0){
	    	Log.d("exec_Login", "usr_NG");
	    	m_Util.showDialog(this, "Error", "Login Failure");
	    } else {
	    	Log.d("exec_Login", "usr_OK");

	    	SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
	 	    SharedPreferences.Editor edit = pref.edit();
	 	    edit.putString(m_Const.KEY_CUST_NAME, s_usr);
	 	    edit.putString(m_Const.KEY_CUST_PASS, s_pass);
	 	    // The server's reply becomes the customer ID that EAFM002Activity and EAFM004Activity
	 	    // read back under KEY_CUST_ID for their requests; for example a reply of "42" is
	 	    // stored as the string "42".
	 	    edit.putString(m_Const.KEY_CUST_ID, String.valueOf(i_ret) );
	 	    // commit writes synchronously, so the ID is in place before the next screen reads it.
	 	    edit.commit();
	    	// finish closes this activity, so Back from the next screen does not return to the
	    	// login form.
	    	sendStartActivity(); finish();
	    }
    } catch(Exception e){
    	Log.d("exec_Login",e.getMessage());
    }
  }
  
  /* HTTP送信処理*/
  private int http_send(String s_usr,String s_pass){
	  int i_ret = -1;
	  try {
		  HttpUtil	http  = new HttpUtil();
		  // Both values go through Uri.encode so characters such as & or spaces cannot split the
		  // query string.
		  String s_url = m_Const.URL_LOGIN + "?cust=" + Uri.encode(s_usr);
		  	     s_url += ("&pass=" + Uri.encode(s_pass));
	    	
	      // trim strips surrounding whitespace or a trailing newline before the numeric parse.
	      String s_ret = http.doGet(s_url).trim();
	      Log.d("http_send", "s_ret=" + s_ret);

	      if(  s_ret.equals("")  ) {
	    	  return -1;
	      } else {
	    	  // parseInt throws on a non-numeric reply, and the catch below then leaves i_ret at
	    	  // its initial -1; for example "17" gives 17, "-5" is clamped to -1 and "OK" gives
	    	  // -1.
	    	  i_ret = Integer.parseInt(s_ret);
	    	  if (i_ret < 0) {i_ret = -1;}
	      }
	  } catch(Exception ex){
	    	Log.d("http_send", ex.getMessage());	    	
	  }
	  return i_ret; 	   
  }
}  // end class
