package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 把一个地址变成打开它的Intent
 */
public class UrlUtils {

    /**
     * http地址打开应用内网页；其它地址（如androidchineseall://）交给应用里声明了它的界面，没有则返回null
     * @param newTask 从非Activity的Context启动时为true
     */
    public static Intent getStartByUrl(Context context, String url, boolean newTask) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Intent intent;
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            intent = WebPageLauncher.createIntent(context, url, null);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(context.getPackageName());
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return null;
            }
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
