/*
 * Auto-rotating banner: getData rebuilds one ImageView page and one dot per advert, and the
 * adapter serves those views straight to the ViewPager. The turn runnable advances one page every
 * 4 seconds through the shared handler. Both the page listener and getData call showDot, so the
 * highlighted dot follows swipes and resets alike. Rotation is started by getData and
 * onAttachedToWindow and stopped by onDetachedFromWindow. Each start first removes any pending
 * turn, so only one chain runs.
 */
package com.mitaro.kangfulu.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告：每张广告一页，底部圆点标出当前页，每隔 TURN_TIME 毫秒翻到下一页
 */
public class CarouselHeadView extends FrameLayout {

    private static final int TURN_TIME = 4000;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Shared by the adapter, getData and turn; any change to it must be followed by
     * notifyDataSetChanged.
     */
    private final List<ImageView> images = new ArrayList<ImageView>();
    private final Handler handler = new Handler();
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // Wraps after the last page: with 3 images, page 2 moves to (2+1)%3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
            }
            // Re-posts itself even with a single image, so the chain continues until
            // removeCallbacks stops it.
            handler.postDelayed(this, TURN_TIME);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged drop and rebuild all pages
            // after getData swaps the list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            // The page key is the ImageView itself, which is why isViewFromObject compares by
            // identity.
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public CarouselHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.carousel_view, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * 显示广告图片，list 为 null 或空时清空轮播
     */
    public void getData(List<AdvertBean> list) {
        handler.removeCallbacks(turn);
        images.clear();
        dotLayout.removeAllViews();
        if (list != null) {
            // 8 dp converted to pixels, e.g. 24 px at density 3; each dot gets half that as side
            // margins, leaving 8 dp between neighbouring dots.
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (AdvertBean bean : list) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(bean.getImage(), image, Options.getListOptions());
                images.add(image);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                // The dot has no background until showDot gives it one.
                dotLayout.addView(new View(getContext()), lp);
            }
        }
        adapter.notifyDataSetChanged();
        if (!images.isEmpty()) {
            // showDot(0) is called explicitly because onPageSelected may not fire when the pager
            // is already at page 0.
            viewPager.setCurrentItem(0, false);
            showDot(0);
            handler.postDelayed(turn, TURN_TIME);
        }
    }

    private void showDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            dotLayout.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.point_bg_enable : R.drawable.point_bg_normal);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(turn);
        if (!images.isEmpty()) {
            handler.postDelayed(turn, TURN_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
