package com.ixneren.generalize;

import android.app.Activity;

/**
 * 页面关闭时释放它上面的推广（SDK广告）
 */
public class GeneralizeActivityManager {
    private static GeneralizeActivityManager instance;

    /**
     * Created lazily; synchronized so concurrent first calls build only one instance.
     */
    public static synchronized GeneralizeActivityManager getInstance() {
        if (instance == null) {
            instance = new GeneralizeActivityManager();
        }
        return instance;
    }

    public void unregister(Activity activity) {
        // Call when the activity closes; all cleanup is left to AdSdkManager.
        AdSdkManager.getInstance().destroyAd(activity);
    }
}
