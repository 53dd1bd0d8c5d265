package com.ixneren.reader.ui;

import java.util.Comparator;

/**
 * 阅读类型按占比从高到低
 */
class RankComparator implements Comparator<MyReadSummaryActivity.RankItem> {
    final MyReadSummaryActivity activity;

    RankComparator(MyReadSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(MyReadSummaryActivity.RankItem lhs, MyReadSummaryActivity.RankItem rhs) {
        // The arguments are swapped so the highest comes first: 0.6 before 0.25. Float.compare
        // also gives NaN a fixed place.
        return Float.compare(rhs.percent, lhs.percent);
    }
}
