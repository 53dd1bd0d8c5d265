package com.ixneren.reader.ui;

import java.util.Comparator;

/**
 * 时段按钟点从早到晚
 */
class HourComparator implements Comparator<MyReadSummaryActivity.HourBucket> {
    final MyReadSummaryActivity activity;

    HourComparator(MyReadSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(MyReadSummaryActivity.HourBucket lhs, MyReadSummaryActivity.HourBucket rhs) {
        // Plain subtraction; overflow is impossible while hours stay small, for example 0 to 23.
        return lhs.hour - rhs.hour;
    }
}
