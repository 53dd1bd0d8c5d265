/*
 * Bridges to an optional ad SDK that is reached only through reflection. If the SDK class is
 * absent, the ClassNotFoundException is printed and both fields stay null. initSdk must run first:
 * it loads the SDK class, fetches its singleton and calls its init. The splash, banner and insert
 * loaders return false or null until both fields are set, and also whenever CommonParams.useAdsSdk
 * is off. Each forwarding call looks up its target by name and parameter types, turns the caller's
 * network name into a lowercase key and slot id, and prints and swallows reflection failures. A
 * second pair of methods builds and starts the intent for the earn-balance screen.
 */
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

public class AdSdkManager {
    private static AdSdkManager instance;
    /**
     * Set by initSdk when the SDK class is found; stopAd, destroyAd and clearAllAds check only
     * this field, not the instance or the ads flag.
     */
    private Class<?> adSdkClass;
    /**
     * Result of the SDK class's static getInstance; the load methods also require this to be
     * non-null.
     */
    private Object adSdkInstance;

    /**
     * Created on the first call and returned unchanged on every later one.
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
     * Does nothing when the ads flag is off. The class must resolve before its static getInstance
     * can be called, and init is called only on a non-null result. A reflection failure is printed
     * and leaves whichever fields were already set.
     */
    public void initSdk() {
        if (CommonParams.useAdsSdk) {
            try {
                Class<?> cls = Class.forName("com.cysanor.ad.AdSDKEntrance");
                this.adSdkClass = cls;
                if (cls != null) {
                    Method getInstance = cls.getDeclaredMethod("getInstance", new Class[0]);
                    if (getInstance != null) {
                        // A null receiver is used because getInstance is invoked as a static
                        // method.
                        this.adSdkInstance = getInstance.invoke(null, new Object[0]);
                    }
                    if (this.adSdkInstance != null) {
                        Method init = this.adSdkClass.getDeclaredMethod("init", new Class[0]);
                        if (init != null) {
                            init.invoke(this.adSdkInstance, new Object[0]);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: network "GDT" maps to key "gdt" and the GDT splash slot, then the SDK's
     * loadSplashAd(Activity, String, ViewGroup, String, int) is invoked and true is returned. A
     * null viewGroup, an unknown network or a reflection failure gives false.
     */
    public boolean loadSplashAd(Activity activity, String network, ViewGroup viewGroup, int position) {
        if (!CommonParams.useAdsSdk || this.adSdkClass == null || this.adSdkInstance == null || viewGroup == null) {
            return false;
        }
        try {
            // Integer.TYPE matches a primitive int parameter; getDeclaredMethod finds only methods
            // declared on the SDK class itself, and the lookup is repeated on every call.
            Method declaredMethod = this.adSdkClass.getDeclaredMethod("loadSplashAd", Activity.class, String.class, ViewGroup.class, String.class, Integer.TYPE);
            if (declaredMethod != null) {
                String networkKey = null;
                String slotId = null;
                if ("BAIDU".equals(network)) {
                    networkKey = "baidu";
                    slotId = "YOUR_BAIDU_SPLASH_AD_ID";
                } else if ("JUXIAO".equals(network)) {
                    networkKey = "juxiao";
                    slotId = "";
                } else if ("GDT".equals(network)) {
                    networkKey = "gdt";
                    slotId = "YOUR_GDT_SPLASH_AD_ID";
                }
                // Success is reported only when the SDK call is made
                if (!TextUtils.isEmpty(networkKey) && !TextUtils.isEmpty(slotId)) {
                    declaredMethod.invoke(this.adSdkInstance, activity, networkKey, viewGroup, slotId, Integer.valueOf(position));
                    return true;
                }
            }
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same network mapping as loadSplashAd, but hands the SDK's return value back as an
     * opaque handle. GeneralizeView keeps that handle for stopAd and reloadInsertAd; null means
     * nothing was loaded.
     */
    public Object loadBannerAd(Activity activity, String network, ViewGroup viewGroup, int position) {
        if (!CommonParams.useAdsSdk || this.adSdkClass == null || this.adSdkInstance == null || viewGroup == null) {
            return null;
        }
        try {
            Method declaredMethod = this.adSdkClass.getDeclaredMethod("loadBannerAd", Activity.class, String.class, ViewGroup.class, String.class, Integer.TYPE);
            if (declaredMethod != null) {
                String networkKey = null;
                String slotId = null;
                if ("BAIDU".equals(network)) {
                    networkKey = "baidu";
                    slotId = "YOUR_BAIDU_BANNER_AD_ID";
                } else if ("JUXIAO".equals(network)) {
                    networkKey = "juxiao";
                    slotId = "YOUR_JUXIAO_BANNER_AD_ID";
                } else if ("GDT".equals(network)) {
                    networkKey = "gdt";
                    slotId = "YOUR_GDT_BANNER_AD_ID";
                }
                // An unknown network leaves both names null, so nothing is invoked.
                if (TextUtils.isEmpty(networkKey) || TextUtils.isEmpty(slotId)) {
                    return null;
                }
                return declaredMethod.invoke(this.adSdkInstance, activity, networkKey, viewGroup, slotId, Integer.valueOf(position));
            }
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the splash and banner loaders, this one does not check viewGroup for null before
     * calling the SDK.
     */
    public Object loadInsertAd(Activity activity, String network, ViewGroup viewGroup, int position) {
        if (!CommonParams.useAdsSdk || this.adSdkClass == null || this.adSdkInstance == null) {
            return null;
        }
        try {
            Method declaredMethod = this.adSdkClass.getDeclaredMethod("loadInsertAd", Activity.class, String.class, ViewGroup.class, String.class, Integer.TYPE);
            if (declaredMethod != null) {
                String networkKey = null;
                String slotId = null;
                if ("BAIDU".equals(network)) {
                    networkKey = "baidu";
                    slotId = "YOUR_BAIDU_INSERT_AD_ID";
                } else if ("JUXIAO".equals(network)) {
                    networkKey = "juxiao";
                    slotId = "YOUR_JUXIAO_INSERT_AD_ID";
                } else if ("GDT".equals(network)) {
                    networkKey = "gdt";
                    slotId = "YOUR_GDT_INSERT_AD_ID";
                }
                if (TextUtils.isEmpty(networkKey) || TextUtils.isEmpty(slotId)) {
                    return null;
                }
                return declaredMethod.invoke(this.adSdkInstance, activity, networkKey, viewGroup, slotId, Integer.valueOf(position));
            }
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the SDK's reloadInsetAd to reuse an insert handle from loadInsertAd and unboxes its
     * Boolean answer. Returns false when the flag is off, the SDK is not set up or reflection
     * fails; GeneralizeView then loads a fresh insert ad.
     */
    public boolean reloadInsertAd(Object ad) {
        if (CommonParams.useAdsSdk && this.adSdkClass != null && this.adSdkInstance != null) {
            try {
                Method declaredMethod = this.adSdkClass.getDeclaredMethod("reloadInsetAd", Object.class);
                if (declaredMethod != null) {
                    return ((Boolean) declaredMethod.invoke(this.adSdkInstance, ad)).booleanValue();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stops a handle returned by a load method; a null handle skips the call, and the ads flag is
     * not checked here.
     */
    public void stopAd(Object ad) {
        if (ad != null && this.adSdkClass != null) {
            try {
                Method declaredMethod = this.adSdkClass.getDeclaredMethod("stopAd", Object.class);
                if (declaredMethod != null) {
                    declaredMethod.invoke(this.adSdkInstance, ad);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the activity to the SDK's destroy method; nothing happens for a null activity or
     * before initSdk found the class.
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
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the SDK's no-argument clearAllAds once the class is loaded, without checking the ads
     * flag.
     */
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
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, such as no activity handling the action, is printed and swallowed, so callers
     * get no signal of failure.
     */
    public void openEarnBalance(Context context, String url) {
        try {
            Intent intent = buildEarnIntent(url);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action is the app's package name plus ".ad.EARN_BALANCE". Example: "?index=3" adds the
     * int extra index=3, and " 2 " is trimmed to 2. "0", "-1", a missing parameter or an empty url
     * add nothing. "abc" throws NumberFormatException, which is printed, and the intent is still
     * returned without the extra.
     */
    public Intent buildEarnIntent(String url) {
        Intent intent = new Intent(GlobalApp.getApp().getPackageName() + ".ad.EARN_BALANCE");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            try {
                String indexParam = uri.getQueryParameter("index");
                if (indexParam != null) {
                    int index = Integer.parseInt(indexParam.trim());
                    if (index > 0) {
                        intent.putExtra("index", index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    public boolean isEarnCoinUrl(String url) {
        // Case-sensitive prefix test; null or empty input gives false.
        return !TextUtils.isEmpty(url) && url.startsWith("http://ad_earn_coins");
    }
}
