package com.ixneren.tts.jar;

/**
 * Stand-in for the TTS engine jar's listener, the callbacks ReadTtsController implements. The
 * stand-in SpeechHelper calls the install, init, speech start/progress/finish, pause, resume and
 * release callbacks; it synthesizes no audio, so the synthesize and error callbacks are never
 * called.
 */
public abstract class TTSListener {

    public abstract void onInstalling();

    public abstract void onInstalled(boolean result, String message);

    public abstract void onInit();

    public abstract void onInitFinish(boolean result, String exMessage);

    public abstract void onSpeechStart(String utteranceId);

    public abstract void onSpeechProgressChanged(String utteranceId, int progress);

    public abstract void onSpeechFinish(String utteranceId);

    public abstract void onSynthesizeStart(String utteranceId);

    public abstract void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress);

    public abstract void onSynthesizeFinish(String utteranceId);

    public abstract void onError(String utteranceId, int code, String message);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onReleased();
}
