package com.cysanor.common.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内消息中心：把一条消息投递给所有已注册的Handler
 */
public class MessageCenter {
    private static final List<Handler> handlers = new ArrayList<Handler>();

    public static void addHandler(Handler handler) {
        synchronized (handlers) {
            // Null handlers and duplicates are ignored.
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void removeHandler(Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void sendMessage(Message msg) {
        sendDelayed(msg, 0);
    }

    public static void sendDelayed(Message msg, long delayMillis) {
        synchronized (handlers) {
            for (Handler handler : handlers) {
                // Each handler gets its own copy, because one Message can be queued only once. The
                // original itself is never sent.
                Message copy = Message.obtain(msg);
                handler.sendMessageDelayed(copy, delayMillis);
            }
        }
    }

    public static void release() {
        synchronized (handlers) {
            handlers.clear();
        }
    }
}
