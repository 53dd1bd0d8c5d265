/*
 * Resumes speech when the TTS menu popup closes, matching the pause that showing that menu makes
 * while speech is working.
 */
package com.ixneren.reader.ui;

import android.widget.PopupWindow;

import com.ixneren.tts.jar.SpeechHelper;

class TtsDismissListener implements PopupWindow.OnDismissListener {

    private final ReadTtsController owner;

    TtsDismissListener(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        if (SpeechHelper.getInstance().isWorking())
            SpeechHelper.getInstance().resume();
    }
}
