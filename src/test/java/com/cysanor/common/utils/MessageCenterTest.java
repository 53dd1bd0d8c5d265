package com.cysanor.common.utils;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCenterTest {

    @Test
    public void deliversToRegisteredHandlerUntilRemoved() {
        final List<String> got = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + msg.obj);
            }
        };
        MessageCenter.addHandler(handler);
        MessageCenter.sendMessage(Message.obtain(null, 4213, "note"));
        // Delivery is posted to the main looper, so it must be idled before the handler has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[4213:note]", got.toString());

        MessageCenter.removeHandler(handler);
        // Once the handler is removed, this message must never reach it, so the list stays at one
        // entry.
        MessageCenter.sendMessage(Message.obtain(null, 4104));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
