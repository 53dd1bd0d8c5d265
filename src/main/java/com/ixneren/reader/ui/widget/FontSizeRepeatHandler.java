package com.ixneren.reader.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 100 of a FontSizeButton: the first one runs the button's action even when the finger
 * is already up (a short tap), and while the button stays pressed the action runs again every
 * 100 ms.
 */
class FontSizeRepeatHandler extends Handler {
    private final FontSizeButton button;

    FontSizeRepeatHandler(FontSizeButton button, Looper looper) {
        super(looper);
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        // A repeat arriving after release ends the cycle; the first message still runs once, so a
        // short tap counts.
        if (msg.what != 100 || (button.repeating && !button.pressed)) {
            return;
        }
        if (button.actionRunnable != null) {
            button.actionRunnable.run();
        }
        // Only a held button repeats, 100 ms apart; repeating marks the later messages as repeats.
        if (button.pressed) {
            button.repeating = true;
            sendEmptyMessageDelayed(100, 100);
        }
    }
}
