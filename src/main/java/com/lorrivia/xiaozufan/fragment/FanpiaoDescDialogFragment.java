/*
 * Shows a FanpiaoDesc in a FanpiaoDescDialog. newInstance stores the description in the fragment
 * arguments, and onCreate reads it back. onCreateDialog builds a dialog that closes on an outside
 * touch and fills it only when a description was found.
 */
package com.lorrivia.xiaozufan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lorrivia.xiaozufan.model.FanpiaoDesc;
import com.lorrivia.xiaozufan.view.FanpiaoDescDialog;

public class FanpiaoDescDialogFragment extends DialogFragment {
	
	private FanpiaoDesc desc;
	
	public static FanpiaoDescDialogFragment newInstance(FanpiaoDesc desc) {
		
		FanpiaoDescDialogFragment fragment = new FanpiaoDescDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("fanpiao_desc", desc);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		desc =(FanpiaoDesc)getArguments().get("fanpiao_desc");
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		FanpiaoDescDialog  customDialog = new FanpiaoDescDialog(getActivity());
		customDialog.setCanceledOnTouchOutside(true);
		if (desc != null) {
			customDialog.setFanpiaoDesc(desc);
		}
		
		return customDialog;
	}
}
