package com.ixneren.tts.jar;

/**
 * Stand-in for the TTS engine jar's voice type: the voice handed to SpeechHelper.init and read
 * back from SpeechHelper.getNowSpeaker.
 */
public enum Speaker {
    FEMALE, MALE
}
