package com.ixneren.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首次启动引导页：assets/guide/下的图片按文件名顺序为各页，guide.json说明最后一页点击后去哪里
 */
public class GuideHelper {

    private static final String GUIDE_DIR = "guide";
    private static final String GUIDE_CONFIG = "guide.json";

    public static class GuideConfig {
        /**
         * "web"表示最后一页打开url，其它值进入书架
         */
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    public static List<Bitmap> getGuideBitmaps(Context context) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        try {
            String[] names = context.getAssets().list(GUIDE_DIR);
            // A null listing gives no pages.
            if (names == null) {
                return bitmaps;
            }
            // Sorted by name as text, so "10.png" comes before "2.png".
            Arrays.sort(names);
            for (String name : names) {
                // Only names ending in lower-case .png or .jpg are pages; guide.json is skipped.
                if (name.endsWith(".png") || name.endsWith(".jpg")) {
                    InputStream in = context.getAssets().open(GUIDE_DIR + "/" + name);
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // A picture that won't decode is skipped and the later pages move up.
                        if (bitmap != null) {
                            bitmaps.add(bitmap);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            // A read error returns the pages decoded so far.
            e.printStackTrace();
        }
        return bitmaps;
    }

    /**
     * 没有配置文件时返回null
     */
    public static GuideConfig getGuideConfig(Context context) {
        try {
            InputStreamReader reader = new InputStreamReader(context.getAssets().open(GUIDE_DIR + "/" + GUIDE_CONFIG), "UTF-8");
            try {
                return new Gson().fromJson(reader, GuideConfig.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file gives null.
            return null;
        }
    }
}
