/*
 * A feedback tab where the user picks a shop from a spinner and submits a complaint text. The
 * spinner always starts with a placeholder at position 0. setShops refills it with that
 * placeholder followed by one name per shop, so spinner position p corresponds to shops.get(p -
 * 1). Touch and submit handling live in separate listener classes that receive this fragment and
 * call submitFeedback. The request goes out through FeedbackTask, and its result goes to
 * ComplaintFeedbackCallback along with the host activity.
 */
package com.lorrivia.xiaozufan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.FeedbackActivity;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.ShopInfoDTO;
import com.lorrivia.xiaozufan.task.FeedbackTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplaintTab extends Fragment {
	
	Spinner feedbackSpinner;
	EditText contentEdit;
	/**
	 * The session singleton is captured when the fragment object is constructed.
	 */
	UserSession userSession = UserSession.getInstance();
	private ArrayAdapter<String> spinnerAdapter;
	private View submitButton;
	/**
	 * Null until setShops is called.
	 */
	private List<ShopInfoDTO> shops;
	private TextView notLoginHint;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View layoutView = inflater.inflate(R.layout.tab_complaint, container, false);
		bindViews(layoutView);
		return layoutView;
	}
	
	private void bindViews(View layoutView) {
		
		feedbackSpinner = (Spinner)layoutView.findViewById(R.id.sp_feedback_to_who);
		contentEdit = (EditText)layoutView.findViewById(R.id.et_content);
		submitButton = layoutView.findViewById(R.id.bt_submit);
		notLoginHint = (TextView)layoutView.findViewById(R.id.tv_not_login_hint);
		initViews(layoutView);
	}
	
	private void initViews(View layoutView) {
		
		spinnerAdapter = new ArrayAdapter<>(layoutView.getContext(), android.R.layout.simple_spinner_item, new ArrayList<String>());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapter.add("选择反馈对象");
		feedbackSpinner.setAdapter(spinnerAdapter);
		feedbackSpinner.setOnTouchListener(new ComplaintTabTouchListener(this));
		submitButton.setOnClickListener(new ComplaintSubmitListener(this));
		
		// Checked once, when the view is built; a later login does not hide the hint until the
		// view is recreated.
		if (UserSession.getInstance().getUserId() == 0) {//未登录
			notLoginHint.setVisibility(View.VISIBLE);
		} else {
			notLoginHint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requires selectedPos of at least 1 and shops set: position 2, for example, sends
	 * shops.get(1). The host activity must be a FeedbackActivity, or the cast fails.
	 */
	final void submitFeedback(String feedbackContent, int selectedPos, long userId) {

		Map<String, String> params = new HashMap<>();
		// Numeric ids are turned into strings by concatenation with an empty string.
		params.put("user_id",  "" + userId);
		params.put("host_id", "" + userSession.getGroupId());
		params.put("shop_id", "" + shops.get(selectedPos - 1).getBid());
		params.put("content", feedbackContent);
		FeedbackActivity feedbackActivity = (FeedbackActivity)getActivity();
		RequestQueue requestQueue = AppContext.getInstance().getRequestQueue();
		feedbackActivity.showLoading();
		new FeedbackTask(requestQueue, params, new ComplaintFeedbackCallback(this, feedbackActivity));
		
	}
	
	public void setShops(List<ShopInfoDTO> shops) {
		
		this.shops = shops;
		// A null or empty list still replaces the field but leaves the spinner entries as they
		// were.
		if (shops != null && shops.size() > 0) {
			List<String> shopNames = new ArrayList<>();
			// The placeholder is re-added first to keep the one-position offset that
			// submitFeedback relies on.
			shopNames.add("选择反馈对象");
			for (ShopInfoDTO shop: shops) {
				shopNames.add(shop.getFront_name());
			}
			spinnerAdapter.clear();
			spinnerAdapter.addAll(shopNames);
			spinnerAdapter.notifyDataSetChanged();
		}
	}
}
