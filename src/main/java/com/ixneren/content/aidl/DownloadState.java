package com.ixneren.content.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book's download progress: progress chapters done out of max.
 */
public class DownloadState implements Parcelable {
    public String bookId;
    public int max;
    public int progress;
    public boolean bookFinished;

    public int getTotal() {
        return max;
    }

    public int getDownloaded() {
        return progress;
    }

    public boolean isAllDownloaded() {
        // False when max is 0, so a state with no chapters never counts as fully downloaded.
        return max > 0 && progress >= max;
    }

    public boolean isBookFinished() {
        return bookFinished;
    }

    public boolean isDownloading() {
        // False when max is 0, and also once progress reaches or passes max.
        return progress < max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match createFromParcel exactly; the boolean travels as an int, 1 for
        // true.
        dest.writeString(bookId);
        dest.writeInt(max);
        dest.writeInt(progress);
        dest.writeInt(bookFinished ? 1 : 0);
    }

    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel in) {
            DownloadState state = new DownloadState();
            state.bookId = in.readString();
            state.max = in.readInt();
            state.progress = in.readInt();
            state.bookFinished = in.readInt() == 1;
            return state;
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };
}
