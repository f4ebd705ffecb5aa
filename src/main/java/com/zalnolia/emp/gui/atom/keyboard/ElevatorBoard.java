/*
 * A popup calendar that takes half the screen height and writes a chosen date into a given
 * TextView as year-month-day. The constructor builds a header over a 7-by-6 grid of toggle cells.
 * The header holds previous and next buttons, a title and a weekday strip. setDate parses a
 * string, shows it in the title and lays out that month. Clicks are routed by view tag. The month
 * buttons reparse the title text, shift the month and refresh the title, grid and input. A day
 * cell checks only itself and updates the stored date. The title text therefore doubles as state
 * and must stay in the form parseDate reads.
 */
package com.zalnolia.emp.gui.atom.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnolia.emp.ToggleButtonView;
import com.zalnolia.emp.dom.Screen;

import java.util.Calendar;
import java.util.Date;

public class ElevatorBoard extends PopupWindow implements View.OnClickListener {

    private Context context = null;
    private final int popupWidth = Screen.mWidth;
    private final int popupHeight = Screen.mHeight >> 1;
    private TextView dateInput = null;
    private TextView monthTitle = null;
    private AbsoluteLayout dayGrid = null;
    private Calendar calendar = null;
    private Date selectedDate = null;
    private final String preMonthTag = "preMonth";
    private final String nextMonthTag = "nextMonth";
    private final String dayTag = "day";

    /**
     * Draws the seven weekday labels, each centered horizontally in one seventh of the view's
     * width.
     */
    class WeekHeaderView extends View {
        private String[] weekdayNames = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        private Paint textPaint = null;
        private int textHeight = 0;

        public WeekHeaderView(Context context) {
            super(context);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.BLACK);

            // Measured once from the paint's font metrics, from ascent to descent, and rounded up.
            textHeight = measureTextHeight(textPaint);
        }

        // 计算文字的高度
        private int measureTextHeight(Paint paint) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            return (int) Math.ceil(metrics.descent - metrics.ascent);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            for (int i = 0; i < weekdayNames.length; i++) {
                int singleDayWidth = getWidth() / 7;
                int startX = getWidth() * i / 7;
                float textWidth = textPaint.measureText(weekdayNames[i]);

                int left = (int) (startX + (singleDayWidth - textWidth) / 2f); // 居中对齐
                // The baseline sits a quarter of the text height below the vertical middle, which
                // lowers the glyphs toward the center.
                int top = (getHeight() >> 1) + (textHeight >> 2);
                canvas.drawText(weekdayNames[i], left, top, textPaint);
            }
        }
    }

    public ElevatorBoard(Context context, TextView dateInput) {
        super(context);

        this.context = context;
        this.dateInput = dateInput;
        initPopup(context);
    }

    /**
     * Stores monthTitle and dayGrid in fields as it builds the view tree, so it must run before
     * setDate or any click handler reads them.
     */
    private LinearLayout buildLayout(Context context) {
        // 主布局定义
        LinearLayout popupLayout = new LinearLayout(context);
        popupLayout.setBackgroundColor(Color.WHITE);
        popupLayout.setGravity(Gravity.CENTER);
        popupLayout.setLayoutParams(new ViewGroup.LayoutParams(popupWidth, popupHeight));
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        // 标题条定义
        AbsoluteLayout headerLayout = new AbsoluteLayout(context);
        // The header takes 20% of the popup height. Its top 67% holds the buttons and title, and
        // the lower 33% holds the weekday strip.
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(popupWidth, (int) (popupHeight * 0.2f)));

        // 标题条-上个月按钮
        Button preMonthBtn = new Button(context);
        // This button takes the left quarter of the width. The title takes the middle half
        // starting at x = width/4, and the next button starts at three quarters.
        preMonthBtn.setLayoutParams(new AbsoluteLayout.LayoutParams((popupWidth >> 2), (int) (popupHeight * 0.2f * 0.67f), 0, 0));
        preMonthBtn.setGravity(Gravity.CENTER);
        preMonthBtn.setPadding(0, 0, 0, 0);
        preMonthBtn.setText("<");
        preMonthBtn.setBackgroundDrawable(null);
        preMonthBtn.setTag(preMonthTag);
        preMonthBtn.setOnClickListener(this);
        headerLayout.addView(preMonthBtn);

        // 标题条-当前月份显示
        monthTitle = new TextView(context);
        monthTitle.setLayoutParams(new AbsoluteLayout.LayoutParams((popupWidth >> 1), (int) (popupHeight * 0.2f * 0.67f), popupWidth >> 2, 0));
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setPadding(0, 0, 0, 0);
        monthTitle.setTextColor(Color.BLACK);
        headerLayout.addView(monthTitle);

        // 标题条-下个月按钮
        Button nextMonthBtn = new Button(context);
        nextMonthBtn.setLayoutParams(new AbsoluteLayout.LayoutParams((popupWidth >> 2), (int) (popupHeight * 0.2f * 0.67f), (int) (popupWidth * 0.75f), 0));
        nextMonthBtn.setGravity(Gravity.CENTER);
        nextMonthBtn.setPadding(0, 0, 0, 0);
        nextMonthBtn.setText(">");
        nextMonthBtn.setBackgroundDrawable(null);
        nextMonthBtn.setTag(nextMonthTag);
        nextMonthBtn.setOnClickListener(this);
        headerLayout.addView(nextMonthBtn);

        // 标题条-星期显示
        WeekHeaderView splitter = new WeekHeaderView(context);
        splitter.setLayoutParams(new AbsoluteLayout.LayoutParams(popupWidth, (int) (popupHeight * 0.2f * 0.33f), 0, (int) (popupHeight * 0.2f * 0.67f)));
        headerLayout.addView(splitter);

        // 日历主体部分定义
        dayGrid = new AbsoluteLayout(context);
        dayGrid.setLayoutParams(new ViewGroup.LayoutParams(popupWidth, (int) (popupHeight * 0.8f)));
        // The pixels left after dividing the width by seven are split evenly on both sides. For
        // example, width 1080 gives dayWidth 154 with remainder 2, so the offset is 1.
        int dayXOffset = (popupWidth % 7) >> 1;
        int dayWidth = popupWidth / 7;
        int dayHeight = (int) ((popupHeight * 0.8f) / 6);
        // 42 cells make 6 rows of 7. That is enough for a 31-day month that starts on Saturday,
        // which needs 6 blanks + 31 = 37 cells. Cell 9 lands in column 2, row 1, at x = 2*154+1 =
        // 309.
        for (int i = 0; i < 42; i++) {
            int dayX = (i % 7) * dayWidth + dayXOffset;
            int dayY = (i / 7) * dayHeight;
            ToggleButtonView button = new ToggleButtonView(context);
            AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(dayWidth, dayHeight, dayX, dayY);
            button.setLayoutParams(param);
            // All cells share one tag, so onClick tells them apart by their text.
            button.setTag(dayTag);
            button.setOnClickListener(this);
            dayGrid.addView(button, i, param);
        }

        popupLayout.addView(headerLayout);
        popupLayout.addView(dayGrid);

        return popupLayout;
    }

    /**
     * Reads "year-month-day" with a 1-based month. Any failure, such as too few parts or
     * non-numeric text, falls back to the current date and time. The Date constructor takes the
     * year minus 1900 and a 0-based month.
     */
    private Date parseDate(String value) {
        Date date = null;
        try {
            String[] components = value.trim().split("-");
            int year = Integer.parseInt(components[0]);
            int month = Integer.parseInt(components[1]);
            int day = Integer.parseInt(components[2]);
            date = new Date(year - 1900, month - 1, day);
        } catch (Exception e) {
            date = new Date();
        }

        return date;
    }

    private void initPopup(Context context) {
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(buildLayout(context));
        setWidth(popupWidth);
        setHeight(popupHeight);
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    private void showInputDate(Date date) {
        // getYear counts from 1900 and getMonth from 0, so both are shifted back for display.
        // There is no zero padding, for example 2024-3-5.
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();

        dateInput.setText("" + year + "-" + month + "-" + day);
    }

    private void showMonthTitle(Date date) {
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();

        // The title keeps the day as well, because onClick reparses this text with parseDate and
        // needs all three parts.
        monthTitle.setText("" + year + "-" + month + "-" + day);
    }

    private void fillDayGrid(Date date) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The calendar is cleared and set to the 1st so that DAY_OF_WEEK gives the weekday the
        // month starts on.
        calendar.clear();
        calendar.set(date.getYear() + 1900, date.getMonth(), 1);
        int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int validInputBlock = 0;
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // This is the number of blank leading cells, from 0 for Sunday up to 6 for Saturday. A
        // month that begins on Wednesday (DAY_OF_WEEK 4) leaves 3 blanks, so day 1 is cell 3.
        validInputBlock = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int blockCount = dayGrid.getChildCount();
        for (int index = 0; index < blockCount; ++index) {
            ToggleButtonView button = (ToggleButtonView) dayGrid.getChildAt(index);
            // Cells outside the month are disabled and blanked so they can't be clicked. Only the
            // cell matching the date's day is checked.
            if (index >= validInputBlock && index < (validInputBlock + maxDate)) {
                int day = (index - validInputBlock) + 1;
                button.setEnabled(true);
                button.setText("" + day);
                button.setChecked(date.getDate() == day);
            } else {
                button.setEnabled(false);
                button.setText("");
                button.setChecked(false);
            }
        }
    }

    /**
     * Call this before showing the popup. Input that parseDate cannot read shows the current month
     * with today marked.
     */
    public void setDate(String currentDate) {
        selectedDate = parseDate(currentDate);
        showMonthTitle(selectedDate);
        fillDayGrid(selectedDate);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        if (preMonthTag.equals(tag)) {
            // Starts from the title text, not from selectedDate. The day is set to 1 before the
            // month moves, so that, for example, 31 March does not roll past February.
            selectedDate = parseDate(monthTitle.getText().toString());
            selectedDate.setDate(1);

            int month = selectedDate.getMonth();
            int year = selectedDate.getYear();
            month = month - 1;
            // Wraps from January (0) back to December (11) of the previous year, in Date's
            // years-since-1900 units.
            if (month < 0) {
                month = 11;
                year = year - 1;
            }
            selectedDate.setYear(year);
            selectedDate.setMonth(month);

            showMonthTitle(selectedDate);
            fillDayGrid(selectedDate);
            // The input field receives the 1st of the newly shown month.
            showInputDate(selectedDate);
        } else if (nextMonthTag.equals(tag)) {
            // Same steps as the previous-month branch, moving one month forward instead.
            selectedDate = parseDate(monthTitle.getText().toString());
            selectedDate.setDate(1);

            int month = selectedDate.getMonth();
            int year = selectedDate.getYear();
            month = month + 1;
            // Wraps from December (11) to January (0) of the next year.
            if (month > 11) {
                month = 0;
                year = year + 1;
            }
            selectedDate.setYear(year);
            selectedDate.setMonth(month);

            showMonthTitle(selectedDate);
            fillDayGrid(selectedDate);
            showInputDate(selectedDate);
        } else if (dayTag.equals(tag)) {
            // The clicked cell is checked and every other cell is unchecked, so at most one day
            // stays marked.
            ToggleButtonView day = (ToggleButtonView) v;
            day.setChecked(true);
            int blockCount = dayGrid.getChildCount();
            for (int i = 0; i < blockCount; i++) {
                ToggleButtonView anotherDay = (ToggleButtonView) dayGrid.getChildAt(i);
                if ((anotherDay != null) && (!anotherDay.equals(v))) {
                    anotherDay.setChecked(false);
                }
            }

            // The day number comes from the cell text, because only enabled cells holding digits
            // can be clicked. This relies on selectedDate having been set already by setDate or a
            // month button.
            selectedDate.setDate(Integer.parseInt(((ToggleButtonView) v).getText().toString()));

            showMonthTitle(selectedDate);
            // The title and the input both show the full date with the new day.
            showInputDate(selectedDate);
        }
    }
}
