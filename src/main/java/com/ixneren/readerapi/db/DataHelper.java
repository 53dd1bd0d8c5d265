package com.ixneren.readerapi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixneren.content.aidl.TaskRecord;
import com.ixneren.generalize.model.GeneralizeInfo;
import com.ixneren.readerapi.beans.BookNoteLoadState;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.LocalNote;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.cysanor.common.AppPaths;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

/**
 * The app's database in AppPaths.DB_DIR, with a table for each of its ORMLite rows.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising the version runs onUpgrade. That only creates missing tables, so tables that already
	 * exist keep their old columns and rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every row class here gets its table on create and on upgrade, so a new row class must be
	 * added to this list.
	 */
	private static final Class<?>[] TABLES = {ShelfItemBook.class, ShelfGroup.class, BookReadNote.class,
			LocalNote.class, BookNoteLoadState.class, GeneralizeInfo.class, PluginInfo.class,
			TaskRecord.class};

	public DataHelper(Context context) {
		super(context, databasePath(), null, DATABASE_VERSION);
	}

	/**
	 * The directory is made first, since SQLite cannot create a database in a missing directory.
	 * DB_DIR must end with a separator, because the name is appended without one: "/x/db/" gives
	 * "/x/db/reader.db".
	 */
	private static String databasePath() {
		new File(AppPaths.DB_DIR).mkdirs();
		return AppPaths.DB_DIR + "reader.db";
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// onCreate cannot throw SQLException, so a failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Nothing is migrated or dropped.
		onCreate(database, connectionSource);
	}

	/**
	 * Returns null when the DAO can't be made.
	 */
	private <T> Dao<T, Integer> getIntDao(Class<T> table) {
		// Callers must check for null.
		try {
			return getDao(table);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Dao<PluginInfo, Integer> getPluginDao() {
		return getIntDao(PluginInfo.class);
	}

	public Dao<TaskRecord, Integer> getTaskDao() {
		return getIntDao(TaskRecord.class);
	}

	public Dao<GeneralizeInfo, Integer> getGeneralizeDao() {
		return getIntDao(GeneralizeInfo.class);
	}

	public int delete(BookReadNote note) throws SQLException {
		// BookReadNote is keyed by a String. Unlike the getters above, an error here is thrown,
		// not turned into null.
		Dao<BookReadNote, String> dao = getDao(BookReadNote.class);
		return dao.delete(note);
	}
}
