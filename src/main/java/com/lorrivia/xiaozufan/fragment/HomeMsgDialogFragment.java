/*
 * Shows a home-page message in a dialog over a blurred background supplied by BlurDialogFragment.
 * newInstance stores the blur settings and the text in the arguments. onAttach copies the settings
 * into fields that the overridden getters hand to the base class. onCreateDialog inflates the
 * message layout, shows the text and attaches HomeMsgDismissListener to the close icon.
 */
package com.lorrivia.xiaozufan.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

/**
 * 首页消息弹窗
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeMsgDialogFragment extends BlurDialogFragment {
	
	private static final String KEY_BLUR_RADIUS = "bundle_key_blur_radius";
	private static final String KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
	private static final String KEY_DIMMING_EFFECT = "bundle_key_dimming_effect";
	private static final String KEY_DEBUG_EFFECT = "bundle_key_debug_effect";
	private static final String KEY_CONTENT = "bundle_key_content";
	
	private int blurRadius;
	private float downScaleFactor;
	private boolean dimmingEffect;
	private boolean debugEffect;
	private TextView contentText;
	private View closeView;
	
	
	public static HomeMsgDialogFragment newInstance(String content) {
		HomeMsgDialogFragment fragment = new HomeMsgDialogFragment();
		
		
		Bundle args = new Bundle();
		// Every instance made through newInstance gets the same settings: radius 15, down-scale
		// 8.0, dimming and debug off.
		args.putInt(KEY_BLUR_RADIUS, 15);
		args.putFloat(KEY_DOWN_SCALE_FACTOR, 8.0f);
		args.putBoolean(KEY_DIMMING_EFFECT, false);
		args.putBoolean(KEY_DEBUG_EFFECT, false);
		args.putString(KEY_CONTENT, content);//内容
		
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must be present, as newInstance ensures; without them the reads below fail.
		Bundle args = getArguments();
		blurRadius = args.getInt(KEY_BLUR_RADIUS);
		downScaleFactor = args.getFloat(KEY_DOWN_SCALE_FACTOR);
		dimmingEffect = args.getBoolean(KEY_DIMMING_EFFECT);
		debugEffect = args.getBoolean(KEY_DEBUG_EFFECT);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog customDialog = new Dialog(getActivity(), R.style.CustomDialog);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View contentView = inflater.inflate(R.layout.dialog_fragment_home_msg, null);
		contentText = (TextView)contentView.findViewById(R.id.tv_msg_content);
		closeView = contentView.findViewById(R.id.iv_close);
		closeView.setOnClickListener(new HomeMsgDismissListener(this));
		Bundle bundle = getArguments();
		// Stays empty when there are no arguments; the stored text goes through emptyIfNull before
		// it is displayed.
		String content  = "";
		if (bundle != null) {
			content = bundle.getString(KEY_CONTENT);
		}
		contentText.setText(FormatUtils.emptyIfNull(content));
		customDialog.setContentView(contentView);
		return customDialog;
	}
	
	@Override
	protected boolean isDebugEnable() {
		return debugEffect;
	}
	
	@Override
	protected boolean isDimmingEnable() {
		return dimmingEffect;
	}
	
	/**
	 * Always true, whatever the arguments hold.
	 */
	@Override
	protected boolean isActionBarBlurred() {
		return true;
	}
	
	@Override
	protected float getDownScaleFactor() {
		return downScaleFactor;
	}
	
	@Override
	protected int getBlurRadius() {
		return blurRadius;
	}
}
