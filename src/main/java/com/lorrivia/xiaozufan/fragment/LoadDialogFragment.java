/*
 * A loading dialog. newInstance stores the message under "MESSAGE", onCreate reads it back, and
 * onCreateDialog shows it in a ProgressDialog that an outside touch cannot close.
 */
package com.lorrivia.xiaozufan.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

//正在加载对话框
public class LoadDialogFragment extends DialogFragment {
	
	private String message;
	
	public static LoadDialogFragment newInstance(String message) {
		LoadDialogFragment fragment = new LoadDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", message);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = (String)getArguments().get("MESSAGE");
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);
		return progressDialog;
	}
}
