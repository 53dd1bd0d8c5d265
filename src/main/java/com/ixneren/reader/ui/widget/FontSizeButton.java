/*
 * Text view that acts as a press-and-hold button: a touch-down schedules message 100 on a
 * main-looper handler after 100 ms, and touch-up clears the pressed flag. The pressed, repeating
 * and actionRunnable fields are package-private so the handler created in initHandler can read
 * them; setDoAction supplies the runnable.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 长按自动重复的TextView
 */
public class FontSizeButton extends TextView {

    /**
     * True from touch-down until touch-up.
     */
    boolean pressed;
    boolean repeating = false;
    Runnable actionRunnable;
    Handler repeatHandler;

    public FontSizeButton(Context context) {
        super(context);
        initHandler();
    }

    public FontSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public FontSizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    /**
     * All three constructors call this, so the handler exists before any touch arrives.
     */
    private void initHandler() {
        repeatHandler = new FontSizeRepeatHandler(this, Looper.getMainLooper());
    }

    public void setDoAction(Runnable doAction) {
        this.actionRunnable = doAction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each new press first drops a pending message 100, so only one delayed message is queued
        // per press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            repeatHandler.removeMessages(100);
            pressed = true;
            repeating = false;
            repeatHandler.sendEmptyMessageDelayed(100, 100);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            pressed = false;
        }

        // Every event is consumed and the superclass handler is never called, so regular click
        // listeners on this view do not fire.
        return true;
    }

}
