/*
 * Keeps the reader's display and behaviour settings as static, process-wide state. Most values
 * persist through ZL options grouped under "ReadSettings", while font size, brightness,
 * orientation and page animation go through the shared ZL library singletons. A static initializer
 * fills per-style lookup tables for background, fill mode, asset paths, text colour and tip
 * colour, then copies values once from an older SharedPreferences file. Each style-dependent
 * getter resolves the active style through getCurrentStyle and looks it up in its table, so a
 * style missing from a table yields null. Night mode is stored apart from the day style, so
 * leaving night brings back the last day style.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.reader.ui.view.readmenu.ReadStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

public class ReadSettings {
    /**
     * Starts true on every class load and is never persisted; only setReady changes it.
     */
    private static boolean settingsReady = true;
    /**
     * Read only by loadLegacySettings, as the source for the one-time migration.
     */
    private static SharedPreferences prefs = GlobalApp.getInstance().getSharedPreferences("readsettings", Context.MODE_PRIVATE);
    /**
     * Becomes true once migration has run, so later class loads skip the legacy copy.
     */
    private static ZLBooleanOption oldSettings = new ZLBooleanOption("ReadSettings", "ZW:OldSettings", false);
    private static ZLBooleanOption autoLight = new ZLBooleanOption("ReadSettings", "ZW:AutoLight", true);
    /**
     * Integer.MAX_VALUE matches the default used when reading the legacy "sleeptime" key.
     */
    private static ZLIntegerOption sleepTime = new ZLIntegerOption("ReadSettings", "ZW:SleepTime", Integer.MAX_VALUE);
    private static ZLBooleanOption autoFlip = new ZLBooleanOption("ReadSettings", "ZW:AutoFlip", false);
    /**
     * Allowed range is 1 to 100 with default 50; getAutoFlipSpeedRange exposes the same bounds.
     */
    private static ZLIntegerRangeOption autoFlipSpeed = new ZLIntegerRangeOption("ReadSettings", "ZW:AutoFlipSpeed", 1, 100, 50);
    /**
     * Only 0 and 1 are honoured; getAutoFlipType maps any other stored value to 0.
     */
    private static ZLIntegerOption autoFlipType = new ZLIntegerOption("ReadSettings", "ZW:AutoFlipType", 0);
    private static ZLBooleanOption keyFlip = new ZLBooleanOption("ReadSettings", "ZW:KeyFlip", true);
    /**
     * Holds the day style only, defaulting to PARCHMENT; night styles go to styleSwitch instead.
     */
    private static ZLStringOption style = new ZLStringOption("ReadSettings", "ZW:Style", ReadStyle.PARCHMENT.value());
    /**
     * Holds a night style while night mode is on and NONE otherwise, so night can be left without
     * losing the day choice.
     */
    private static ZLStringOption styleSwitch = new ZLStringOption("ReadSettings", "ZW:Style.Switch", ReadStyle.NONE.value());
    private static ZLBooleanOption lightClicked = new ZLBooleanOption("ReadSettings", "ZW:LightClicked", false);
    /**
     * Values are either a ZLColor or an asset path String, so callers of getBackground must check
     * the type.
     */
    private static Map<ReadStyle, Object> backgrounds = new HashMap<>();
    /**
     * Only styles with an image background have an entry; other styles get null from getFillMode.
     */
    private static Map<ReadStyle, Object> fillModes;
    private static Map<ReadStyle, String> batteryBackgrounds;
    private static Map<ReadStyle, String> loadingImages;
    private static Map<ReadStyle, String> noNetIcons;
    private static Map<ReadStyle, String> payIcons;
    private static Map<ReadStyle, String> openBookImages;
    private static HashMap<ReadStyle, ZLColor> textColors;
    private static HashMap<ReadStyle, ZLColor> tipColors;
    private static ZLIntegerOption readTimer;
    /**
     * Elapsed counter that setReadTimer resets to 0 whenever a new timer value is stored.
     */
    private static ZLIntegerOption readTimerPassed;
    /**
     * The reading guide shows over the first book opened, until it is dismissed.
     */
    private static ZLBooleanOption showGuide = new ZLBooleanOption("ReadSettings", "ZW:ShowGuide", true);

    static {
        // Styles not backed by an image map to a solid ZLColor built from a packed int.
        backgrounds.put(ReadStyle.CLASSIC, new ZLColor(15854817));
        backgrounds.put(ReadStyle.EYESHIELD, new ZLColor(13754837));
        // CLASSICAL and PARCHMENT use asset images, which is why only these two have fill modes
        // below.
        backgrounds.put(ReadStyle.CLASSICAL, "wallpapers/read_classic_bg.png");
        backgrounds.put(ReadStyle.PARCHMENT, "wallpapers/read_parchment_bg.jpg");
        backgrounds.put(ReadStyle.SERENE, new ZLColor(4149320));
        backgrounds.put(ReadStyle.FASHION, new ZLColor(15914967));
        backgrounds.put(ReadStyle.NIGHT, new ZLColor(0, 0, 0));
        fillModes = new HashMap<>();
        // The classical image is tiled with mirroring, while parchment is stretched over the page.
        fillModes.put(ReadStyle.CLASSICAL, ZLPaintContext.FillMode.tileMirror);
        fillModes.put(ReadStyle.PARCHMENT, ZLPaintContext.FillMode.stretch);
        batteryBackgrounds = new HashMap<>();
        batteryBackgrounds.put(ReadStyle.CLASSIC, "read/batterys/rv3_battery_bg_frame_1.png");
        batteryBackgrounds.put(ReadStyle.EYESHIELD, "read/batterys/rv3_battery_bg_frame_2.png");
        batteryBackgrounds.put(ReadStyle.CLASSICAL, "read/batterys/rv3_battery_bg_frame_3.png");
        batteryBackgrounds.put(ReadStyle.SERENE, "read/batterys/rv3_battery_bg_frame_4.png");
        batteryBackgrounds.put(ReadStyle.FASHION, "read/batterys/rv3_battery_bg_frame_5.png");
        batteryBackgrounds.put(ReadStyle.NIGHT, "read/batterys/rv3_battery_bg_night_frame.png");
        // PARCHMENT shares the same battery frame asset as CLASSICAL.
        batteryBackgrounds.put(ReadStyle.PARCHMENT, "read/batterys/rv3_battery_bg_frame_3.png");
        loadingImages = new HashMap<>();
        loadingImages.put(ReadStyle.CLASSIC, "read/loading/loading_1.png");
        loadingImages.put(ReadStyle.EYESHIELD, "read/loading/loading_2.png");
        loadingImages.put(ReadStyle.PARCHMENT, "read/loading/loading_3.png");
        loadingImages.put(ReadStyle.SERENE, "read/loading/loading_4.png");
        loadingImages.put(ReadStyle.FASHION, "read/loading/loading_5.png");
        loadingImages.put(ReadStyle.NIGHT, "read/loading/loading_6.png");
        loadingImages.put(ReadStyle.CLASSICAL, "read/loading/loading_7.png");
        noNetIcons = new HashMap<>();
        noNetIcons.put(ReadStyle.CLASSIC, "read/tips/icon_no_net_classic.png");
        noNetIcons.put(ReadStyle.EYESHIELD, "read/tips/icon_no_net_eyeshield.png");
        noNetIcons.put(ReadStyle.PARCHMENT, "read/tips/icon_no_net_parchment.png");
        noNetIcons.put(ReadStyle.SERENE, "read/tips/icon_no_net_serene.png");
        noNetIcons.put(ReadStyle.FASHION, "read/tips/icon_no_net_fashion.png");
        noNetIcons.put(ReadStyle.NIGHT, "read/tips/icon_no_net_night.png");
        noNetIcons.put(ReadStyle.CLASSICAL, "read/tips/icon_no_net_classical.png");
        payIcons = new HashMap<>();
        payIcons.put(ReadStyle.CLASSIC, "read/tips/icon_pay_classic.png");
        payIcons.put(ReadStyle.EYESHIELD, "read/tips/icon_pay_eyeshield.png");
        payIcons.put(ReadStyle.PARCHMENT, "read/tips/icon_pay_parchment.png");
        payIcons.put(ReadStyle.SERENE, "read/tips/icon_pay_serene.png");
        payIcons.put(ReadStyle.FASHION, "read/tips/icon_pay_fashion.png");
        payIcons.put(ReadStyle.NIGHT, "read/tips/icon_pay_night.png");
        payIcons.put(ReadStyle.CLASSICAL, "read/tips/icon_pay_classical.png");
        openBookImages = new HashMap<>();
        openBookImages.put(ReadStyle.CLASSIC, "read/open_book/for_classic.png");
        openBookImages.put(ReadStyle.EYESHIELD, "read/open_book/for_eyeshield.png");
        openBookImages.put(ReadStyle.PARCHMENT, "read/open_book/for_parchment.png");
        openBookImages.put(ReadStyle.SERENE, "read/open_book/for_serene.png");
        openBookImages.put(ReadStyle.FASHION, "read/open_book/for_fashion.png");
        openBookImages.put(ReadStyle.NIGHT, "read/open_book/for_night.png");
        openBookImages.put(ReadStyle.CLASSICAL, "read/open_book/for_classical.png");
        textColors = new HashMap<>();
        textColors.put(ReadStyle.CLASSIC, new ZLColor(4079166));
        textColors.put(ReadStyle.EYESHIELD, new ZLColor(2634539));
        textColors.put(ReadStyle.CLASSICAL, new ZLColor(4012595));
        textColors.put(ReadStyle.SERENE, new ZLColor(13359575));
        textColors.put(ReadStyle.FASHION, new ZLColor(5323065));
        textColors.put(ReadStyle.NIGHT, new ZLColor(3026478));
        textColors.put(ReadStyle.PARCHMENT, new ZLColor(3682850));
        tipColors = new HashMap<>();
        tipColors.put(ReadStyle.CLASSIC, new ZLColor(-922399));
        tipColors.put(ReadStyle.EYESHIELD, new ZLColor(13754837));
        tipColors.put(ReadStyle.CLASSICAL, new ZLColor(14473423));
        tipColors.put(ReadStyle.SERENE, new ZLColor(5858655));
        tipColors.put(ReadStyle.FASHION, new ZLColor(15914967));
        tipColors.put(ReadStyle.NIGHT, new ZLColor(0));
        tipColors.put(ReadStyle.PARCHMENT, new ZLColor(-1998859075));
        // Both timer options get default 0 when nothing is stored yet.
        readTimer = new ZLIntegerOption("ReadSettings", "ZW:readTimer", 0);
        readTimerPassed = new ZLIntegerOption("ReadSettings", "ZW:readTimerPassed", 0);
        // Runs last: the field initializers above run first in textual order, so every option the
        // legacy setters write to already exists.
        loadLegacySettings();
    }

    /**
     * Copies values from the legacy preferences into the ZL options once, guarded by oldSettings.
     */
    private static void loadLegacySettings() {
        try {
            // Skipped when migration is already done, but the flag is still written again
            // afterwards.
            if (!oldSettings.getValue()) {
                setAutoLight(prefs.getBoolean("auto_read_light", true));
                setSleepTime(prefs.getInt("sleeptime", Integer.MAX_VALUE));
                setKeyFlip(prefs.getBoolean("iskeyflip", true));
                // A false legacy "screenstatus" selects NIGHT, and the legacy background is then
                // ignored.
                if (!prefs.getBoolean("screenstatus", true)) {
                    setStyle(ReadStyle.NIGHT);
                } else {
                    // Legacy background file names map to styles; an unknown name or a missing key
                    // leaves the style at its default. No legacy name maps to PARCHMENT.
                    String bgName = prefs.getString("read_background", null);
                    if (bgName != null) {
                        ReadStyle readStyle = null;
                        if ("book_page_bg.png".equals(bgName)) {
                            readStyle = ReadStyle.CLASSIC;
                        } else if ("book_page_bg3.png".equals(bgName)) {
                            readStyle = ReadStyle.EYESHIELD;
                        } else if ("book_page_bg2.png".equals(bgName)) {
                            readStyle = ReadStyle.SERENE;
                        } else if ("book_page_bg1.png".equals(bgName)) {
                            readStyle = ReadStyle.CLASSICAL;
                        } else if ("book_page_bg4.jpg".equals(bgName)) {
                            readStyle = ReadStyle.FASHION;
                        } else if ("black.jpg".equals(bgName)) {
                            readStyle = ReadStyle.NIGHT;
                        }
                        if (readStyle != null) {
                            setStyle(readStyle);
                        }
                    }
                }
                // A missing key defaults to portrait, so migration sets portrait; any value other
                // than the two known ones leaves orientation unchanged.
                String orientation = prefs.getString("orientation", "screenOrientationPortrait");
                if ("screenOrientationLandscape".equals(orientation)) {
                    setOrientation("landscape");
                } else if ("screenOrientationPortrait".equals(orientation)) {
                    setOrientation("portrait");
                }
            }
            // Reached only if nothing above threw; after a failure the flag stays false, so
            // migration is tried again on the next class load.
            oldSettings.setValue(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds come from the base text style's font size option, the same option that getFontSize
     * and setFontSize use.
     */
    public static Pair<Integer, Integer> getFontSizeRange() {
        ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
        return Pair.create(baseStyle.FontSizeOption.MinValue, baseStyle.FontSizeOption.MaxValue);
    }

    public static int getFontSize() {
        return ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
    }

    public static void setFontSize(int fontSize) {
        ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(fontSize);
    }

    public static void setAutoLight(boolean autoLight) {
        ReadSettings.autoLight.setValue(autoLight);
    }

    public static boolean isAutoLight() {
        return autoLight.getValue();
    }

    /**
     * A manual brightness also turns automatic light off, so the chosen level is not overridden.
     */
    public static void setBrightness(int brightness) {
        autoLight.setValue(false);
        ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).ScreenBrightnessLevelOption.setValue(brightness);
    }

    public static int getBrightness() {
        return ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).ScreenBrightnessLevelOption.getValue();
    }

    public static void setOrientation(String orientation) {
        ZLibrary.Instance().OrientationOption.setValue(orientation);
    }

    public static String getOrientation() {
        return ZLibrary.Instance().OrientationOption.getValue();
    }

    /**
     * A null animation is ignored, leaving the stored value as it was.
     */
    public static void setAnimation(ZLViewEnums.Animation animation) {
        if (animation != null) {
            ScrollingPreferences.Instance().AnimationOption.setValue(animation);
        }
    }

    public static ZLViewEnums.Animation getAnimation() {
        return ScrollingPreferences.Instance().AnimationOption.getValue();
    }

    public static void setKeyFlip(boolean keyFlip) {
        ReadSettings.keyFlip.setValue(keyFlip);
    }

    public static boolean isKeyFlip() {
        return keyFlip.getValue();
    }

    public static void setSleepTime(int sleepTime) {
        ReadSettings.sleepTime.setValue(sleepTime);
    }

    public static int getSleepTime() {
        return sleepTime.getValue();
    }

    public static void setAutoFlip(boolean autoFlip) {
        ReadSettings.autoFlip.setValue(autoFlip);
    }

    public static boolean isAutoFlip() {
        return autoFlip.getValue();
    }

    public static void setAutoFlipType(int autoFlipType) {
        ReadSettings.autoFlipType.setValue(autoFlipType);
        // Picking a type also enables auto flip, so callers don't need a separate
        // setAutoFlip(true).
        setAutoFlip(true);
    }

    public static int getAutoFlipType() {
        int autoFlipType = ReadSettings.autoFlipType.getValue();
        // Stored values other than 0 and 1 fall back to 0; for example, a stored 5 returns 0.
        if (autoFlipType != 0 && autoFlipType != 1) {
            return 0;
        }
        return autoFlipType;
    }

    public static void setAutoFlipSpeed(int speed) {
        autoFlipSpeed.setValue(speed);
    }

    public static int getAutoFlipSpeed() {
        return autoFlipSpeed.getValue();
    }

    public static Pair<Integer, Integer> getAutoFlipSpeedRange() {
        return Pair.create(autoFlipSpeed.MinValue, autoFlipSpeed.MaxValue);
    }

    /**
     * Night styles only set styleSwitch, so the day style survives. Example: with day PARCHMENT,
     * setStyle(NIGHT) leaves style as PARCHMENT; a later setStyle(CLASSIC) stores CLASSIC and
     * resets styleSwitch to NONE.
     */
    public static void setStyle(ReadStyle readStyle) {
        if (ReadStyle.isNight(readStyle)) {
            styleSwitch.setValue(readStyle.value());
            return;
        }
        style.setValue(readStyle.value());
        clearStyleSwitch();
    }

    /**
     * 书架上点过开灯按钮
     */
    public static void markLightClicked() {
        lightClicked.setValue(true);
    }

    public static void clearStyleSwitch() {
        styleSwitch.setValue(ReadStyle.NONE.value());
    }

    /**
     * styleSwitch wins when it holds a night style. Otherwise the day style is used, and a night
     * value found there becomes CLASSIC. Any exception while parsing falls back to PARCHMENT.
     */
    public static ReadStyle getCurrentStyle() {
        ReadStyle readStyle;
        try {
            readStyle = ReadStyle.toStyle(styleSwitch.getValue());
            if (!ReadStyle.isNight(readStyle)) {
                readStyle = ReadStyle.toStyle(style.getValue());
                if (ReadStyle.isNight(readStyle)) {
                    readStyle = ReadStyle.CLASSIC;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            readStyle = ReadStyle.PARCHMENT;
        }
        return readStyle;
    }

    /**
     * Returns either a ZLColor or an asset path String, depending on the style's table entry.
     */
    public static Object getBackground() {
        return backgrounds.get(getCurrentStyle());
    }

    /**
     * Returns null for styles without an image background, since fillModes only has two entries.
     */
    public static ZLPaintContext.FillMode getFillMode() {
        return (ZLPaintContext.FillMode) fillModes.get(getCurrentStyle());
    }

    public static String getBatteryBackground() {
        return batteryBackgrounds.get(getCurrentStyle());
    }

    /**
     * @return 此处需要处理图片为空的情况
     */
    public static Pair<Integer, Integer> getOpenBookImageSize() {
        // Reads only the image header, so no pixel memory is allocated. Returns (width, height),
        // or null when the style has no asset path.
        ReadStyle currentStyle = getCurrentStyle();
        InputStream openBookImage = null;
        try {
            String bookImage = openBookImages.get(currentStyle);
            if (!TextUtils.isEmpty(bookImage)) {
                openBookImage = GlobalApp.getInstance().getAssets().open(bookImage);
            }
            if (openBookImage == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(openBookImage, null, options);
            Pair<Integer, Integer> size = Pair.create(options.outWidth, options.outHeight);
            if (openBookImage == null) {
                return size;
            }
            try {
                openBookImage.close();
                return size;
            } catch (IOException e) {
                e.printStackTrace();
                return size;
            }
        } catch (IOException e) {
            // When opening the asset fails, the stream is still null here, so null is returned.
            e.printStackTrace();
            if (openBookImage == null) {
                return null;
            }
        } catch (Throwable t) {
            // Any other throwable closes an opened stream before being rethrown.
            if (openBookImage != null) {
                try {
                    openBookImage.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw t;
        }

        try {
            openBookImage.close();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the current style's open-book asset in two passes, first bounds and then pixels,
     * scaled down relative to the screen size. Returns null when the style has no path or the
     * asset can't be opened.
     */
    public static Bitmap getOpenBookBitmap() {
        Bitmap bitmap;
        InputStream openBookImage = null;
        ReadStyle currentStyle = getCurrentStyle();
        try {
            String bookImage = openBookImages.get(currentStyle);
            if (!TextUtils.isEmpty(bookImage)) {
                openBookImage = GlobalApp.getInstance().getAssets().open(bookImage);
            }
            if (openBookImage != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(openBookImage, null, options);
                // The bounds pass consumes the stream, so it is closed here and the asset is
                // opened again below for the real decode.
                openBookImage.close();
                // The larger of the width and height ratios to the screen, plus 0.5, is rounded.
                // Example: a 1440x2560 image on a 720x1280 screen gives max(2.0, 2.0) + 0.5 = 2.5,
                // which rounds to 3; an image matching the screen gives 1.5, which rounds to 2.
                options.inSampleSize = Math.round(Math.max(options.outWidth * 1.0f / GlobalApp.getInstance().getScreenWidth(), options.outHeight * 1.0f / GlobalApp.getInstance().getScreenHeight()) + 0.5f);
                // RGB_565 stores 2 bytes per pixel and no alpha, halving memory compared with
                // ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                openBookImage = GlobalApp.getInstance().getAssets().open(bookImage);
                bitmap = BitmapFactory.decodeStream(openBookImage, null, options);
            } else {
                bitmap = null;
            }
            if (openBookImage == null) {
                return bitmap;
            }
            try {
                openBookImage.close();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (openBookImage == null) {
                return null;
            }
        } catch (Throwable t) {
            if (openBookImage != null) {
                try {
                    openBookImage.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw t;
        }

        try {
            openBookImage.close();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ZLColor getTextColor() {
        return textColors.get(getCurrentStyle());
    }

    /**
     * Converts the style's tip ZLColor to an Android colour int through ZLAndroidColorUtil.
     */
    public static int getTipColorRgb() {
        return ZLAndroidColorUtil.rgb(tipColors.get(getCurrentStyle()));
    }

    /**
     * Storing a new timer restarts its elapsed count at 0.
     */
    public static void setReadTimer(int readTimer) {
        ReadSettings.readTimer.setValue(readTimer);
        setReadTimerPassed(0);
    }

    public static int getReadTimer() {
        return readTimer.getValue();
    }

    public static void setReadTimerPassed(int readTimerPassed) {
        ReadSettings.readTimerPassed.setValue(readTimerPassed);
    }

    public static int getReadTimerPassed() {
        return readTimerPassed.getValue();
    }

    /**
     * The same path for every style, unlike the per-style assets.
     */
    public static String getSelectionMaskPath() {
        return "read/read_selection_box_mask.png";
    }

    public static String getLoadingImage() {
        return loadingImages.get(getCurrentStyle());
    }

    public static String getNoNetIcon() {
        return noNetIcons.get(getCurrentStyle());
    }

    public static String getPayIcon() {
        return payIcons.get(getCurrentStyle());
    }

    public static boolean isShowGuide() {
        return showGuide.getValue();
    }

    public static void setShowGuide(boolean show) {
        showGuide.setValue(show);
    }

    public static boolean isReady() {
        // Kept in memory only, so it is true again after each process start.
        return settingsReady;
    }

    public static void setReady(boolean ready) {
        settingsReady = ready;
    }
}
