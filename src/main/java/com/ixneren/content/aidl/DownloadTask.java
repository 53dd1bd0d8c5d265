package com.ixneren.content.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One download request for a book: all its chapters (downloadAllChapters), the next
 * gotoNextChapterByPosition chapters, or the chapters listed in needDownloadChapters. id is the
 * TaskRecord that stores it.
 */
public class DownloadTask implements Parcelable {
    public int id;
    public String bookId;
    public String bookName;
    public boolean downloadAllChapters;
    public int gotoNextChapterByPosition;
    public int totalCount;
    /**
     * Starts empty rather than null, so writeToParcel iterates it without a check.
     */
    public List<Chapter> needDownloadChapters = new ArrayList<Chapter>();
    public boolean isChecked;

    public DownloadTask(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Chapters travel as their ids only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must line up with a read in createFromParcel, in the same order.
        dest.writeInt(id);
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeInt(downloadAllChapters ? 1 : 0);
        dest.writeInt(gotoNextChapterByPosition);
        dest.writeInt(totalCount);
        // The receiver rebuilds each Chapter from its id and this task's bookId only; all other
        // Chapter fields are lost.
        List<String> ids = new ArrayList<String>();
        for (Chapter c : needDownloadChapters) {
            ids.add(c.getId());
        }
        dest.writeStringList(ids);
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            // id comes first in the parcel, but the constructor needs bookId and bookName, so id
            // is held in a local until the task exists.
            int id = in.readInt();
            DownloadTask task = new DownloadTask(in.readString(), in.readString());
            task.id = id;
            task.downloadAllChapters = in.readInt() == 1;
            task.gotoNextChapterByPosition = in.readInt();
            task.totalCount = in.readInt();
            List<String> ids = new ArrayList<String>();
            in.readStringList(ids);
            for (String cid : ids) {
                Chapter c = new Chapter();
                c.setBookId(task.bookId);
                c.setId(cid);
                task.needDownloadChapters.add(c);
            }
            return task;
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
