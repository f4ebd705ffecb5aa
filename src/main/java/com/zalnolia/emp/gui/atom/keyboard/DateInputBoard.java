/*
 * A shared popup date picker with three cyclic wheels (year, month, day) under a bar holding
 * confirm and cancel buttons. It is as wide as the screen and 200 dp-scaled pixels tall.
 * getInstance builds it once, and setDate or setDateFromString position the wheels. When the year
 * or month wheel stops scrolling, the day wheel is resized to that month's length. Confirm writes
 * the chosen date into the target TextView using the current formatter. Either button then
 * dismisses the popup and passes its tag to the listener.
 */
package com.zalnolia.emp.gui.atom.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolia.emp.GradientStateDrawable;
import com.zalnolia.emp.NumericWheelAdapter;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.tool.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The class listens to its own buttons and wheels and tells them apart by the view tags set in
 * createLayout.
 */
public class DateInputBoard extends PopupWindow implements View.OnClickListener,
        OnWheelScrollListener {
    public static interface ActionListener {
        public void onAction(String tag);
    }

    private static DateInputBoard instance = null;
    /**
     * For example, 400 dpi gives a scale of 2.0 and a popup height of 400 px. Each wheel takes a
     * third of the screen width.
     */
    private static final float dpScale = Screen.mDpi / 200f;
    private Context context = null;
    private final int width = Screen.mWidth;
    private final int height = (int) (200 * dpScale);
    private final int itemWidth = width / 3;
    /**
     * Builds the view tree and assigns the wheel and adapter fields; applyDate reads these fields,
     * so this must run before it. The action bar is a quarter of the popup height.
     */
    private LinearLayout createLayout(Context context) {
        LinearLayout parent = new LinearLayout(context);
        parent.setBackgroundColor(Color.WHITE);
        parent.setGravity(Gravity.TOP);
        parent.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        parent.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout actionBar = new RelativeLayout(context);
        actionBar.setLayoutParams(new LinearLayout.LayoutParams(width,
                height >> 2));
        actionBar.setGravity(Gravity.CENTER);
        GradientDrawable barFlag0Style = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFF000000,
                0xFFDDDDDD});
        GradientDrawable barFlag1Style = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFF7E9DE2,
                0xFF96B7F8});
        Drawable layers[] = new Drawable[2];
        layers[0] = barFlag0Style;
        layers[1] = barFlag1Style;
        LayerDrawable barStyle = new LayerDrawable(layers);
        // The top layer is inset 2 px, so the dark-to-light layer beneath shows only as a 2-pixel
        // border.
        barStyle.setLayerInset(1, 2, 2, 2, 2);
        actionBar.setBackgroundDrawable(barStyle);

        RelativeLayout.LayoutParams confirmBtnLayoutPar0 = new RelativeLayout.LayoutParams(
                width >> 2, (height >> 2) - 4);
        confirmBtnLayoutPar0.alignWithParent = true;
        // The margins push the button to the left end. For example, with a 1080 px width the
        // button is 270 wide, with left margin 2 and right margin 808. The cancel button mirrors
        // this on the right.
        confirmBtnLayoutPar0.setMargins(2, 2, width - 2 - (width >> 2), 2);
        Button confirmBtn = new Button(context);
        confirmBtn.setLayoutParams(confirmBtnLayoutPar0);
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setPadding(0, 0, 0, 0);
        confirmBtn.setTextColor(Color.BLACK);
        GradientStateDrawable btnStyle0 = new GradientStateDrawable(
                new int[]{0xFFE1E0E3, 0xFFEBE6EA, 0xFFFBFAFC},
                new int[]{0xFFDFDFDF, 0xFFDEDEDE},
                new int[]{0xFFE1E0E3, 0xFFEBE6EA, 0xFFFBFAFC},
                new int[]{0xFF90B2B5, 0xFFB8D2DF, 0xFFDEE3F3});
        confirmBtn.setBackgroundDrawable(btnStyle0);
        // onClick compares this tag with confirmTag and cancelTag. Instance field initialisers run
        // before the constructor body, so the tag fields declared lower down are already set here.
        confirmBtn.setTag(confirmTag);
        confirmBtn.setText("确定");
        confirmBtn.setOnClickListener(this);

        RelativeLayout.LayoutParams confirmBtnLayoutPar1 = new RelativeLayout.LayoutParams(
                width >> 2, (height >> 2) - 4);
        confirmBtnLayoutPar1.alignWithParent = true;
        confirmBtnLayoutPar1.setMargins(width - 2 - (width >> 2), 2, 2, 2);
        Button cancelBtn = new Button(context);
        cancelBtn.setLayoutParams(confirmBtnLayoutPar1);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setPadding(0, 0, 0, 0);
        cancelBtn.setTextColor(Color.BLACK);
        GradientStateDrawable btnStyle1 = new GradientStateDrawable(
                new int[]{0xFFE1E0E3, 0xFFEBE6EA, 0xFFFBFAFC},
                new int[]{0xFFDFDFDF, 0xFFDEDEDE},
                new int[]{0xFFE1E0E3, 0xFFEBE6EA, 0xFFFBFAFC},
                new int[]{0xFF90B2B5, 0xFFB8D2DF, 0xFFDEE3F3});
        cancelBtn.setBackgroundDrawable(btnStyle1);
        cancelBtn.setTag(cancelTag);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(this);

        actionBar.addView(confirmBtn);
        actionBar.addView(cancelBtn);

        LinearLayout wheelBar = new LinearLayout(context);
        wheelBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wheelBarItemLayoutPar = new LinearLayout.LayoutParams(
                itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The year range is replaced by applyDate. Months hold the values 1 to 12, so a wheel
        // index is the month minus one.
        yearAdapter = new NumericWheelAdapter();
        yearWheel = new WheelView(context);
        yearWheel.setLayoutParams(wheelBarItemLayoutPar);
        yearWheel.setCyclic(true);
        yearWheel.setTag(yearTag);
        yearWheel.addScrollingListener(this);
        yearWheel.setAdapter(yearAdapter);

        monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel = new WheelView(context);
        monthWheel.setLayoutParams(wheelBarItemLayoutPar);
        monthWheel.setCyclic(true);
        monthWheel.setTag(monthTag);
        monthWheel.addScrollingListener(this);
        monthWheel.setAdapter(monthAdapter);

        dayAdapter = new NumericWheelAdapter();
        dayWheel = new WheelView(context);
        dayWheel.setLayoutParams(wheelBarItemLayoutPar);
        dayWheel.setCyclic(true);
        dayWheel.setTag(dayTag);
        dayWheel.addScrollingListener(this);
        dayWheel.setAdapter(dayAdapter);

        wheelBar.addView(yearWheel);
        wheelBar.addView(monthWheel);
        wheelBar.addView(dayWheel);

        parent.addView(actionBar);
        parent.addView(wheelBar);

        return parent;
    }

    /**
     * The first caller's context is kept, and the contexts of later calls are ignored.
     */
    public static DateInputBoard getInstance(Context context) {
        if (instance == null) {
            instance = new DateInputBoard(context);
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to create the picker.
     */
    private DateInputBoard(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
    }

    private void initView(Context context) {
        setBackgroundDrawable(new ColorDrawable());// 透明默认样式
        // Not focusable, so showing the popup does not take focus from the window.
        setFocusable(false);
        setContentView(createLayout(context));
        setWidth(width);
        setHeight(height);
        setAnimationStyle(android.R.style.Animation_InputMethod);// 底部动画
        // Until replaced, output uses yyyyMMdd. The field date already holds a Date from its
        // initialiser, and setDate receives a different object, so applyDate runs and the wheels
        // show today.
        setFormatter(new SimpleDateFormat(dateFormatPattern));
        setDate(new Date());
    }

    private ActionListener listener = null;
    public final String confirmTag = "confirm";
    public final String cancelTag = "cancel";
    private final String yearTag = "year";
    private final String monthTag = "month";
    private final String dayTag = "day";
    private final String dateFormatPattern = "yyyyMMdd";
    private int mode = 0;
    private TextView targetView = null;
    private SimpleDateFormat formatter = null;
    private Date date = new Date();
    private Calendar calendar = null;
    private WheelView yearWheel = null;
    private WheelView monthWheel = null;
    private WheelView dayWheel = null;
    private NumericWheelAdapter yearAdapter = null;
    private NumericWheelAdapter monthAdapter = null;
    private NumericWheelAdapter dayAdapter = null;

    public int getMode() {
        return mode;
    }

    public void dismissInstance() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTargetView(TextView targetView) {
        this.targetView = targetView;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * 该方法用来根据字符串创建时间
     *
     * @param dateStr       要解析的日期字符串
     * @param patternString 要解析的日期字符串的格式化表示(如：字符串"1999-09-19" 则格式化字符串为yyyy-MM-dd)
     */
    @SuppressLint("SimpleDateFormat")
    public void setDateFromString(String dateStr, String patternString) {
        // The date is parsed under Locale.CHINA. On success the same format becomes the output
        // formatter, so "1999-09-19" with "yyyy-MM-dd" positions the wheels, and a later confirm
        // writes back in that pattern. A ParseException is logged, and the wheels and formatter
        // are left unchanged.
        try {
            SimpleDateFormat format = new SimpleDateFormat(patternString,
                    Locale.CHINA);
            Date d = format.parse(dateStr);
            setFormatter(format);
            setDate(d);
        } catch (ParseException e) {
            Utils.printException(e);
        }
    }

    public void setFormatter(SimpleDateFormat formatter) {
        // A null formatter is ignored.
        if (formatter != null && this.formatter != formatter) {
            this.formatter = formatter;
        }
    }

    public void setDate(Date date) {
        if (this.date == null) {
            return;
        }
        // Only a different Date object is stored and applied; passing the same reference does
        // nothing.
        if (this.date != date) {
            this.date = date;
            applyDate(this.date);
        }
    }

    private void applyDate(Date date) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.clear();
        // Setting the first of the month gives that month's day count, for example 29 for February
        // 2024. The year wheel spans 500 years on either side of the date's year, so index 500 is
        // that year (1524 to 2524, with index 500 at 2024). Date.getMonth is zero-based, which
        // matches the index into the 1-to-12 month adapter.
        calendar.set(date.getYear() + 1900, date.getMonth(), 1);
        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        yearAdapter.setStart(date.getYear() + 1900 - 500);
        yearAdapter.setEnd(date.getYear() + 1900 + 500);
        dayAdapter.setStart(1);
        dayAdapter.setEnd(maxDate);
        yearWheel.setAdapter(yearAdapter);
        monthWheel.setAdapter(monthAdapter);
        dayWheel.setAdapter(dayAdapter);
        yearWheel.setCurrentItem(500);
        monthWheel.setCurrentItem(date.getMonth());
        dayWheel.setCurrentItem(date.getDate() - 1);
    }

    private void updateDays() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.clear();
        // The month value is reduced by one because Calendar months are zero-based.
        int y = Integer.parseInt(yearAdapter.getItem(yearWheel.getCurrentItem())
                .toString());
        int m = Integer.parseInt(monthAdapter
                .getItem(monthWheel.getCurrentItem()).toString()) - 1;
        calendar.set(y, m, 1);
        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        dayAdapter.setStart(1);
        dayAdapter.setEnd(maxDate);
        dayWheel.setAdapter(dayAdapter);
        // The day wheel moves to the month's last day. For example, switching to February 2023
        // gives 28 days, with the wheel on 28.
        dayWheel.setCurrentItem(maxDate - 1, true);
    }

    @SuppressLint("SimpleDateFormat")
    private void updateTargetText() {
        int y = Integer.parseInt(yearAdapter.getItem(yearWheel.getCurrentItem())
                .toString());
        int m = Integer.parseInt(monthAdapter
                .getItem(monthWheel.getCurrentItem()).toString());
        int d = Integer.parseInt(dayAdapter.getItem(dayWheel.getCurrentItem())
                .toString());
        // Zero-padding builds a yyyyMMdd string, so 2024, 3 and 7 become "20240307". That string
        // is parsed and then reformatted with formatter. Any exception is logged and the target
        // text is left unchanged.
        String dateStr = y + "" + (m < 10 ? "0" + m : m) + ""
                + (d < 10 ? "0" + d : d);
        try {
            Date temp = new SimpleDateFormat(dateFormatPattern, Locale.CHINA)
                    .parse(dateStr);
            String result = formatter.format(temp);
            if (targetView != null) {
                targetView.setText(result);
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only confirm writes text. Both buttons dismiss the shared instance and then call the
        // listener with the tag.
        String tag = v.getTag().toString();
        if (confirmTag.equals(tag)) {
            updateTargetText();
        } else if (cancelTag.equals(tag)) {
            ;
        }
        instance.dismiss();
        if (listener != null) {
            listener.onAction(v.getTag().toString());
        }
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        String tag = wheel.getTag().toString();
        // Finishing a scroll of the year or month wheel resizes the day wheel. Finishing a scroll
        // of the day wheel changes nothing.
        if (yearTag.equals(tag)) {
            updateDays();
        } else if (monthTag.equals(tag)) {
            updateDays();
        } else if (dayTag.equals(tag)) {
            ;
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }
}
