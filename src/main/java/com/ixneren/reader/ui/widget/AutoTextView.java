/*
 * Single-line text switcher that shows entries from a list of ads, sliding old text up and new
 * text in from below. setData loads the list and schedules message 1 on a main-looper handler 3500
 * ms out; the handler and click listener share the package-private index, dataList and context
 * fields. stopAutoScroll drops every pending message and startAutoScroll schedules one again.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixneren.generalize.model.GeneralizeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广播View
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Size in sp, read from the autoTextSize attribute and defaulting to 12; makeView applies it
     * to every child.
     */
    private float textSize;
    /**
     * Position of the next entry to show; setData leaves it at 1 when it displays the first entry
     * itself.
     */
    int index;
    Context context;
    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;

    Handler messageHandler = null;
    List<GeneralizeAd> dataList = new ArrayList<>();

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled right after reading, so textSize is the only value kept from
        // it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.wuye.singlebook.R.styleable.auto3d);
        final int default_size = 12;
        textSize = typedArray.getInteger(com.wuye.singlebook.R.styleable.auto3d_autoTextSize, default_size);
        typedArray.recycle();
        this.context = context;
        this.initAnimations();
        index = 0;
        if (!dataList.isEmpty()) {
            setText(dataList.get(index).getActionUrl());
            this.index++;
            this.index %= dataList.size();
        }
        // The handler is bound to the main looper, so its messages run on the UI thread whatever
        // thread sends them.
        messageHandler = new AutoTextScrollHandler(this, Looper.getMainLooper());
        setOnClickListener(new AutoTextClickListener(this));
        if (dataList.size() > 1) {
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 3500);
        }
    }

    /**
     * Null or empty input is ignored, leaving the current list and schedule untouched. The first
     * entry is displayed and tagged only when the old list was empty; otherwise the visible text
     * stays until the next switch. Removing message 1 before sending keeps a single pending
     * switch, e.g. two quick calls still produce one switch 3500 ms after the second.
     */
    public void setData(List<GeneralizeAd> data) {
        if (data != null && !data.isEmpty()) {
            index = 0;
            boolean wasEmpty = dataList.isEmpty();
            dataList.clear();
            dataList.addAll(data);
            if (wasEmpty) {
                setText(dataList.get(index).getActionUrl());
                setTag(dataList.get(index));
                index++;
            }
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 3500);
        }
    }

    /**
     * Clears every callback and message on the handler, not only message 1.
     */
    public void stopAutoScroll() {
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This does not remove a pending message first, so it is meant to follow stopAutoScroll;
     * calling it while one is already queued leaves two queued.
     */
    public void startAutoScroll() {
        messageHandler.sendEmptyMessageDelayed(1, 3500);
    }

    /**
     * Registers this view as its own factory, which must happen before the switcher creates
     * children. The in animation slides from 100 px below to rest and the out animation slides 100
     * px up, each linear over 600 ms with no fill after.
     */
    private void initAnimations() {
        this.setFactory(this);
        this.inAnimation = new TranslateAnimation(0.0F, 0.0F, 100.0F, 0.0F);
        this.outAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -100.0F);
        this.inAnimation.setDuration(600L);
        this.inAnimation.setFillAfter(false);
        this.inAnimation.setInterpolator(new LinearInterpolator());
        this.outAnimation.setDuration(600L);
        this.outAnimation.setFillAfter(false);
        this.outAnimation.setInterpolator(new LinearInterpolator());
        this.setInAnimation(this.inAnimation);
        this.setOutAnimation(this.outAnimation);
    }

    @Override
    public View makeView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.LEFT);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int Max_Lines = 1;
        view.setMaxLines(Max_Lines);
        return view;
    }

}
