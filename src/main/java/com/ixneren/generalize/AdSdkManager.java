package com.ixneren.generalize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixneren.reader.ui.util.GlobalApp;
import com.cysanor.common.network.CommonParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Singleton that reaches an ad library only by reflection, so the app builds and runs whether or
 * not that library is packaged.
 */
public class AdSdkManager {
    private static AdSdkManager instance;
    private Class<?> adSdkClass;
    private Object adSdkInstance;

    /**
     * Lazy creation without synchronization; callers are expected to use it from one thread.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
            return instance;
        }
        return instance;
    }

    private AdSdkManager() {
    }

    /**
     * Does nothing unless CommonParams.useAdsSdk is set; when the class or its methods are
     * missing, the fields stay null and every later call becomes a no-op.
     */
    public void initSdk() {
        if (CommonParams.useAdsSdk) {
            try {
                Class<?> cls = Class.forName("com.cysanor.ad.AdSDKEntrance");
                this.adSdkClass = cls;
                if (cls != null) {
                    Method getInstance = cls.getDeclaredMethod("getInstance", new Class[0]);
                    if (getInstance != null) {
                        this.adSdkInstance = getInstance.invoke(null, new Object[0]);
                    }
                    // init is only invoked when getInstance returned a non-null object, so a
                    // half-resolved library leaves adSdkInstance null.
                    if (this.adSdkInstance != null) {
                        Method init = this.adSdkClass.getDeclaredMethod("init", new Class[0]);
                        if (init != null) {
                            init.invoke(this.adSdkInstance, new Object[0]);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            } catch (IllegalAccessException e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * The string names an ad network ("BAIDU", "JUXIAO", "GDT"), mapped to the lower-case network
     * key and a slot id passed to the library.
     */
    public boolean loadSplashAd(Activity activity, String str, ViewGroup viewGroup, int i) {
        if (!CommonParams.useAdsSdk || this.adSdkClass == null || this.adSdkInstance == null || viewGroup == null) {
            return false;
        }
        try {
            // The reflected signature must match exactly: Activity, String, ViewGroup, String,
            // int, with int as the primitive type.
            Method declaredMethod = this.adSdkClass.getDeclaredMethod("loadSplashAd", Activity.class, String.class, ViewGroup.class, String.class, Integer.TYPE);
            if (declaredMethod != null) {
                String str2 = null;
                String str3 = null;
                if ("BAIDU".equals(str)) {
                    str2 = "baidu";
                    str3 = "YOUR_BAIDU_SPLASH_AD_ID";
                } else if ("JUXIAO".equals(str)) {
                    str2 = "juxiao";
                    str3 = "";
                } else if ("GDT".equals(str)) {
                    str2 = "gdt";
                    str3 = "YOUR_GDT_SPLASH_AD_ID";
                }
                // Success is reported only when the SDK call is made
                if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)) {
                    declaredMethod.invoke(this.adSdkInstance, activity, str2, viewGroup, str3, Integer.valueOf(i));
                    return true;
                }
            }
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            return false;
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the library's ad handle, or null when disabled, the network is unknown, or any
     * reflective step fails; callers treat null as "no ad".
     */
    public Object loadBannerAd(Activity activity, String str, ViewGroup viewGroup, int i) {
        if (!CommonParams.useAdsSdk || this.adSdkClass == null || this.adSdkInstance == null || viewGroup == null) {
            return null;
        }
        try {
            Method declaredMethod = this.adSdkClass.getDeclaredMethod("loadBannerAd", Activity.class, String.class, ViewGroup.class, String.class, Integer.TYPE);
            if (declaredMethod != null) {
                String str2 = null;
                String str3 = null;
                if ("BAIDU".equals(str)) {
                    str2 = "baidu";
                    str3 = "YOUR_BAIDU_BANNER_AD_ID";
                } else if ("JUXIAO".equals(str)) {
                    str2 = "juxiao";
                    str3 = "YOUR_JUXIAO_BANNER_AD_ID";
                } else if ("GDT".equals(str)) {
                    str2 = "gdt";
                    str3 = "YOUR_GDT_BANNER_AD_ID";
                }
                // An unknown network leaves both strings null, so nothing is invoked.
                if (TextUtils.isEmpty(str2) || TextUtils.isEmpty(str3)) {
                    return null;
                }
                return declaredMethod.invoke(this.adSdkInstance, activity, str2, viewGroup, str3, Integer.valueOf(i));
            }
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            return null;
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike splash and banner, a null container is not rejected here and is passed through to the
     * library.
     */
    public Object loadInsertAd(Activity activity, String str, ViewGroup viewGroup, int i) {
        if (!CommonParams.useAdsSdk || this.adSdkClass == null || this.adSdkInstance == null) {
            return null;
        }
        try {
            Method declaredMethod = this.adSdkClass.getDeclaredMethod("loadInsertAd", Activity.class, String.class, ViewGroup.class, String.class, Integer.TYPE);
            if (declaredMethod != null) {
                String str2 = null;
                String str3 = null;
                if ("BAIDU".equals(str)) {
                    str2 = "baidu";
                    str3 = "YOUR_BAIDU_INSERT_AD_ID";
                } else if ("JUXIAO".equals(str)) {
                    str2 = "juxiao";
                    str3 = "YOUR_JUXIAO_INSERT_AD_ID";
                } else if ("GDT".equals(str)) {
                    str2 = "gdt";
                    str3 = "YOUR_GDT_INSERT_AD_ID";
                }
                if (TextUtils.isEmpty(str2) || TextUtils.isEmpty(str3)) {
                    return null;
                }
                return declaredMethod.invoke(this.adSdkInstance, activity, str2, viewGroup, str3, Integer.valueOf(i));
            }
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            return null;
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the library to reuse an existing insert ad handle; false means the caller should load a
     * new one.
     */
    public boolean reloadInsertAd(Object obj) {
        if (CommonParams.useAdsSdk && this.adSdkClass != null && this.adSdkInstance != null) {
            try {
                // The reflected method name is "reloadInsetAd" and must match the library's
                // spelling exactly.
                Method declaredMethod = this.adSdkClass.getDeclaredMethod("reloadInsetAd", Object.class);
                if (declaredMethod != null) {
                    // A null return from the library would throw on unboxing; only the three
                    // reflective exceptions are caught.
                    return ((Boolean) declaredMethod.invoke(this.adSdkInstance, obj)).booleanValue();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only needs adSdkClass; if the instance is null, the method is invoked as if it were static.
     */
    public void stopAd(Object obj) {
        if (obj != null && this.adSdkClass != null) {
            try {
                Method declaredMethod2 = this.adSdkClass.getDeclaredMethod("stopAd", Object.class);
                if (declaredMethod2 != null) {
                    declaredMethod2.invoke(this.adSdkInstance, obj);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Called with the host Activity so the library can release ads tied to it.
     */
    public void destroyAd(Activity activity) {
        if (activity != null && this.adSdkClass != null) {
            try {
                Method declaredMethod = this.adSdkClass.getDeclaredMethod("destroy", Activity.class);
                if (declaredMethod != null) {
                    declaredMethod.invoke(this.adSdkInstance, activity);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
        }
    }

    public void clearAllAds() {
        try {
            if (this.adSdkClass != null) {
                Method declaredMethod = this.adSdkClass.getDeclaredMethod("clearAllAds", new Class[0]);
                if (declaredMethod != null) {
                    declaredMethod.invoke(this.adSdkInstance, new Object[0]);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Any failure, including a missing handler activity, is printed and swallowed.
     */
    public void openEarnBalance(Context context, String str) {
        try {
            Intent buildEarnIntent = buildEarnIntent(str);
            if (!(context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
                // context.
                buildEarnIntent.addFlags(268435456);
            }
            context.startActivity(buildEarnIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action is "<package>.ad.EARN_BALANCE"; an "index" query value is copied only when it parses
     * to a positive int, e.g. "?index= 3" gives extra index=3, while "0" or "abc" add nothing.
     */
    public Intent buildEarnIntent(String str) {
        Intent intent = new Intent(GlobalApp.getApp().getPackageName() + ".ad.EARN_BALANCE");
        if (!TextUtils.isEmpty(str)) {
            Uri parse = Uri.parse(str);
            try {
                String queryParameter = parse.getQueryParameter("index");
                if (queryParameter != null) {
                    int parseInt = Integer.parseInt(queryParameter.trim());
                    if (parseInt > 0) {
                        intent.putExtra("index", parseInt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Matches by prefix only, so anything after the scheme and host is ignored.
     */
    public boolean isEarnCoinUrl(String str) {
        return !TextUtils.isEmpty(str) && str.startsWith("http://ad_earn_coins");
    }
}
