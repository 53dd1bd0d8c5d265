/*
 * Runs when the reading timer expires: it stops speech and removes any further pending copies of
 * itself from the handler.
 */
package com.ixneren.reader.ui;

import com.ixneren.tts.jar.SpeechHelper;

class StopTtsRunnable implements Runnable {

    private final ReadTtsController owner;

    StopTtsRunnable(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SpeechHelper.getInstance().stop();
        owner.handler.removeCallbacks(owner.stopTtsRunnable);
    }
}
