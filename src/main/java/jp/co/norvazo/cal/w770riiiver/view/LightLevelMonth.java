/*
 * Shows a scrolling, month-by-month list of daily light values in three recycled panels, each a
 * frame holding a graph column and a border column of 30dp rows. initView fills the panels on a
 * background thread, each starting two months after the one before, then scrolls to the bottom and
 * calls onLayoutFinish. setList builds one panel's title and day rows, first filling weekMap
 * through makeWeekMapPoint so that rows can draw weekly totals once their views are laid out. When
 * scrolling stops near the top or bottom, checkScroll moves the far panel to the other end with a
 * date six months away and rebuilds it, and the listener hears of each swap before and after.
 * delData nulls the shared collections, and the background build stops at its next check.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class LightLevelMonth extends RelativeLayout {

    /**
     * Parent of the panel frames; the swaps insert a recycled frame at index 0 or 2 so that its
     * child order follows monthDataList.
     */
    private LinearLayout lightLevelScrollContain;
    private LightLevelMonthScroll lightLevelScroll;

    /**
     * Tag set on each gradation image added to a panel frame.
     */
    static private final int AVG_IMAGE_TAG = 1000;

    /**
     * The three panels, oldest first. They are created on initView's background thread and set to
     * null by delData, which that loop checks for.
     */
    private List<MonthData> monthDataList;

    /**
     * False while initView's thread is building the panels and set true only once all three have
     * been queued without an exception.
     */
    private boolean drawFinish;
    /**
     * Lets animatorPause and animatorRestart act only on a real change of state.
     */
    private boolean isPaused;

    private LightLevelMonthListener monthLayoutListener;
    public void setListener(LightLevelMonthListener listener) {
        monthLayoutListener = listener;
    }

    /**
     * Weekly light values keyed by weekKey. Every panel's setList and the deferred row drawing
     * share it, and delData sets it to null.
     */
    private HashMap<Integer, WeekData> weekMap = new HashMap<>();

    public LightLevelMonth(Context context) {
        super(context);
        initView(context);
    }

    public LightLevelMonth(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LightLevelMonth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean IsPaused() {
        return isPaused;
    }

    /**
     * Both are created in initView, so they post to the looper of the thread that constructed the
     * view; each swap runs its rebuild there.
     */
    private Handler handlerSwapNext;
    private Handler handlerSwapPrev;

    public void initView(Context context) {

        isPaused = false;

        handlerSwapNext = new Handler();
        handlerSwapPrev = new Handler();

        // Inflated into this view; the background thread below looks up the panels in it.
        final View layout = LayoutInflater.from(context).inflate(R.layout.layout_lli_month, this);

        Runnable thread = new Runnable() {
            @Override
            public void run() {

                try {

                    // Reset so that isDrawFinish reports false while the panels are still being
                    // built.
                    drawFinish = false;

                    lightLevelScroll = (LightLevelMonthScroll)layout.findViewById(R.id.lli_month_scroll);
                    lightLevelScroll.setScrollListener(listener);

                    lightLevelScrollContain = (LinearLayout)layout.findViewById(R.id.lli_month_scroll_contain);

                    monthDataList = new ArrayList<>();
                    // Each panel starts without a date; the loop below assigns one.
                    monthDataList.add(new MonthData((FrameLayout)layout.findViewById(R.id.lli_month_1),(LinearLayout)layout.findViewById(R.id.lli_month_1_border),(LinearLayout)layout.findViewById(R.id.lli_month_1_graph),findViewById(R.id.lli_month_1_data), null));
                    monthDataList.add(new MonthData((FrameLayout)layout.findViewById(R.id.lli_month_2),(LinearLayout)layout.findViewById(R.id.lli_month_2_border),(LinearLayout)layout.findViewById(R.id.lli_month_2_graph),findViewById(R.id.lli_month_2_data), null));
                    monthDataList.add(new MonthData((FrameLayout)layout.findViewById(R.id.lli_month_3),(LinearLayout)layout.findViewById(R.id.lli_month_3_border),(LinearLayout)layout.findViewById(R.id.lli_month_3_graph),findViewById(R.id.lli_month_3_data), null));

                    Calendar cal= Calendar.getInstance(Locale.US);
                    // Midnight on the first day of the current month, then five months back, so
                    // the three two-month panels end with the current month. In June the panels
                    // start in January, March and May.
                    cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
                    cal.set(Calendar.AM_PM, 0);
                    cal.set(Calendar.HOUR, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    cal.add(Calendar.MONTH, -5);

                    Calendar constant_date = Calendar.getInstance(Locale.US);
                    constant_date.set(2016, 0, 1, 0, 0, 0);

                    // Panels never begin before 1 January 2016. Only the date changes here, so the
                    // time stays at midnight.
                    if (constant_date.compareTo(cal) > 0) {
                        cal.set(2016, 0, 1);
                    }

                    // default scroll to trace
                    lightLevelScroll.scrollTo(0, 0);

                    for (MonthData month : monthDataList) {

                        // Builds are spaced 1.2 seconds apart, and after each pause the loop quits
                        // if delData has nulled the list in the meantime.
                        Thread.sleep(1200);

                        if (monthDataList == null) {
                            return;
                        }

                        month.setDate(cal.getTime());
                        // setList gets a clone because it advances its calendar day by day; cal
                        // itself then moves two months on for the next panel.
                        setList(month.getLinearBorder(), month.getLinear(), month.getFrame(), monthDataList.indexOf(month), (Calendar)cal.clone());

                        cal.add(Calendar.MONTH, 2);
                    }

                    // After one second, scrolls by the summed graph heights so that the view lands
                    // at the bottom, on the newest days, unless delData ran first.
                    lightLevelScroll.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (monthDataList != null) {

                                int offsetY = 0;
                                for (MonthData month : monthDataList) {
                                    offsetY += month.getLinear().getHeight();
                                }
                                lightLevelScroll.scrollTo(0, offsetY);

                            }
                        }
                    }, 1000);

                    drawFinish = true;

                    // Called on the background thread, while the row views queued through
                    // runOnUiThread may still be pending.
                    if (monthLayoutListener != null) {
                        monthLayoutListener.onLayoutFinish();
                    }

                } catch (Exception ex) {
                    // A failure anywhere in the build, including the cast of the context to
                    // Activity inside setList, is only logged and leaves drawFinish false.
                    Logger.e(ex.getMessage());
                }
            }
        };

        // The whole initial build runs off the constructing thread, and setList hands the view
        // insertions back through runOnUiThread.
        new Thread(thread).start();
    }

    public void animatorRestart() {
        // Restarts the animators of every date row in all panels. An exception from panels torn
        // down by delData is logged and ignored.
        if (isPaused) {

            isPaused = false;

            if (monthDataList != null) {

                try {
                    for (MonthData months : monthDataList) {

                        dateBlinkCtrl(months._linear, true);
                    }
                } catch (Exception ex) {
                    Logger.d("monthDataList is destroyed");
                }
            }
        }
    }

    public void animatorPause() {
        // Pauses the same date-row animators. It is guarded by isPaused, so repeated calls do
        // nothing.
        if (!isPaused) {

            isPaused = true;

            if (monthDataList != null) {

                try {
                    for (MonthData months : monthDataList) {

                        dateBlinkCtrl(months._linear, false);
                    }
                } catch (Exception ex) {
                    Logger.d("monthDataList is destroyed");
                }
            }
        }
    }

    private void dateBlinkCtrl(LinearLayout linearLayout, boolean isRestart) {
        // Only LightLevelMonthDate children are touched; the title rows in the same column are
        // skipped.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof LightLevelMonthDate) {
                LightLevelMonthDate dateLLI = (LightLevelMonthDate)view;
                if (isRestart) {
                    dateLLI.animatorRestart();
                } else {
                    dateLLI.animatorPause();
                }
            }
        }
    }

    /**
     * Key of the Monday-to-Sunday week holding the given day: its Monday's year times 1000 plus
     * that Monday's day of year.
     */
    private int weekKey(Calendar calendar) {
        Calendar monday = (Calendar) calendar.clone();
        int weekDay = monday.get(Calendar.DAY_OF_WEEK);
        // Sunday is DAY_OF_WEEK 1 and steps back six days, while other days step back by
        // DAY_OF_WEEK minus 2. Wednesday 1 January 2020 (4) moves back two days to Monday 30
        // December 2019, day 364, giving key 2019364.
        monday.add(Calendar.DATE, weekDay == 1 ? -6 : 2 - weekDay);
        return monday.get(Calendar.YEAR) * 1000 + monday.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Fills weekMap with each day's light value. It starts one month before the given date so that
     * a week cut by the panel's first day still gets all seven days. Weeks run Monday to Sunday and
     * are keyed by the year and day of year of their Monday. The walk stops past three
     * days after today's midnight, or on entering the fourth month after where it began, unless
     * that month is the one after today.
     */
    private void makeWeekMapPoint(Calendar calendar) {

        calendar.add(Calendar.MONTH, -1);

        Date now = new Date();
        // Today at midnight. AM_PM and HOUR are both zeroed, so the result is 00:00 whichever half
        // of the day it is now.
        Calendar calNow = Calendar.getInstance(Locale.US);
        calNow.setTime(now);
        calNow.set(Calendar.AM_PM, 0);
        calNow.set(Calendar.HOUR, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);

        // Month in which the walk starts, one month before the panel's first day; the end test
        // below counts from it.
        int month = calendar.get(Calendar.MONTH);
        while (true) {

            // Three days in milliseconds, 259,200,000, which fits in an int. With calendar at
            // midnight, the walk stops after today plus three days.
            if (calendar.getTimeInMillis() - calNow.getTimeInMillis() > 1000 * 60 * 60 * 24 * 3) {
                break;
            }

            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            int weekOfYear = weekKey(calendar);

            if (!weekMap.containsKey(weekOfYear)) {
                weekMap.put(weekOfYear, new WeekData());
            }

            // A day walked again, either by a later panel or by an earlier call, overwrites its
            // stored value instead of adding an entry, so a week never holds more than seven days.
            if (weekMap.get(weekOfYear).dayDataList.containsKey(weekDay)) {
                weekMap.get(weekOfYear).dayDataList.get(weekDay).lliValue = LLIValueDay.getLLIValueDay(getContext(), (Calendar) calendar.clone()).LLIPoint;
            } else {
                weekMap.get(weekOfYear).dayDataList.put(weekDay, new DayData(weekDay, LLIValueDay.getLLIValueDay(getContext(), (Calendar) calendar.clone()).LLIPoint));
            }

            if (weekMap.containsKey(weekOfYear)) {
                if (!weekMap.get(weekOfYear).isCollected()) {

                    // Keys come from each week's Monday, so a week across a new year already
                    // has a single key and key 0 does not occur.
                    if (weekOfYear == 0) {
                        Calendar check_cal = (Calendar) calendar.clone();
                        check_cal.add(Calendar.DATE, -1);
                        int lastWeekOfYear = check_cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

                        if (weekMap.containsKey(lastWeekOfYear)) {
                            weekMap.get(lastWeekOfYear).dayDataList.putAll(weekMap.get(weekOfYear).dayDataList);
                            weekMap.get(weekOfYear).dayDataList = weekMap.get(lastWeekOfYear).dayDataList;
                        }
                    }
                }
            }

            calendar.add(Calendar.DATE, 1);

            int calendar_month = calendar.get(Calendar.MONTH);
            // For a June panel, month is May and the walk stops on reaching September, unless
            // September is the month after today; the three-day limit may end it sooner.
            if ((month + 4) % 12 == calendar_month) {
                int now_month = calNow.get(Calendar.MONTH);
                if ((now_month + 1) % 12 != calendar_month) {
                    Logger.d("lli month test : break");
                    break;
                }
            }
        }
    }

    private int setList(final LinearLayout linear_border, final LinearLayout linear, final FrameLayout frame, final int monthDataIdx, Calendar calendar) {

        // The week map is filled first from a clone, so that the row callbacks later find complete
        // weeks, even for days this panel does not draw.
        makeWeekMapPoint((Calendar)calendar.clone());

        final float fDensity = getContext().getResources().getDisplayMetrics().density;

        // 各アイテムの高さ
        final int listItemHeight = (int)(fDensity * 30);

        Date dateNow = new Date();
        Calendar calNow = Calendar.getInstance(Locale.US);
        calNow.setTime(dateNow);
        calNow.set(Calendar.AM_PM, 0);
        calNow.set(Calendar.HOUR, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);

        // Midnight one week before now, used to highlight the rows of the previous week.
        Calendar lastWeek = Calendar.getInstance(Locale.US);
        lastWeek.setTime(dateNow);
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        lastWeek.set(Calendar.AM_PM, 0);
        lastWeek.set(Calendar.HOUR, 0);
        lastWeek.set(Calendar.MINUTE, 0);
        lastWeek.set(Calendar.SECOND, 0);
        lastWeek.set(Calendar.MILLISECOND, 0);
        // Weeks here start on Monday, so a Sunday belongs to the week numbered one less. Stepping
        // a Sunday back one more week makes its WEEK_OF_YEAR equal that Monday-based number, which
        // is what the rows' weekNumber values are compared against.
        if (lastWeek.get(Calendar.DAY_OF_WEEK) == 1) {
            lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        }

        int listHeight = 0;

        // Starting month. The loop ends on reaching two months later, or one month later when
        // swapOneMonth is set.
        int monthsId = calendar.get(Calendar.MONTH);
        // -1 matches no month, so the first day always gets a title row.
        int lastMonth = -1;

        Logger.d("lli month test : cal = "+String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE))+", calNow = "+String.format(Locale.US, "%04d-%02d-%02d", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH)+1, calNow.get(Calendar.DATE)));

        // A panel starting at or after today's midnight gets no rows and a height of 0.
        if (calendar.getTimeInMillis() >= calNow.getTimeInMillis()) {
            Logger.d("lli month test : break before create");
            return 0;
        }

        while (true) {

            // Ends the panel once past today plus three days, so the panel holding today runs up
            // to that day even when its months are unfinished.
            if (calendar.getTimeInMillis() - calNow.getTimeInMillis() > 1000 * 60 * 60 * 24 * 3) {
                return listHeight;
            }

            // Updated on every row, so after the loop it holds the panel's last drawn day, which
            // checkScroll compares against.
            monthDataList.get(monthDataIdx).setDrawDate(calendar.getTime());

            // True only for the row exactly three days after today's midnight, which is the last
            // row drawn.
            final boolean isLastDay = calendar.getTimeInMillis() - calNow.getTimeInMillis() == 1000 * 60 * 60 * 24 * 3;

            final Date date = calendar.getTime();

            final int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

            final int weekNumber = weekDay == 1? calendar.get(Calendar.WEEK_OF_YEAR) - 1 : calendar.get(Calendar.WEEK_OF_YEAR);
            final int weekOfYear = weekKey(calendar);

            if (!weekMap.containsKey(weekOfYear)) {
                weekMap.put(weekOfYear, new WeekData());
            }

            if (lastMonth != calendar.get(Calendar.MONTH)) {

                // A month beginning on any day but Monday puts a title row inside its week, and
                // the gradation height below allows for that row.
                if (weekDay != 2) {
                    weekMap.get(weekOfYear).setOverMonth();
                }

                final LightLevelMonthTitle lightLevelMonthTitle = new LightLevelMonthTitle(getContext());
                final LightLevelMonthTitleBorder lightLevelMonthTitleBorder = new LightLevelMonthTitleBorder(getContext());

                ViewGroup.LayoutParams listItemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listItemHeight);

                lightLevelMonthTitle.setDayInfo(date);

                // Highlights the title when its day falls in last week, compared by year and
                // Monday-based week number.
                if (lastWeek.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && lastWeek.get(Calendar.WEEK_OF_YEAR) == weekNumber) {
                    lightLevelMonthTitle.setBgHighlight();
                }

                // For a Sunday, DAY_OF_WEEK 2 moves to the following Monday, and minus one week
                // gives the Monday that opens this Sunday's week. Comparing that date's own year
                // and week still matches at a year boundary, where weekNumber becomes 0.
                Calendar next_last_cal= (Calendar)calendar.clone();
                next_last_cal.set(Calendar.DAY_OF_WEEK, 2);
                next_last_cal.add(Calendar.WEEK_OF_YEAR, -1);
                if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    if (lastWeek.get(Calendar.YEAR) == next_last_cal.get(Calendar.YEAR) && lastWeek.get(Calendar.WEEK_OF_YEAR) == next_last_cal.get(Calendar.WEEK_OF_YEAR)) {
                        lightLevelMonthTitle.setBgHighlight();
                    }
                }

                // setLLIInfo waits until the title has been laid out; the listener removes itself,
                // so it runs once.
                final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        lightLevelMonthTitle.setLLIInfo();

                        lightLevelMonthTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                };
                lightLevelMonthTitle.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                // Views are added through runOnUiThread because setList also runs on initView's
                // background thread.
                Runnable thread = new Runnable() {
                    @Override
                    public void run() {

                        linear.addView(lightLevelMonthTitle, listItemParams);
                        linear_border.addView(lightLevelMonthTitleBorder, listItemParams);
                    }
                };
                ((Activity)getContext()).runOnUiThread(thread);

                // Title rows count towards the returned height just like day rows.
                listHeight += listItemHeight;

                lastMonth = calendar.get(Calendar.MONTH);
            }

            final LightLevelMonthDate lightLevelMonth = new LightLevelMonthDate(getContext());
            final LightLevelMonthDateBorder lightLevelMonthBorder = new LightLevelMonthDateBorder(getContext());

            ViewGroup.LayoutParams listItemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listItemHeight);

            lightLevelMonth.setDayInfo(date);
            lightLevelMonthBorder.setDayInfo(date);

            // Day rows get the same last-week highlight as titles, including the separate Sunday
            // check below.
            if (lastWeek.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && lastWeek.get(Calendar.WEEK_OF_YEAR) == weekNumber) {
                lightLevelMonth.setBgHighlight();
            }

            Calendar next_last_cal= (Calendar)calendar.clone();
            next_last_cal.set(Calendar.DAY_OF_WEEK, 2);
            next_last_cal.add(Calendar.WEEK_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                if (lastWeek.get(Calendar.YEAR) == next_last_cal.get(Calendar.YEAR) && lastWeek.get(Calendar.WEEK_OF_YEAR) == next_last_cal.get(Calendar.WEEK_OF_YEAR)) {
                    lightLevelMonth.setBgHighlight();
                }
            }

            lightLevelMonth.setLLIInfo();
            // Drawing waits for the row's first layout and is posted once more so that it works
            // with measured positions; the listener then removes itself.
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    post(new Runnable() {
                        @Override
                        public void run() {

                            lightLevelMonth.drawLLI();

                            // Any Sunday takes this branch, even when it is the last drawn day.
                            // Its border shows the week total only once all seven days are known.
                            if (weekDay == 1) {
                                if (weekMap != null && weekMap.containsKey(weekOfYear) && weekMap.get(weekOfYear).isCollected()) {

                                    // 平均光レベル・・・。
                                    int point = weekMap.get(weekOfYear).getTotal();

                                    if (point > 0) {

                                        lightLevelMonthBorder.drawAverage(point);
                                    }
                                }
                            } else if (isLastDay) {
                                if (weekMap != null) {

                                    if (weekMap.containsKey(weekOfYear)) {

                                        // 指針
                                        int point = weekMap.get(weekOfYear).getTotal();

                                        Logger.d("lli test : " + String.valueOf(point));

                                        if (point > 0) {

                                            // Take a Thursday (5) in a week without a title row:
                                            // four rows less one gives three. With the Y set
                                            // below, the image then runs from the middle of
                                            // Monday's row to the middle of Thursday's; a title
                                            // row inside the week keeps the extra row.
                                            int imageHeight = (weekDay - 1) * listItemHeight;

                                            if (!weekMap.get(weekOfYear).getOverMonth()) {

                                                imageHeight -= listItemHeight;
                                            }

                                            // A Monday in a week without a title row gives 0, so
                                            // the week's frameHeight is added instead.
                                            if (imageHeight <= 0) {
                                                imageHeight += weekMap.get(weekOfYear).frameHeight;
                                            }

                                            float width;
                                            // Maps the capped total (0 to 5600) piecewise onto the
                                            // row's content width: up to 3733 fills the first
                                            // half, 3733 to 4666 the next quarter, and the rest
                                            // the last quarter. A total of 4200 gives 0.5 + 0.25 ×
                                            // 467/933, about 0.625 of the width, and 5600 gives
                                            // the full width.
                                            if (point <= 3733) {

                                                width = lightLevelMonth.getContainWidth() * 0.5f * (point / 3733f);
                                            } else if (point <= 4666) {

                                                point = point - 3733;
                                                width = lightLevelMonth.getContainWidth() * 0.5f + 0.0f + lightLevelMonth.getContainWidth() * 0.25f * (point / 933f);
                                            } else {

                                                point = point - 4666;
                                                width = lightLevelMonth.getContainWidth() * 0.75f + 0.0f + lightLevelMonth.getContainWidth() * 0.25f * (point / 934f);
                                            }

                                            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams((int) width, imageHeight);

                                            ImageView imageAvg = new ImageView(getContext());
                                            imageAvg.setScaleType(ImageView.ScaleType.FIT_XY);
                                            imageAvg.setImageResource(R.mipmap.week_gradation);

                                            frame.addView(imageAvg, frame.getChildCount(), imageParams);

                                            Logger.d("light level test [average]: draw average X : "+String.valueOf(lightLevelMonth.getContainX() + width - imageParams.width));

                                            // imageParams.width is the truncated width, so the
                                            // left edge lands at the content's start, off only by
                                            // the dropped fraction of a pixel.
                                            imageAvg.setX(lightLevelMonth.getContainX() + width - imageParams.width);
                                            // Puts the bottom edge at the middle of this row, to
                                            // match the height computed above.
                                            imageAvg.setY(lightLevelMonth.getY() - imageHeight + listItemHeight / 2f);
                                            imageAvg.setTag(AVG_IMAGE_TAG);

                                            // Moves the graph column to the front of its parent so
                                            // that its rows draw over the image.
                                            linear.bringToFront();
                                        }
                                    }
                                }
                            } else {
                                // Every other day of a complete week also draws the total on its
                                // border.
                                if (weekMap != null && weekMap.containsKey(weekOfYear) && weekMap.get(weekOfYear).isCollected()) {

                                    // 平均光レベル・・・。
                                    int point = weekMap.get(weekOfYear).getTotal();

                                    if (point > 0) {

                                        lightLevelMonthBorder.drawAverage(point);
                                    }
                                }
                            }
                        }
                    });

                    lightLevelMonth.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            lightLevelMonth.getViewTreeObserver().addOnGlobalLayoutListener(listener);

            Runnable thread = new Runnable() {
                @Override
                public void run() {

                    linear.addView(lightLevelMonth, listItemParams);
                    linear_border.addView(lightLevelMonthBorder, listItemParams);
                }
            };
            ((Activity)getContext()).runOnUiThread(thread);

            listHeight += listItemHeight;

            calendar.add(Calendar.DATE, 1);

            int calendar_month = calendar.get(Calendar.MONTH);
            // In June, a May panel would stop on reaching July, but July is the month after today
            // in the same year, so it runs on to the three-day limit.
            if ((monthsId + (swapOneMonth? 1 : 2)) % 12 == calendar_month) {
                int now_month = calNow.get(Calendar.MONTH);
                if ((now_month + 1) % 12 != calendar_month || (calNow.get(Calendar.YEAR) != calendar.get(Calendar.YEAR))) {
                    Logger.d("lli month test : break");
                    break;
                }
            }
        }

        return listHeight;
    }

    /**
     * Only the end of a scroll is acted on; intermediate positions are ignored.
     */
    private LightLevelMonthScroll.ScrollListener listener = new LightLevelMonthScroll.ScrollListener() {
        @Override
        public void onScrollFinish() {

            checkScroll();
        }

        @Override
        public void onScroll(int l, int t, int oldl, int oldt) {
        }
    };

    private void checkScroll() {

        Logger.d("[W770] lli month test : checkScroll()");

        // Swaps happen only while the parent view is visible.
        if (((ViewGroup)getParent()).getVisibility() != VISIBLE) {

            Logger.d("lli month test : is init scroll.");
            return;
        }

        // Inside the first panel, older months are loaded unless the top panel already starts at 1
        // January 2016.
        if (lightLevelScroll.getScrollY() < monthDataList.get(0).getLinear().getHeight()) {

            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.set(2016, 0, 1, 0, 0, 0);

            if (calendar.getTime().compareTo(monthDataList.get(0).getDate()) < 0) {

                swapGraphPrev();
            }

        } else if (lightLevelScroll.getScrollY() > monthDataList.get(0).getLinear().getHeight() + monthDataList.get(1).getLinear().getHeight()) {

            Date now = new Date();
            Calendar calNow= Calendar.getInstance(Locale.US);
            calNow.setTime(now);
            calNow.set(Calendar.AM_PM, 0);
            calNow.set(Calendar.HOUR, 0);
            calNow.set(Calendar.MINUTE, 0);
            calNow.set(Calendar.SECOND, 0);
            calNow.set(Calendar.MILLISECOND, 0);

            calNow.add(Calendar.DATE, 3);

            Calendar graphCal = Calendar.getInstance(Locale.US);
            graphCal.setTime(monthDataList.get(2).getDrawDate());
            graphCal.set(Calendar.AM_PM, 0);
            graphCal.set(Calendar.HOUR, 0);
            graphCal.set(Calendar.MINUTE, 0);
            graphCal.set(Calendar.SECOND, 0);
            graphCal.set(Calendar.MILLISECOND, 0);

            if (calNow.compareTo(graphCal) > 0) {

                swapGraphNext();
            }
        }
    }

    /**
     * Set when swapGraphPrev clamps the top panel to 1 January 2016. setList then draws that panel
     * for one month only, and swapGraphNext steps five months instead of six before clearing it.
     */
    private boolean swapOneMonth = false;

    /**
     * Removes every ImageView child of the frame, restarting the scan after each removal because
     * the child indexes shift.
     */
    private void initFrame(FrameLayout frame) {

        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof ImageView) {
                ((ViewGroup)child.getParent()).removeView(child);
                initFrame(frame);
                break;
            }
        }
    }

    /**
     * Block a second swap in the same direction until its posted rebuild has finished.
     */
    private boolean swapPrevStart = false;
    private boolean swapNextStart = false;

    private void swapGraphPrev() {

        if (monthLayoutListener == null) {
            return;
        }

        if (swapPrevStart) {
            return;
        }

        swapPrevStart = true;

        // The listener hears of the swap before the rebuild is posted, and swapPrevFinish is
        // called at the rebuild's end.
        monthLayoutListener.swapPrev();

        Runnable thread = new Runnable() {
            @Override
            public void run() {

                // The bottom panel is recycled as the new top one.
                MonthData old = monthDataList.get(2);

                FrameLayout old_frame = old.getFrame();

                // 光強度を削除
                initFrame(old_frame);

                ((ViewGroup)old_frame.getParent()).removeView(old_frame);

                Calendar calendar= Calendar.getInstance(Locale.US);
                calendar.setTime(monthDataList.get(2).getDate());
                // Six months back from the bottom panel's start is two months before the top
                // panel, since the panels start two months apart.
                calendar.add(Calendar.MONTH, -6);

                Calendar constant_date = Calendar.getInstance(Locale.US);
                constant_date.set(2016, 0, 1);
                constant_date.set(Calendar.AM_PM, 0);
                constant_date.set(Calendar.HOUR, 0);
                constant_date.set(Calendar.MINUTE, 0);
                constant_date.set(Calendar.SECOND, 0);
                constant_date.set(Calendar.MILLISECOND, 0);

                swapOneMonth = false;
                // If the bottom panel starts in June 2016, the top one starts in February. Six
                // months back is December 2015, so the panel is set to 1 January 2016 and drawn
                // for January alone.
                if (constant_date.compareTo(calendar) > 0) {
                    Logger.d("lli month test : swap one month");
                    swapOneMonth = true;
                    calendar.set(2016, 0, 1);
                }

                monthDataList.get(2).setDate(calendar.getTime());

                old.getLinear().removeAllViews();
                old.getLinearBorder().removeAllViews();

                old_frame.invalidate();
                // Rebuilt while the panel still sits at index 2, so setList records its draw date
                // on this same object.
                int height = setList(old.getLinearBorder(), old.getLinear(), old.getFrame(), monthDataList.indexOf(old), (Calendar)calendar.clone());
                lightLevelScrollContain.addView(old_frame, 0);

                monthDataList.remove(2);

                monthDataList.add(0, old);

                // Scrolling down by the new rows' height keeps the rows that were visible in place
                // once the frame sits at the top.
                lightLevelScroll.scrollBy(0, height);

                monthLayoutListener.swapPrevFinish();

                swapPrevStart = false;
            }
        };

        handlerSwapPrev.post(thread);
    }

    private void swapGraphNext() {

        if (monthLayoutListener == null) {
            return;
        }

        if (swapNextStart) {
            return;
        }

        // A panel starting today or later would get no rows from setList.
        Calendar nextStart = Calendar.getInstance(Locale.US);
        nextStart.setTime(monthDataList.get(0).getDate());
        // Five months when the top panel was cut to January 2016: the other panels then start in
        // February and April, and the new one starts in June.
        nextStart.add(Calendar.MONTH, swapOneMonth? 5 : 6);
        Calendar today = Calendar.getInstance(Locale.US);
        today.set(Calendar.AM_PM, 0);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (nextStart.compareTo(today) >= 0) {
            return;
        }

        swapNextStart = true;

        monthLayoutListener.swapNext();

        Runnable thread = new Runnable() {
            @Override
            public void run() {

                MonthData old = monthDataList.get(0);

                FrameLayout old_frame = old.getFrame();

                // 光強度を削除
                initFrame(old_frame);

                // Height read before detaching; scrolling up by it keeps the visible rows in place
                // once the top frame is gone.
                int height = old_frame.getHeight();

                ((ViewGroup)old_frame.getParent()).removeView(old_frame);

                lightLevelScroll.scrollBy(0, -height);

                Calendar calendar= Calendar.getInstance(Locale.US);
                calendar.setTime(monthDataList.get(0).getDate());

                if (swapOneMonth) {
                    calendar.add(Calendar.MONTH, 5);
                } else {
                    calendar.add(Calendar.MONTH, 6);
                }
                // Cleared because the one-month panel is the one being recycled.
                swapOneMonth = false;

                monthDataList.get(0).setDate(calendar.getTime());

                old.getLinear().removeAllViews();
                old.getLinearBorder().removeAllViews();

                old_frame.invalidate();
                setList(old.getLinearBorder(), old.getLinear(), old.getFrame(), monthDataList.indexOf(old), (Calendar)calendar.clone());
                // Inserted last; no scroll correction is needed for rows added below the current
                // ones.
                lightLevelScrollContain.addView(old_frame, 2);

                monthDataList.remove(0);

                monthDataList.add(2, old);

                monthLayoutListener.swapNextFinish();

                swapNextStart = false;
            }
        };

        handlerSwapNext.post(thread);
    }

    /**
     * Tears down every panel and week and tells the scroll view to finish. The null checks on
     * monthDataList and weekMap then stop the background build and the deferred drawing.
     */
    public void delData() {

        if (monthDataList != null) {
            for (MonthData month : monthDataList) {
                month.delData();
            }
            monthDataList.clear();
            monthDataList = null;
        }

        if (weekMap != null) {
            for (Integer key: weekMap.keySet()) {
                weekMap.get(key).delData();
            }
            weekMap.clear();
            weekMap = null;
        }

        if (lightLevelScroll != null) {
            lightLevelScroll.viewFinish();
        }
    }

    public boolean isDrawFinish() {
        return drawFinish;
    }


    /**
     * Jumps to the top, then half a second later scrolls fully down to the newest rows.
     */
    public void setScrollDefault() {

        if (lightLevelScroll != null) {

            lightLevelScroll.scrollTo(0, 0);

            lightLevelScroll.postDelayed(new Runnable() {

                @Override
                public void run() {

                    lightLevelScroll.fullScroll(View.FOCUS_DOWN);
                }
            }, 500);
        }
    }

    /**
     * One panel: its frame, border and graph columns, one more view from the layout, its start
     * date and its last drawn date.
     */
    public class MonthData {

        public MonthData(FrameLayout frame, LinearLayout linear_border, LinearLayout linear, View view, Date date) {
            _frame = frame;
            _linear_border = linear_border;
            _linear = linear;
            _view = view;
            _date = date;
        }
        private FrameLayout _frame;
        private LinearLayout _linear_border;
        private LinearLayout _linear;
        private View _view;
        private Date _date;
        private Date _drawDate;

        public FrameLayout getFrame() {
            return _frame;
        }
        public LinearLayout getLinearBorder() {
            return _linear_border;
        }
        public LinearLayout getLinear() {
            return _linear;
        }
        public View getView() {
            return _view;
        }
        public Date getDate() {
            return _date;
        }
        public void setDate(Date date) {
            _date = date;
        }
        public Date getDrawDate() {
            return _drawDate;
        }
        public void setDrawDate(Date _drawDate) {
            this._drawDate = _drawDate;
        }

        public void delData() {

            // Each container is emptied of its rows before the reference is dropped.
            _frame.removeAllViews();
            _frame = null;

            _linear_border.removeAllViews();
            _linear_border = null;

            _linear.removeAllViews();
            _linear = null;

            _view = null;
            _date = null;
            _drawDate = null;
        }
    }

    /**
     * Light values of one Monday-to-Sunday week, with at most one entry per DAY_OF_WEEK.
     */
    public class WeekData {

        HashMap<Integer, DayData> dayDataList;

        public WeekData() {
            dayDataList = new HashMap<>();
        }

        float averageY = 0;

        /**
         * Set when a month's title row falls inside this week on a day other than its Monday.
         */
        boolean overMonth = false;

        public boolean isCollected() {
            // Complete once all seven days have an entry.
            return dayDataList.size() == 7;
        }

        public int getTotal() {

            int sum = 0;

            for (Integer key : dayDataList.keySet()) {

                if (dayDataList.containsKey(key)) {

                    DayData data = dayDataList.get(key);

                    if (data.lliValue > 0) {
                        sum += data.lliValue;
                    }
                }
            }

            // Only positive values are summed, and the total is capped at 5600, the top of the
            // width scale used for the gradation image.
            return sum > 5600? 5600 : sum;
        }

        public void setOverMonth() {
            this.overMonth = true;
        }

        public boolean getOverMonth() {
            return this.overMonth;
        }

        public void delData() {
            dayDataList.clear();
            dayDataList = null;
        }

        /**
         * Added to the gradation height when the computed height is not positive.
         */
        float frameHeight;
    }

    /**
     * One day's light value, stored in its week under its DAY_OF_WEEK.
     */
    public class DayData {
        int weekDay;
        int lliValue;

        public DayData(int weekDay, int lliValue) {

            this.weekDay = weekDay;
            this.lliValue = lliValue;
        }
    }

    /**
     * swapPrev and swapNext come before a swap's rebuild is posted, and the matching Finish calls
     * come at its end. onLayoutFinish follows the initial build, on its background thread.
     */
    public interface LightLevelMonthListener {

        void swapPrev();
        void swapNext();

        void swapPrevFinish();
        void swapNextFinish();

        void onLayoutFinish();
    }
}
