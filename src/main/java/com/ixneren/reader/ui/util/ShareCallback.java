/*
 * Listens for a social share post. When sharing starts, it launches an optional background task
 * and reports an event; when sharing succeeds it reports another, and it unregisters from the
 * social service on completion. The start report uses the media set in the constructor or through
 * setMedia, while the completion report uses the media the callback passes in.
 */
package com.ixneren.reader.ui.util;

import com.cysanor.common.report.ReportManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareCallback implements SocializeListeners.SnsPostListener {
    /**
     * Started on a new thread each time onStart fires, if not null.
     */
    private Runnable startTask;
    private SHARE_MEDIA media;
    private UMSocialService socialService;

    public ShareCallback(Runnable startTask, SHARE_MEDIA media, UMSocialService socialService) {
        this.startTask = startTask;
        this.media = media;
        this.socialService = socialService;
    }

    /**
     * Lets one instance be reused for a different share target before the next onStart.
     */
    public void setMedia(SHARE_MEDIA media) {
        this.media = media;
    }

    private void report(String eventId, String value) {
        ReportManager.report(eventId, value);
    }

    @Override
    public void onStart() {
        if (this.startTask != null) {
            // Runs on its own thread, so onStart returns without waiting for the task.
            new Thread(this.startTask).start();
        }
        // A null media skips reporting; targets not listed below report nothing.
        if (this.media != null) {
            switch (this.media) {
                case QZONE:
                    report("2004", "4-4");
                    return;
                case QQ:
                    report("2004", "4-6");
                    return;
                case WEIXIN:
                    report("2004", "4-2");
                    return;
                case WEIXIN_CIRCLE:
                    report("2004", "4-3");
                    return;
                case SINA:
                    report("2004", "4-5");
                    return;
                case SMS:
                    report("2004", "4-7");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity) {
        // Only status 200 reports a completion event; SMS has a start code but no completion code
        // here.
        if (status == 200) {
            switch (media) {
                case QZONE:
                    report("2004", "4-10");
                    break;
                case QQ:
                    report("2004", "4-12");
                    break;
                case WEIXIN:
                    report("2004", "4-8");
                    break;
                case WEIXIN_CIRCLE:
                    report("2004", "4-9");
                    break;
                case SINA:
                    report("2004", "4-11");
                    break;
                default:
                    break;
            }
        }
        // Unregisters after any status, so this listener gets no further callbacks from that
        // service.
        if (this.socialService != null) {
            this.socialService.unregisterListener(this);
        }
    }
}
