/*
 * Shows a two-button confirmation dialog from the dialog_commom layout, filling in a content text,
 * an optional title and optional button labels. The texts must be set through the constructor and
 * setters before the dialog is first shown, because onCreate() reads them once in initView(). Both
 * buttons report to the OnCloseListener: submit passes true and leaves the dialog open, while
 * cancel passes false and then dismisses it.
 */
package com.mellafen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.R;

public class CommomDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String content;
	private String title;
	private String positiveName;
	private String negativeName;

	private OnCloseListener listener;

	public CommomDialog(Context context) {
		super(context);
		mContext = context;
	}

	public CommomDialog(Context context, int themeResId, String content) {
		super(context, themeResId);
		this.mContext = context;
		this.content = content;
	}

	public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.mContext = context;
		this.content = content;
		this.listener = listener;
	}

	protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}

	/**
	 * Because the argument is a String, this overload is chosen over
	 * Dialog.setTitle(CharSequence); it only stores text for the layout's own title view and does
	 * not set the window title.
	 */
	public CommomDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CommomDialog setPositiveButton(String name) {
		this.positiveName = name;
		return this;
	}

	public CommomDialog setNegativeButton(String name) {
		this.negativeName = name;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		// Touches outside the dialog window do not close it.
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView(){
		TextView tv_content = findViewById(R.id.content);
		TextView tv_title = findViewById(R.id.title);

		TextView tv_submit = findViewById(R.id.submit);
		tv_submit.setOnClickListener(this);
		TextView tv_cancel = findViewById(R.id.cancel);
		tv_cancel.setOnClickListener(this);
		tv_content.setText(content);
		// A null or empty label or title leaves the layout's own text in place.
		if(!TextUtils.isEmpty(positiveName)){
			tv_submit.setText(positiveName);
		}
		if(!TextUtils.isEmpty(negativeName)){
			tv_cancel.setText(negativeName);
		}
		if(!TextUtils.isEmpty(title)){
			tv_title.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				// With no listener the submit button does nothing, and the dialog stays open
				// either way.
				if(listener != null){
					listener.onClick(this,true);
				}
				break;
			case R.id.cancel:
				if(listener != null){
					listener.onClick(this,false);
				}
				this.dismiss();
				break;
		}
	}

	public interface OnCloseListener{
		void onClick(Dialog dialog,boolean confirm);
	}
}
