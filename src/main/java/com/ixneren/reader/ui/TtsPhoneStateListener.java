/*
 * Pauses speech when the phone rings and resumes it once the call state returns to idle, provided
 * the ringing was what paused it.
 */
package com.ixneren.reader.ui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixneren.tts.jar.SpeechHelper;

class TtsPhoneStateListener extends PhoneStateListener {

    private final ReadTtsController owner;
    /**
     * Records that a ringing call paused speech, so idle resumes only that pause and not one made
     * by the user or by other code.
     */
    private boolean ttsPausedByCall = false;

    TtsPhoneStateListener(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (SpeechHelper.getInstance().isPlaying()) {
                    SpeechHelper.getInstance().pause();
                    ttsPausedByCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (SpeechHelper.getInstance().isPaused() && ttsPausedByCall) {
                    SpeechHelper.getInstance().resume();
                    ttsPausedByCall = false;
                }
                break;
        }
    }
};
