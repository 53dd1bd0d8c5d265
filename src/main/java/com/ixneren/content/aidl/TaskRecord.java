package com.ixneren.content.aidl;

import com.cysanor.common.AppPaths;
import com.ixneren.readerapi.entity.Chapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored DownloadTask, so unfinished downloads survive the service. The row holds the task's
 * flags; its chapter ids go to a file beside the database named by the row's generated id, which
 * afterSave writes once the insert has made the id and beforeDelete removes.
 */
@DatabaseTable(tableName = "t_download_task")
public class TaskRecord {
    /**
     * Set by the database on insert; it names the chapter file, so it must be final before
     * afterSave or beforeDelete runs.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public String bookId;
    @DatabaseField
    public String bookName;
    @DatabaseField
    public boolean isDownloadAllFreeChapters;
    @DatabaseField
    public int gotoNextChapterByPosition;
    @DatabaseField
    public int totalNeedChapterCount;
    /**
     * Not a column: kept in memory and stored only through the chapter file.
     */
    private transient List<Chapter> chapterList;

    public static TaskRecord fromTask(DownloadTask task) {
        if (task == null) {
            return null;
        }
        TaskRecord record = new TaskRecord();
        // The task's id is kept, so the record uses the same chapter file as a stored record with
        // that id.
        record.id = task.id;
        record.bookId = task.bookId;
        record.bookName = task.bookName;
        record.isDownloadAllFreeChapters = task.downloadAllChapters;
        record.gotoNextChapterByPosition = task.gotoNextChapterByPosition;
        record.totalNeedChapterCount = task.totalCount;
        // A copy, so later changes to the task's list do not change what afterSave writes.
        record.chapterList = new ArrayList<Chapter>(task.needDownloadChapters);
        return record;
    }

    public static DownloadTask toTask(TaskRecord record) {
        DownloadTask task = new DownloadTask(record.bookId, record.bookName);
        task.id = record.id;
        task.downloadAllChapters = record.isDownloadAllFreeChapters;
        task.gotoNextChapterByPosition = record.gotoNextChapterByPosition;
        task.totalCount = record.totalNeedChapterCount;
        // For a record loaded from the database, this reads the chapter file.
        task.needDownloadChapters.addAll(record.getChapterList());
        return task;
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        // A record without a bookId counts as invalid.
        return bookId != null;
    }

    /**
     * Read from the chapter file on first use; no file means no chapters.
     */
    public List<Chapter> getChapterList() {
        // One id per line, as afterSave writes them; each Chapter gets only this record's bookId
        // and that id.
        if (chapterList == null) {
            chapterList = new ArrayList<Chapter>();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(getChapterFile()));
                String cid;
                while ((cid = reader.readLine()) != null) {
                    Chapter c = new Chapter();
                    c.setBookId(bookId);
                    c.setId(cid);
                    chapterList.add(c);
                }
                reader.close();
            } catch (IOException e) {
                // An unreadable file leaves whatever lines were read so far, possibly none.
                e.printStackTrace();
            }
        }
        return chapterList;
    }

    public void afterSave() {
        File file = getChapterFile();
        // The database directory may not exist yet on the first save.
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file);
            // For a record read back from the database this first loads the existing file, so
            // saving again rewrites the same ids.
            for (Chapter c : getChapterList()) {
                writer.write(c.getId() + "\n");
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void beforeDelete() {
        getChapterFile().delete();
    }

    private File getChapterFile() {
        // An id of 12 gives task_12 in DB_DIR.
        return new File(AppPaths.DB_DIR, "task_" + id);
    }
}
