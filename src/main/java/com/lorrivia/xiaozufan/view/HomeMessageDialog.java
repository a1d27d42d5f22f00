/*
 * A progress dialog fragment that shows a message passed in through its arguments bundle, and
 * stays open when the user touches outside it.
 */
package com.lorrivia.xiaozufan.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class HomeMessageDialog extends DialogFragment {

	public static HomeMessageDialog newInstance(String message) {
		HomeMessageDialog homeMessageDialog = new HomeMessageDialog();
		Bundle args = new Bundle();
		args.putString("MESSAGE", message);
		homeMessageDialog.setArguments(args);
		return homeMessageDialog;
	}

	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the message that newInstance stored under the same MESSAGE key. getArguments is
		// called without a check, so this expects the fragment to be built through newInstance.
		message = (String) getArguments().get("MESSAGE");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(message);
		return dialog;
	}

}
