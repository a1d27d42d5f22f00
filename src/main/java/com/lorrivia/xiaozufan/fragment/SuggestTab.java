/*
 * Feedback form with a spinner of target shops, a content box and a submit button. The spinner
 * starts with a single prompt entry. setShops later replaces it with the prompt followed by each
 * shop's front name, so spinner index i maps to shops.get(i - 1). The submit button's
 * SuggestSubmitListener holds this fragment. submitFeedback sends a FeedbackTask whose
 * SuggestFeedbackCallback gets this fragment and the hosting FeedbackActivity, which shows loading
 * meanwhile.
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

/**
 * 投诉建议页
 */
public class SuggestTab extends Fragment {
    /**
     * 选择反馈对象、反馈内容、提交按钮、未登录时提示信息
     */
    Spinner spinner;
    EditText contentEdit;
    private View submitButton;
    private TextView notLoginHint;

    private ArrayAdapter<String> adapter;

    /**
     * Null until setShops is called; submitFeedback reads from it by spinner index.
     */
    private List<ShopInfoDTO> shops;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_suggestion, container, false);
        bindViews(view);
        return view;
    }

    /**
     * 获取界面上的View
     *
     * @param view View
     */
    private void bindViews(View view) {
        spinner = (Spinner) view.findViewById(R.id.sp_feedback_to_who);
        contentEdit = (EditText) view.findViewById(R.id.et_content);
        submitButton = view.findViewById(R.id.bt_submit);
        notLoginHint = (TextView) view.findViewById(R.id.tv_not_login_hint);

        // setupViews needs the spinner, button and hint found above, so it runs last.
        setupViews(view);
    }

    /**
     * 设置界面，如：设置下拉栏的适配器
     *
     * @param view View
     */
    private void setupViews(View view) {
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        // 指定下拉栏显示效果（下拉项的布局）
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The prompt sits at index 0, so real shops start at index 1.
        adapter.add("选择反馈对象");
        // 设置spinnerAdapter
        spinner.setAdapter(adapter);
        // 提交按钮的单击事件
        submitButton.setOnClickListener(new SuggestSubmitListener(this));
        // 若没有登录则显示提示信息
        if (UserSession.getInstance().getUserId() == 0) {// 未登录
            notLoginHint.setVisibility(View.VISIBLE);
        } else {// 登录
            notLoginHint.setVisibility(View.GONE);
        }
    }

    /**
     * 提交反馈信息
     *
     * @param content  反馈内容
     * @param index    选择对象的索引：0-请选择、1-商家1、2-商家2、...
     * @param userId   用户ID
     */
    final void submitFeedback(String content, int index, long userId) {
        // index must be from 1 to shops.size(); index 0 is the prompt and would read
        // shops.get(-1). Numbers go in as strings, so a userId of 42 becomes "42". The host
        // activity must be a FeedbackActivity for the cast below.
        Map<String, String> feedbackMap = new HashMap<>();
        feedbackMap.put("user_id", userId + "");
        feedbackMap.put("host_id", UserSession.getInstance().getGroupId() + "");
        feedbackMap.put("shop_id", shops.get(index - 1).getBid() + "");
        feedbackMap.put("content", content);
        FeedbackActivity activity = (FeedbackActivity) getActivity();
        RequestQueue requestQueue = AppContext.getInstance().getRequestQueue();
        activity.showLoading();
        new FeedbackTask(requestQueue, feedbackMap, new SuggestFeedbackCallback(this, activity));
    }

    /**
     * 设置商家列表
     *
     * @param shops 商家列表
     */
    public void setShops(List<ShopInfoDTO> shops) {
        // The list is stored even when null or empty, but the adapter is rebuilt only for a
        // non-empty list, so an empty list leaves the earlier spinner entries in place. The
        // adapter exists only after onCreateView has run.
        this.shops = shops;
        if (shops != null && shops.size() > 0) {
            List<String> list = new ArrayList<>();
            list.add("选择反馈对象");
            for (ShopInfoDTO shop : shops) {
                list.add(shop.getFront_name());
            }
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
