/*
 * Repaint callback that restarts speech on the newly shown page. While TTS is working it marks the
 * next sentence as the first and speaks with restart; it reports itself as a one-shot listener.
 */
package com.ixneren.reader.ui;

import com.ixneren.tts.jar.SpeechHelper;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

class RepaintFinishedListener implements ZLAndroidWidget.OnRepaintFinished {

    private final ReadTtsController owner;

    RepaintFinishedListener(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void onPaint() {
        if (SpeechHelper.getInstance().isWorking()) {
            owner.firstSentence = true;
            owner.speakSentence(true);
        }
    }

    @Override
    public boolean isRuningOnce() {
        return true;
    }

}
