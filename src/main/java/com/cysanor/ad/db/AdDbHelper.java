package com.cysanor.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysanor.ad.bean.AdClickItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 广告模块的数据库：保存点击下载的推广应用
 */
public class AdDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising DB_VERSION calls onUpgrade.
     */
    private static final String DB_NAME = "admodule.db";
    private static final int DB_VERSION = 1;

    private static AdDbHelper instance;

    private Dao<AdClickItem, String> dao;

    /**
     * Holds the application context, not the caller's, so the singleton never keeps an activity
     * alive.
     */
    public static synchronized AdDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AdDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure here is only logged, and the table is then missing.
        try {
            TableUtils.createTable(connectionSource, AdClickItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * 出错时返回null
     */
    public Dao<AdClickItem, String> getDao() {
        // The DAO is cached after the first success. After a failure, the next call tries again.
        if (dao == null) {
            try {
                dao = getDao(AdClickItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dao;
    }
}
