/*
 * First-run guide: a ViewPager shows four inflated pages, four dot images mark the current page,
 * and the enter button on the last page ends the guide. Entering clears the show-guide flag in
 * UserSession. It then opens HomePageActivity, or SwitchGroupActivity with extra_from_where set to
 * extra_from_splash when the session's group id is 0.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.UserSession;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity  implements OnClickListener{
	private List<View> pageViews;
	private UserSession userManager;
	/**
	 * Kept in step with pageViews, so dot i belongs to page i; onPageSelected relies on this
	 * pairing.
	 */
	private List<ImageView> dotViews;
	private ViewPager viewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		userManager = UserSession.getInstance();
		initViews();
		initPager();
	}

	private void initViews() {
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.item_guide_1, null));
		pageViews.add(inflater.inflate(R.layout.item_guide_2, null));
		pageViews.add(inflater.inflate(R.layout.item_guide_3, null));
		pageViews.add(inflater.inflate(R.layout.item_guide_4, null));
		dotViews =  new ArrayList<ImageView>();
		dotViews.add((ImageView)findViewById(R.id.iv_1));
		dotViews.add((ImageView)findViewById(R.id.iv_2));
		dotViews.add((ImageView)findViewById(R.id.iv_3));
		dotViews.add((ImageView)findViewById(R.id.iv_4));
		
		viewPager = (ViewPager) findViewById(R.id.vp);
		// Index 3 is the fourth and last page added above, and the only one whose enter button is
		// wired.
		View lastView = pageViews.get(3);
		View enterButton = lastView.findViewById(R.id.bt_enter);
		enterButton.setOnClickListener(this);
	}
	
	private void initPager() {
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.addOnPageChangeListener(new ViewPagerChangeListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_guide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_enter:
			userManager.setShowGuide(false);
			
			Intent intent = new Intent(context, HomePageActivity.class);
            // When the session reports group id 0, the switch-group screen replaces the home page
            // as the target.
            if (UserSession.getInstance().getGroupId() == 0) {
            	intent = new Intent(context, SwitchGroupActivity.class);
            	intent.putExtra("extra_from_where", "extra_from_splash");
            }
            startActivity(intent);
            // Finishing removes the guide from the back stack, so pressing back on the next screen
            // does not return here.
            finish();
			
			break;

		default:
			break;
		}
	}
	
	//引导页适配器
	class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The same view objects live for the whole activity: pages are added to and removed from
		 * the pager but never re-inflated.
		 */
		private List<View> viewList;

		public ViewPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		/**
		 * instantiateItem returns the page view itself as its key, so an identity comparison is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the view at the position being dropped. The view stays in viewList, so
		 * instantiateItem can add it back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	class ViewPagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each selection repaints all four dots, so exactly one shows the focused image
			// whatever the previous page was.
			for (int i = 0; i < dotViews.size(); i++) {
				if (position == i) {
					dotViews.get(i).setImageResource(R.drawable.dot_focused);
				} else {
					dotViews.get(i).setImageResource(R.drawable.dot_normal);
				}
			}
		}
	}

}
