/*
 * A RelativeLayout that shows a horizontally paging, auto-advancing carousel of banner images with
 * a row of indicator dots. setBanners replaces the data, rebuilds a pool of ImageViews and the
 * dots, tells the adapter, jumps to a page far from position 0 and starts a 4000 ms auto-advance
 * loop on a Handler. The adapter maps each virtual page position to a banner and a pooled
 * ImageView by modulo, and the page-change listener moves the focused dot the same way. A tap on
 * an image is passed to an optional OnBannerClickListener with the banner whose index is stored as
 * a view tag. The pending auto-advance is removed when the view leaves the window.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.BannerBaseDTO;

import java.util.ArrayList;
import java.util.List;

public class HomePageBanner extends RelativeLayout {
    ViewPager viewPager; // 滑动窗口
    /**
     * Cleared and refilled in place by setBanners, so the adapter, the page listener and the click
     * listener, which all read this list directly, see the new content.
     */
    List<BannerBaseDTO> banners = new ArrayList<BannerBaseDTO>();
    /**
     * Holds one view per banner, or twice as many when there are 2 or 3 banners; see
     * createImageViews.
     */
    List<ImageView> imageViews = new ArrayList<ImageView>();// 滑动的图片集合

    private BannerPagerAdapter adapter;
    LinearLayout dotsContainer; // 小圆点容器
    /**
     * Hidden in initView; a click on it stops all ImageLoader tasks.
     */
    private View deleteView;
    DisplayImageOptions displayOptions;

    /**
     * Bound to the looper of the thread that constructs the view, normally the main thread; it
     * runs autoPlayTask.
     */
    Handler handler = new Handler(Looper.myLooper());
    OnBannerClickListener bannerClickListener = null;

    public interface OnBannerClickListener {
        public void onClick(BannerBaseDTO banner);
    }

    /**
     * initView must run before setupBanner, because setupBanner uses viewPager, dotsContainer and
     * deleteView found by initView.
     */
    public HomePageBanner(Context context) {
        super(context);
        initView(context);
        setupBanner();
    }

    public HomePageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setupBanner();
    }

    public HomePageBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        setupBanner();
    }

    public void setBannerClick(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this as root attaches the inflated layout's views directly to the banner.
        final View layout = inflater.inflate(R.layout.home_page_banner, this);

        viewPager = (ViewPager) layout.findViewById(R.id.vp);
        dotsContainer = (LinearLayout) layout.findViewById(R.id.ll_dots);
        deleteView = layout.findViewById(R.id.v_del);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * Null or empty input leaves the banner empty: no pages, no dots. A caller's list is copied,
     * so later changes to it are not seen.
     */
    public void setBanners(List<? extends BannerBaseDTO> banners) {
        this.banners.clear();
        imageViews.clear();

        if (banners != null && banners.size() > 0) {
            this.banners.addAll(banners);
        }

        // Runs after imageViews.clear() so the pool matches the new count; it also rebuilds the
        // dots.
        createImageViews();

        adapter.notifyDataSetChanged();

        int centerPoint = 1073741823;
        // Rounds the start page down to a multiple of the banner count so page % size is 0 and the
        // first banner lines up with the focused first dot. Example: 2 banners gives 1073741822, 4
        // banners gives 1073741820, 3 banners keeps 1073741823 since it is already divisible by 3.
        if (banners != null && banners.size() > 1)
            centerPoint -= (centerPoint % banners.size());
        viewPager.setCurrentItem(centerPoint, false);

        // Replaces any pending advance, so repeated setBanners calls keep a single loop.
        scheduleAutoPlay(4000);
    }

    private void setupBanner() {
        // Uses the same default drawable while loading, for an empty URI and on failure, and
        // caches images in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_food_default_normal).showImageOnFail(R.drawable.img_food_default_normal)
                .showImageOnLoading(R.drawable.img_food_default_normal).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageLoader.getInstance().stop();
            }
        });
        // 初始化图片
        createImageViews();

        // 初始化小圆点
        addDots();

        adapter = new BannerPagerAdapter();
        // The adapter is built after the image pool exists because instantiateItem reads
        // imageViews.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The dot index last highlighted; 0 matches addDots, which focuses the first dot.
            private int prePosition = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                position %= banners.size(); // 页码取模得到圆点下标
                // Repaints only when the dot index changes. Example: 3 banners, moving from
                // 1073741823 to page 1073741824 gives index 1, so dot 0 goes back to normal and
                // dot 1 is focused.
                if (position != prePosition) {
                    // getChildAt returns null for an index with no dot, for instance when there is
                    // one banner and addDots created none.
                    View view = dotsContainer.getChildAt(prePosition);
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.dot_normal);
                    }
                    view = dotsContainer.getChildAt(position);
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.dot_focused);
                    }
                    prePosition = position;
                }
            }
        });
    }

    /**
     * Carries the delay it was last scheduled with so the run override can reschedule at the same
     * interval; this base run does nothing.
     */
    class AutoPlayTask implements Runnable {
        long delayMillis;

        public void setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
        }
    }

    // 自动翻页并按同一间隔再次调度
    AutoPlayTask autoPlayTask = new AutoPlayTask() {
        @Override
        public void run() {
            // Steps one page forward with the scroll animation; with a count of Integer.MAX_VALUE
            // the pager keeps finding a next page.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            // Reposting from inside run makes the loop; it stops only when onDetachedFromWindow
            // removes the callback.
            scheduleAutoPlay(delayMillis);
        }
    };

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One banner gives one page, so there is nothing to swipe to; zero gives no pages;
            // otherwise the very large count lets the pager scroll as if endless.
            int bannerCount = banners.size();
            if (bannerCount == 1)
                return 1;
            if (bannerCount == 0)
                return 0;
            return Integer.MAX_VALUE;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int bannerCount = banners.size();
            // With 2 or 3 banners the pool is doubled so that the current page and its neighbours
            // map to distinct ImageViews. Example: 2 banners, pages 10, 11 and 12 use pool slots
            // 2, 3 and 0; modulo 2 would give slots 0, 1 and 0.
            if (bannerCount == 2 || bannerCount == 3)
                bannerCount *= 2;
            ImageView imageView = imageViews.get(position % bannerCount);

            // The banner index uses the real count, so pool slot 3 with 2 banners still shows
            // banner 1.
            int currentPosition = position % banners.size();

            BannerBaseDTO banner = banners.get(currentPosition);
            String url = banner.getCcBasePicUrl();
            // The image is requested again each time a page is instantiated; the display options
            // allow cache hits.
            ImageLoader.getInstance().displayImage(url, imageView, displayOptions);

            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing is restored.
            return null;
        }

    }

    private void addDots() {
        int dotCount = banners.size();
        dotsContainer.removeAllViews();
        // With zero or one banner there is no indicator row.
        if (dotCount <= 1) {
            return;
        }

        for (int i = 0; i < dotCount; i++) {

            // Inflated without attaching so the dot gets layout params from dotsContainer; it is
            // then added explicitly.
            View dot = LayoutInflater.from(getContext())
                    .inflate(R.layout.dot, dotsContainer, false);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_focused);
            }
            dotsContainer.addView(dot);
        }
    }

    /**
     * Appends to imageViews without clearing, so callers clear first. Each view is tagged with its
     * banner index, for example 3 banners give 6 views tagged 0, 1, 2, 0, 1, 2. With no banners
     * the loop does not run, so the modulo never sees zero.
     */
    private void createImageViews() {
        int bannerCount = banners.size();
        if (bannerCount == 2 || bannerCount == 3)
            bannerCount *= 2;
        for (int i = 0; i < bannerCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);
            imageView.setTag(R.layout.home_page_banner, i % banners.size());
            imageView.setOnClickListener(imageClickListener);
        }
        addDots();
    }

    private OnClickListener imageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bannerClickListener != null) {
                // Reads back the banner index stored under the R.layout.home_page_banner tag key
                // in createImageViews.
                bannerClickListener.onClick(banners.get((Integer) v.getTag(R.layout.home_page_banner)));
            }
        }
    };

    void scheduleAutoPlay(long delayMillis) {
        // The delay is stored on the task before posting so the next run reschedules with the same
        // interval.
        autoPlayTask.setDelayMillis(delayMillis);
        handler.removeCallbacks(autoPlayTask); // 只留一个待执行的翻页
        handler.postDelayed(autoPlayTask, delayMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop; it only starts again when setBanners is called.
        handler.removeCallbacks(autoPlayTask);
    }
}
