package com.lannolix.fw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
 * 共通処理
 * */
public class ComUtil {

	/* メッセージダイアログ(OK) */
	public void showDialog(Context context, String s_title, String s_msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(s_title);
		b.setMessage(s_msg);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.show();
	}
}
