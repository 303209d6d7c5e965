/*
 * Builds a confirm dialog on demand. show creates and displays an AlertDialog, then replaces its
 * window content with a custom layout whose background follows a stored boolean setting. It fills
 * one or two text lines and wires the two buttons: the OK button's tag and click listener come
 * from the caller, while cancel just dismisses. isShowing, dismiss and canDismiss all act on the
 * dialog from the latest show call, so they need show to have run first.
 */
package com.prirara.application.lazytask.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.util.SPUtils;

/**
 * 我的对话框
 */
public class MyDialog {
	/**
	 * Same id as the OK button in the dialog layout, so a listener can compare it with a clicked
	 * view's id.
	 */
	public static final int MYDIALOG_OK_ID=R.id.dialog_ok;
	
	AlertDialog alertDialog;
	int tag;

	public static MyDialog newInstance(){
		return new MyDialog();
	}
	
	public void  show(Context context,String content,String content2,Boolean isNeedCancle,int tag,View.OnClickListener submitOCL){
		alertDialog=new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is set, so the custom layout replaces the
		// AlertDialog's own layout instead of being overwritten by it.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		View v=LayoutInflater.from(context).inflate(R.layout.mydialog, null);
		if(SPUtils.getBoolean(context, "setting", "readType")){
			v.setBackgroundResource(R.drawable.bg_dialog_dark);
		}else{
			v.setBackgroundResource(R.drawable.bg_dialog_light);
		}
		window.setContentView(v);
		TextView textView=(TextView) window.findViewById(R.id.dialog_content);
		textView.setText(content);
		TextView textView2=(TextView) window.findViewById(R.id.dialog_content_2);
		// A null or empty second line hides its view, so no blank gap is left.
		if(content2==null ||content2.equals("")){
			textView2.setVisibility(View.GONE);
		}else{
			textView2.setVisibility(View.VISIBLE);
			textView2.setText(content2);
		}
		
		Button cancleBtn=(Button) window.findViewById(R.id.dialog_cancle);
		Button oKBtn=(Button) window.findViewById(R.id.dialog_ok);
		
		// Only false hides cancel. A null Boolean throws when it is unboxed here.
		if(isNeedCancle==false){
			cancleBtn.setVisibility(View.GONE);
		}
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The tag is stored on the instance and on the OK button, so the submit listener can read
		// it from the clicked view or through getTag.
		this.tag=tag;
		oKBtn.setTag(tag);
		oKBtn.setOnClickListener(submitOCL);
	}
	
	public int getTag() {
		return tag;
	}
	
	public boolean isShowing() {
		return alertDialog.isShowing();
	}
	
	public void dismiss(){
		alertDialog.dismiss();
	}
	
	/**
	 * Blocks dismissal by outside touch and by the back key, so only the buttons or dismiss close
	 * the dialog.
	 */
	public void canDismiss(){
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
	}
}
