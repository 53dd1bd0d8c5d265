/*
 * Pauses speech when audio focus is lost and resumes it when focus is regained, but only if this
 * listener was the one that paused it.
 */
package com.ixneren.reader.ui;

import android.media.AudioManager;

import com.ixneren.tts.jar.SpeechHelper;
import com.cysanor.common.utils.LogUtils;

class TtsAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private final ReadTtsController owner;
    /**
     * Set when a focus loss paused playing speech, so that a regain does not undo a pause made by
     * the user or by other code.
     */
    private boolean ttsPausedByFocus = false;

    TtsAudioFocusListener(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.debug("onAudioFocusChange", "focus:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (ttsPausedByFocus && SpeechHelper.getInstance().isPaused()) {
                    SpeechHelper.getInstance().resume();
                    ttsPausedByFocus = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (SpeechHelper.getInstance().isPlaying()) {
                    SpeechHelper.getInstance().pause();
                    ttsPausedByFocus = true;
                }
                break;

            // Transient gains and a failed request need no action here.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                break;
        }
    }
}
