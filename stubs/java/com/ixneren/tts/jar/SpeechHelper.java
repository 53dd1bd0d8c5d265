package com.ixneren.tts.jar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the TTS engine jar's SpeechHelper, the engine the reading screen drives
 * (ReadTtsController, ReadTTSFloatWidget, the notification, call and audio focus listeners).
 * It makes no sound: it "speaks" a text by posting onSpeechStart, then onSpeechProgressChanged for
 * each character (the count spoken so far) and onSpeechFinish on the main looper, one character
 * every 1000 / (speed + 1) ms, so the finish comes later for a longer text or a lower speed.
 * install takes the downloaded engine file given to setTTSParams (it must be a non-empty file) and
 * remembers it; init starts the engine only when that file is installed. The installed file, voice
 * and speed are kept in preferences; working (a session from a successful init until stop) and
 * paused are kept here.
 */
public class SpeechHelper {

    /** The oldest engine plugin version (vcode) this host accepts. */
    private static final int SUPPORT_VERSION = 1;
    private static final int DEFAULT_SPEED = 5;
    /** How long installing the engine file or starting the engine takes. */
    private static final int SETUP_MS = 300;
    private static final String PREFS = "ixneren_tts";

    private static SpeechHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private TTSListener listener;
    private String jarPath;
    private boolean working;
    private boolean paused;
    private int speed = DEFAULT_SPEED;
    private int utterances;
    /** The text being spoken: its id (null when none), length and characters spoken (-1 before its start). */
    private String utteranceId;
    private int length;
    private int spoken;

    private final Runnable speechStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public static SpeechHelper getInstance() {
        if (instance == null) {
            instance = new SpeechHelper();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setTTSParams(Context context, TTSListener listener, String jarPath) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.jarPath = jarPath;
    }

    /**
     * The keys are for an online voice service, which the stand-in does not have.
     */
    public void setTTSParams(Context context, TTSListener listener, String jarPath, String appId, String appKey, String appSecret) {
        setTTSParams(context, listener, jarPath);
    }

    public int getSupportVersion() {
        return SUPPORT_VERSION;
    }

    public boolean isInstalled(Context context) {
        String path = prefs(context).getString("jar", null);
        return path != null && new File(path).isFile();
    }

    /**
     * Answers onInstalling, then onInstalled(true, voice name) or onInstalled(false, reason).
     */
    public void install(Context context) {
        final Context app = context.getApplicationContext();
        final String path = jarPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInstalling();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File jar = path == null ? null : new File(path);
                boolean ok = jar != null && jar.isFile() && jar.length() > 0;
                if (ok) {
                    prefs(app).edit().putString("jar", path).commit();
                }
                if (listener != null) {
                    listener.onInstalled(ok, ok ? getNowSpeaker(app).name() : "no engine file at " + path);
                }
            }
        }, SETUP_MS);
    }

    public Speaker getNowSpeaker(Context context) {
        return Speaker.valueOf(prefs(context).getString("speaker", Speaker.FEMALE.name()));
    }

    public int getNowSpeed(Context context) {
        return prefs(context).getInt("speed", DEFAULT_SPEED);
    }

    /**
     * Keeps the voice and speed, drops the text being spoken, and answers onInit, then
     * onInitFinish(installed, null); from a successful init the engine is working. The stand-in
     * has one local voice set whether online or not.
     */
    public void init(boolean onLine, Speaker speaker, int speed) {
        prefs(context).edit().putString("speaker", speaker.name()).putInt("speed", speed).commit();
        this.speed = speed;
        handler.removeCallbacks(speechStep);
        utteranceId = null;
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInit();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                working = isInstalled(context);
                if (listener != null) {
                    listener.onInitFinish(working, null);
                }
            }
        }, SETUP_MS);
    }

    /**
     * Replaces the text being spoken. While paused, it starts on resume.
     */
    public void speak(String text) {
        if (!working) {
            return;
        }
        handler.removeCallbacks(speechStep);
        length = text.length();
        spoken = -1;
        utteranceId = String.valueOf(++utterances);
        if (!paused) {
            handler.post(speechStep);
        }
    }

    private void step() {
        String id = utteranceId;
        if (spoken < 0) {
            spoken = 0;
            if (listener != null) {
                listener.onSpeechStart(id);
            }
        } else {
            spoken++;
            if (listener != null) {
                listener.onSpeechProgressChanged(id, spoken);
            }
        }
        // The callback may have stopped the engine or given it another text.
        if (!id.equals(utteranceId)) {
            return;
        }
        if (spoken < length) {
            handler.postDelayed(speechStep, 1000 / (Math.max(speed, 0) + 1));
        } else {
            utteranceId = null;
            if (listener != null) {
                listener.onSpeechFinish(id);
            }
        }
    }

    public boolean isWorking() {
        return working;
    }

    public boolean isPlaying() {
        return working && !paused;
    }

    public boolean isPaused() {
        return working && paused;
    }

    public void pause() {
        if (working && !paused) {
            paused = true;
            handler.removeCallbacks(speechStep);
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        if (working && paused) {
            paused = false;
            if (utteranceId != null) {
                handler.post(speechStep);
            }
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    /**
     * Ends the session and answers onReleased; does nothing when not working.
     */
    public void stop() {
        if (working) {
            working = false;
            paused = false;
            utteranceId = null;
            handler.removeCallbacks(speechStep);
            if (listener != null) {
                listener.onReleased();
            }
        }
    }

    /**
     * Stops, drops every pending callback and forgets the listener.
     */
    public void destroy() {
        stop();
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
