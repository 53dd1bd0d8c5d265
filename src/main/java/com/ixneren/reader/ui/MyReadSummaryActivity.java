/*
 * Loads the user's reading statistics with LoadSummaryTask and shows counters, up to six ranking
 * bubbles, a peak reading time range and a 24-hour line chart. The scroll view and the empty view
 * both start hidden. A successful load shows the scroll view; a failed one shows the empty view.
 * In showSummary, getPeakTimeRange runs before the chart is built because it rewrites hourBuckets
 * in place into 12 two-hour slots scaled to 0..0.95, and SummaryChartView draws that rewritten
 * list. Bubble sizes and positions are given in units of a 720-pixel-wide layout and scaled by the
 * screen width.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.SharePanel;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.task.ProgressTask;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyReadSummaryActivity extends AnalyticsSupportedActivity {
    // 统计data
    public static class ReadSummary {
        public int booksRead;

        public int booksFullyRead;

        public int days;

        public int timeMinutes;

        public int comments;

        public int rates;

        public String rateText = "100%";

        public int shareBooks;

        public int shareNotes;

        public List<RankItem> rankItems = new ArrayList<RankItem>();

        public List<HourBucket> hourBuckets = new ArrayList<HourBucket>();
    }

    public static class RankItem {
        public String name;

        public float percent;
    }

    private ScrollView scrollView;

    private View emptyView;

    /**
     * Equality is by hour alone. indexOf and contains in getPeakTimeRange therefore find buckets
     * by hour, whatever their value.
     */
    public static class HourBucket {
        public int hour;

        public float value;

        public boolean equals(Object obj) {
            return (obj == this ||
                    (obj instanceof HourBucket && hour == ((HourBucket) obj).hour));
        }
    }

    TextView booksCountView;

    TextView fullyReadBooksView;

    TextView daysView;

    TextView readTimeView;

    TextView commentsView;

    TextView ratesView;

    TextView shareBooksView;

    TextView shareNotesView;

    TextView tipView;

    TextView userTimeView;

    /**
     * One bubble view per rank; at most this many rank items are shown.
     */
    TextView[] rankViews = new TextView[6];

    /**
     * Left and top margins of each bubble in 720-pixel design units, one pair per entry of
     * rankViews.
     */
    int[][] rankLayout = { { 30, 36 }, { 370, 6 }, { 390, 236 }, { 496, 36 },
            { 60, 178 }, { 231, 126 } };

    /**
     * NEW_TASK allows starting from a non-activity context. CLEAR_TOP removes activities above an
     * existing instance.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MyReadSummaryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rv3_read_summary_act);

        emptyView = this.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        scrollView.setVisibility(View.GONE);
        this.findViewById(R.id.btn_gotoBookstore).setOnClickListener(new GoBookstoreClick(this));

        booksCountView = ((TextView) this.findViewById(R.id.read_books_count));
        fullyReadBooksView = ((TextView) this
                .findViewById(R.id.read_fully_books_count));
        daysView = ((TextView) this.findViewById(R.id.read_days));
        readTimeView = ((TextView) this.findViewById(R.id.read_time));
        commentsView = ((TextView) this.findViewById(R.id.txt_comments));
        ratesView = ((TextView) this.findViewById(R.id.txt_rates));
        shareBooksView = ((TextView) this.findViewById(R.id.txt_share_books));
        shareNotesView = ((TextView) this.findViewById(R.id.txt_share_notes));
        tipView = ((TextView) this.findViewById(R.id.txt_tip));
        userTimeView = ((TextView) this.findViewById(R.id.txt_user_time));

        View rankView = findViewById(R.id.v_rank_view);
        // layout values are designed for a 720px wide screen
        float dm = GlobalApp.getInstance().getScreenWidth() / 720.0F;
        // Any failure here leaves the rank area at its unscaled height.
        try {
            rankView.getLayoutParams().height = (int) (rankView
                    .getLayoutParams().height * dm);
        } catch (Exception e) {
        }
        // The first three bubbles use 112 units and the rest 147. Text size is a quarter of 85% of
        // the width; at dm 1 that is 112 * 0.85 / 4 = 23.8 pixels.
        for (int i = 0; i < 6; i++) {
            int w = i < 3 ? (int) (112 * dm) : (int) (147 * dm);
            int h = i < 3 ? (int) (112 * dm) : (int) (147 * dm);
            // Relies on rank_1 to rank_6 being consecutive integer ids.
            rankViews[i] = ((TextView) this.findViewById(R.id.rank_1 + i));
            rankViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (w * 0.85 / 4));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    w, h);
            params.leftMargin = (int) (rankLayout[i][0] * dm);
            params.topMargin = (int) (rankLayout[i][1] * dm);
            rankViews[i].setLayoutParams(params);
        }

        findViewById(R.id.topbar_menu_back).setOnClickListener(new BackClick(this));
        findViewById(R.id.btn_share).setOnClickListener(new ShareClick(this));

        // 加载数据
        new LoadSummaryTask().execute("");
    }

    /**
     * Draws the layout at its current size onto a bitmap filled with the page background first.
     * Bitmap.createBitmap throws if the view has not been laid out and its width or height is
     * zero.
     */
    public Bitmap captureLayout(LinearLayout v) {
        int height = v.getHeight();

        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        c.drawColor(getResources().getColor(R.color.rv3_common_bg_color));
        v.draw(c);
        return screenshot;
    }

    private void showSummary(ReadSummary summary) {
        // Keeps the summary on the activity.
        this.summary = summary;
        booksCountView.setText("" + summary.booksRead);
        fullyReadBooksView.setText("" + summary.booksFullyRead);
        daysView.setText("" + summary.days);
        readTimeView.setText("" + summary.timeMinutes);
        commentsView.setText("" + summary.comments);
        ratesView.setText("" + summary.rates);
        shareBooksView.setText("" + summary.shareBooks);

        shareNotesView
                .setText(summary.shareNotes < 0 ? "敬请期待"
                        : "" + summary.shareNotes);
        shareNotesView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                summary.shareNotes < 0 ? 12 : 15.5f);
        String timeRangeTxt = getPeakTimeRange(summary.hourBuckets);
        userTimeView.setText(timeRangeTxt);
        tipView.setText(
                summary.rateText == null || summary.rateText.equals("")
                ? "0%" : summary.rateText);

        // Each call adds one more chart view; the method runs once per successful load.
        LinearLayout chartParent = (LinearLayout) findViewById(R.id.chart_view_root);
        chartParent.addView(new SummaryChartView(this, summary.hourBuckets),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        showRanking(summary.rankItems);
    }

    private void showRanking(List<RankItem> rankItems) {
        // Sorts the caller's list in place. The label is the name, a line break and the float
        // percent; for example 12.5 becomes "12.5%".
        Collections.sort(rankItems, new RankComparator(this));
        // Only the first six rank items have a bubble.
        for (int i = 0; i < rankItems.size() && i < rankViews.length; i++) {
            rankViews[i].setText(rankItems.get(i).name + "\n"
                    + rankItems.get(i).percent + "%");
        }
    }

    /**
     * Turns hourly buckets into a text range such as "18:00-22:00", rewriting the list in place.
     * Hours are halved into two-hour slots 0..11, and buckets sharing a slot are merged. Missing
     * slots are filled with zero, the list is sorted, and values are scaled so the highest becomes
     * 0.95. The range then spreads outward from the first highest slot while values keep strictly
     * falling. Because hours are halved in place, the method must run only once per list.
     */
    private String getPeakTimeRange(List<HourBucket> hourList) {
        for (HourBucket bucket : hourList) {
            bucket.hour /= 2;
        }
        // Walks from the end so removing index i leaves lower indices unchanged. Each duplicate is
        // folded into its first occurrence, e.g. hours 20 (value 3) and 21 (value 2) become slot
        // 10 with value 5.
        for (int i = hourList.size() - 1; i > 0; i--) {
            int first = hourList.indexOf(hourList.get(i));
            // Two hours of one slot, e.g. 20 and 21, add up in slot 10.
            if (first < i) {
                hourList.get(first).value += hourList.remove(i).value;
            }
        }
        // After merging, this leaves one bucket per slot 0..11 when the input hours were 0..23.
        // The walks below treat list index as slot.
        for (int i = 0; i < 12; i++) {
            HourBucket bucket = new HourBucket();
            bucket.hour = i;
            bucket.value = 0f;
            if (!hourList.contains(bucket)) {
                hourList.add(bucket);
            }
        }
        Collections.sort(hourList, new HourComparator(this));
        float maxV = 0;
        for (int i = 0; i < hourList.size(); i++) {
            if (maxV < hourList.get(i).value) {
                maxV = hourList.get(i).value;
            }
        }
        for (int i = 0; i < hourList.size(); i++) {
            // If all values are zero, maxV stays 0 and every value stays 0.
            hourList.get(i).value = maxV > 0 ? hourList.get(i).value / maxV * 0.95f : 0f;
        }
        if (maxV <= 0) {
            // No reading time at all, so there is no peak to name.
            return "";
        }
        float maxValue = -1;
        int pMaxHour = 0;
        int nMaxHour;
        for (int i = 0; i < hourList.size(); i++) {
            if (hourList.get(i).value > maxValue) {
                maxValue = hourList.get(i).value;
                pMaxHour = i;
            }
        }
        // walk forward while the values keep falling
        int n = pMaxHour + 1;
        while (hourList.get(n % 12).value < maxValue) {
            maxValue = hourList.get(n % 12).value;
            n++;
        }
        nMaxHour = (n - 1) % 12;
        // walk backward from the peak while the values keep falling
        maxValue = hourList.get(pMaxHour).value;
        int p = pMaxHour - 1;
        if (p < 0)
            p += 12;
        // Same example: slot 9 is 0 < 0.95, then slot 8 is not below 0, so p stops at 8 and
        // pMaxHour becomes 9. The result is "18:00-22:00".
        while (hourList.get(p % 12).value < maxValue) {
            maxValue = hourList.get(p % 12).value;
            p--;
            if (p < 0)
                p += 12;
        }
        pMaxHour = (p + 1) % 12;
        // When neither walk moved, the range is widened to one full slot. Slot 11 then gives end
        // slot 12, which % 24 prints as "0:00".
        if (pMaxHour == nMaxHour) {
            nMaxHour = pMaxHour + 1;
        }
        if (pMaxHour < 0)
            pMaxHour += 12;
        return pMaxHour * 2 % 24 + ":00-" + nMaxHour * 2 % 24 + ":00";
    }

    @Override
    public void onBackPressed() {
        KeyEvent ev = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (sharePanel == null || !sharePanel.handleKeyDown(ev.getKeyCode(), ev)) {
            super.onBackPressed();
        }
    }

    /**
     * Draws five vertical grid lines at 0, 1/4, 1/2, 3/4 and full width, with labels for every six
     * hours. It then draws a line through the slot values, keeping the bottom 60 pixels for the
     * axis and labels.
     */
    private class SummaryChartView extends View {
        private List<HourBucket> hours;

        public SummaryChartView(Context context, List<HourBucket> hours) {
            super(context);
            this.hours = hours;
        }

        public void draw(Canvas canvas) {
            // Drawing
            Paint grayPaint = new Paint();
            grayPaint.setStrokeWidth(1);
            grayPaint.setColor(0xffa7a7a7);

            int width = this.getWidth();
            int height = this.getHeight();
            canvas.drawLine(1, 0, 1, height - 60, grayPaint);
            canvas.drawLine(width / 4, 0, width / 4, height - 60, grayPaint);
            canvas.drawLine(width / 2, 0, width / 2, height - 60, grayPaint);
            canvas.drawLine(width * 0.75f, 0, width * 0.75f, height - 60,
                    grayPaint);
            canvas.drawLine(width - 1, 0, width - 1, height - 60, grayPaint);
            canvas.drawLine(1, height - 60, width - 1, height - 60, grayPaint);

            Paint labelPaint = new Paint();
            labelPaint.setStrokeWidth(1);
            labelPaint.setColor(0xff818181);
            labelPaint.setTextSize(20);
            labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            labelPaint.setAntiAlias(true);
            canvas.drawText("0:00", 2, height - 25, labelPaint);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("6:00", width / 4, height - 25, labelPaint);
            canvas.drawText("12:00", width / 2, height - 25, labelPaint);
            canvas.drawText("18:00", width * 0.75f, height - 25, labelPaint);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("24:00", width - 2, height - 25, labelPaint);

            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(2);
            linePaint.setColor(0xff40c7fe);
            linePaint.setTextSize(20);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setAntiAlias(true);

            Path path = new Path();
            int bottom = height - 60;
            int x = 1;
            int count = hours.size();
            // Keeps the division below from using zero.
            if (count <= 0) {
                count = 1;
            }
            // Integer division before widening to float; e.g. width 722 with 12 slots gives a step
            // of 60.
            float step = (width - 2) / count;
            // The first bucket is appended temporarily so the last segment returns to slot 0's
            // value, closing the 24-hour cycle. It is removed afterwards, so the list is unchanged
            // between draws. A value of 0.95 stays 5% below the top.
            hours.add(hours.get(0));
            for (int i = 0; i < count; i++) {
                canvas.drawLine(x, bottom - hours.get(i).value * bottom, x
                        + step, bottom - hours.get(i + 1).value * bottom,
                        linePaint);
                x += step;
            }
            hours.remove(hours.size() - 1);
        }
    }

    /**
     * Written by LoadSummaryTask.runInBackground and read by showSummary.
     */
    private ReadSummary summary = null;

    private boolean loaded = false;

    private class LoadSummaryTask extends ProgressTask {
        public LoadSummaryTask() {
            super(MyReadSummaryActivity.this, "正在加载数据..");
        }

        @Override
        protected boolean runInBackground(Object... params) throws ErrorMsgException {
            // The call is retried once if the first attempt throws; an exception from the retry
            // propagates. A null result counts as failure.
            try {
                summary = ReaderApiClient.getUserReadSummary();
            } catch (Exception e) {
                summary = ReaderApiClient.getUserReadSummary();
            }
            return summary != null;
        }

        @Override
        protected void onSuccess() {
            showSummary(summary);
            scrollView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loaded = true;
        }

        @Override
        protected void onError(String msg) {
            loaded = false;
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    SharePanel sharePanel = null;
}
