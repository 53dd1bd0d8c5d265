/*
 * Shows a swipeable guide of full-screen images and then hands off to the main index screen.
 * onCreate loads the guide bitmaps and builds one ImageView per bitmap up front, and the adapter
 * only attaches and detaches these prebuilt views. The user leaves the guide either by tapping the
 * last page or by dragging on the last page without the pager settling, and both paths end in
 * enterMainActivity. onDestroy removes the views before recycling the bitmaps they show.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixneren.reader.util.GuideHelper;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends AnalyticsSupportedActivity implements ViewPager.OnPageChangeListener{
    private ViewPager viewPager;
    private List<Bitmap> bitmaps;
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Only SCROLL_STATE_DRAGGING clears this flag, and every other state sets it back to true.
     */
    private boolean isIdle = true; //视图未处于滑动状态（即不是1）
    private GuideHelper.GuideConfig guideConfig;

    public static Intent createIntent(Context context){
        return  new Intent(context,FirstGuideActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_guide_act);

        bitmaps = GuideHelper.getGuideBitmaps(this);
        // With no bitmaps the activity closes at once, and viewPager stays null.
        if(bitmaps != null && !bitmaps.isEmpty()){
            guideConfig = GuideHelper.getGuideConfig(this);
            viewPager = (ViewPager) findViewById(R.id.vPager);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.addOnPageChangeListener(this);
            for(Bitmap bitmap : bitmaps){
                pageViews.add(createPageView(bitmap));
            }
            viewPager.setAdapter(new GuideAdapter());
            // Passing false jumps to the first page without animation.
            viewPager.setCurrentItem(0, false);
        } else {
            finish();
        }
    }

    @Override
    protected boolean allowNightMode() {
        return false;
    }

    /**
     * 创建引导视图
     */
    private ImageView createPageView(Bitmap bitmap){
        ImageView pageView = new ImageView(this);
        pageView.setImageBitmap(bitmap);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.setScaleType(ImageView.ScaleType.FIT_XY); //拉伸填满控件，不保持宽高比
        return pageView;
    }

    /**
     * Each page is the prebuilt view at the same index, so getCount follows pageViews and
     * isViewFromObject can compare by identity.
     */
    class GuideAdapter extends PagerAdapter {

        private GuideAdapter() {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = pageViews.get(position);
            ((ViewPager) container).addView(view);

            if(position == pageViews.size()-1){//最后一个页面，添加单击事件
                // The listener is attached only to the last page's view, and it is set again each
                // time that page is instantiated.
                pageViews.get(position).setOnClickListener(new LastPageClickListener());
            }

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved, and restoreState ignores whatever it
            // is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 末页单击事件监听器
     */
    class LastPageClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            //跳转到首页
            enterMainActivity();
        }
    }

    /**
     * 跳转到首页
     */
    final void enterMainActivity(){
        // A config of type "web" with a non-empty URL opens the index screen followed by that URL.
        // Any other config, or none, starts the index screen with the init-delay extra and the
        // web-in transition.
        boolean hasWebAddr = guideConfig != null && "web".equals(guideConfig.getType()) && !TextUtils.isEmpty(guideConfig.getUrl());
        Intent intent = IndexActivity.createIntent(this);
        if(!hasWebAddr){
            intent.putExtra("key_init_delay", true);
        }
        this.startActivity(intent);
        if(hasWebAddr){
            WebPageLauncher.openUrl(this, guideConfig.getUrl());

        } else {
            overridePendingTransition(R.anim.anim_act_web_in, R.anim.anim_act_keep);
        }
        // The guide finishes in both cases, so going back does not return to it.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: //滑动结束并居中停靠
                //当前页面是末页并且状态0是由状态1（即手势拖动）形成的
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isIdle) enterMainActivity();
                isIdle = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isIdle = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING: //状态2也视为非拖动状态
                isIdle = true;
                break;
            default:
                isIdle = true;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try also covers the case where onCreate finished early and viewPager was never set.
        try {
            viewPager.removeOnPageChangeListener(this);
            // The views are removed first, so no ImageView still holds a bitmap when it is
            // recycled.
            viewPager.removeAllViews();
            if(null != bitmaps){
                for(Bitmap bitmap : bitmaps){
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
