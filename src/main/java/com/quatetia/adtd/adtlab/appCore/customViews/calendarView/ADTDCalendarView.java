/*
 * Month calendar widget: a header with previous and next arrows and a month label above a 42-cell
 * grid of days. currentDate holds the day that drives the display; arrow clicks shift it by a
 * month, grid taps set it to the tapped cell, and each path rebuilds the grid through
 * updateCalendar, which installs a fresh adapter and colors the header by season. The adapter
 * works out where the grid starts from the week's first day, then renders trailing, current and
 * leading month days. For each cell it starts a DataLoader task that counts records for that day
 * in the background and marks the cell with a colored dot. A listener, when set, receives day
 * presses and month changes as epoch milliseconds, and onMeasure derives the height from the
 * screen height.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.calendarView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class ADTDCalendarView extends LinearLayout
{
    private static final String TAG_DEBUG = ".appCore.customViews.calendarView.ADTDCalendarView";
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private GridView grid;
    private LinearLayout header;
    /**
     * Mutated in place by the arrows, grid taps and setDate; the header label and color are always
     * taken from it.
     */
    private Calendar currentDate = Calendar.getInstance(Locale.getDefault());
    // internal components

    private static final String DATE_FORMAT = "MMM yyyy";
    /**
     * Pattern for the header label, read from the dateFormat XML attribute and falling back to
     * DATE_FORMAT when the attribute is absent.
     */
    private String dateFormat;
    /**
     * The context this view was built with. onMeasure and the adapter use it.
     */
    private Context context;

    /**
     * Stays null until a listener is set; every callback site checks for null first.
     */
    private ADTDCalendarViewListener eventHandler = null;

    /**
     * Header colors, indexed by the season value that monthSeason gives for each month.
     */
    int[] rainbow = new int[]{
            R.color.summer2,
            R.color.autumn2,
            R.color.winter2,
            R.color.spring2
    };
    /**
     * Indexed by Calendar.MONTH, so slot 0 is January; June (5) gives 0 and therefore rainbow[0].
     */
    int[] monthSeason = new int[]{2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};
    // season index of each month into rainbow (0-summer, 1-autumn, 2-winter, 3-spring)

    public ADTDCalendarView(Context context)
    {
        // This constructor neither inflates the layout nor sets the context, so the child
        // view fields stay null.
        super(context);
    }

    /**
     * The XML inflation path; the context is stored before initControl because updateCalendar and
     * the adapter read this.context.
     */
    public ADTDCalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    @TargetApi(11)
    public ADTDCalendarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initControl(context, attrs);
    }

    @TargetApi(21)
    public ADTDCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initControl(context, attrs);
    }

    /**
     * The order matters: the layout must be inflated before findViewById can find the children,
     * and the click handlers dereference those children. The grid stays empty until setDate or
     * updateCalendar is called.
     */
    private void initControl(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v2_month_view_calendar, this);

        loadDateFormat(attrs);
        assignUiElements();
        assignClickHandlers();
    }

    private void loadDateFormat(AttributeSet attrs)
    {
        // The TypedArray is recycled in the finally block, so it is released even if reading the
        // attribute throws.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ADTDCalendarView);

        try
        {
            dateFormat = ta.getString(R.styleable.ADTDCalendarView_dateFormat);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        }
        finally
        {
            ta.recycle();
        }
    }

    private void assignUiElements()
    {
        // layout is inflated, assign local variables to components
        header = (LinearLayout) findViewById(R.id.v2_month_view_calendar_header);
        btnPrev = (ImageView)findViewById(R.id.v2_month_view_calendar_prev_button);
        btnNext = (ImageView)findViewById(R.id.v2_month_view_calendar_next_button);
        txtDate = (TextView)findViewById(R.id.v2_month_view_calendar_date_display);
        grid = (GridView)findViewById(R.id.v2_month_view_calendar_grid);
    }

    private void assignClickHandlers()
    {
        // add one month and refresh UI
        btnNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calendar clamps the day of month, so January 31 plus one month becomes the last
                // day of February.
                currentDate.add(Calendar.MONTH, 1);
                updateCalendar();
                if(eventHandler != null)
                    eventHandler.onDateChange(currentDate.getTimeInMillis());
            }
        });

        // subtract one month and refresh UI
        btnPrev.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                currentDate.add(Calendar.MONTH, -1);
                updateCalendar();
                if(eventHandler != null)
                    eventHandler.onDateChange(currentDate.getTimeInMillis());
            }
        });

        // pressing a day selects it
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id)
            {
                // Without a listener, a tap is ignored completely and the selection does not move.
                if (eventHandler == null)
                    return;
                // The item is the cell's start time in milliseconds from the adapter's dates list,
                // unboxed from Long.
                long temp = (long)view.getItemAtPosition(position);
                eventHandler.onDayPress(temp);
                // currentDate is set before the redraw so the new adapter highlights the tapped
                // day; tapping a greyed cell moves the view to that neighbouring month.
                currentDate.setTimeInMillis(temp);
                updateCalendar(null, currentDate);
            }
        });
    }

    /**
     * Display dates correctly in grid
     */
    public void setDate(long date) {

        // Unlike the arrows, this never calls onDateChange.
        currentDate.setTimeInMillis(date);
        updateCalendar(null, currentDate);
    }

    public void updateCalendar()
    {
        // Passes the field itself, so the displayed month and the highlighted day come from the
        // same calendar.
        updateCalendar(null, currentDate);
    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar(HashSet<Date> events, Calendar currentDate)
    {
        ArrayList<Long> cells = new ArrayList<>();

        Calendar tempDate;
        // With a null argument, the highlighted day becomes now while the displayed month still
        // comes from this.currentDate.
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
            tempDate = (Calendar) this.currentDate.clone();
        } else {
            // Cloned so that forcing day 1 below leaves the caller's calendar unchanged.
            tempDate = (Calendar) currentDate.clone();
        }

        tempDate.set(Calendar.DAY_OF_MONTH, 1);

        // A new adapter is built on every call, which discards all cells and restarts their count
        // loading.
        grid.setAdapter(new ADTDCalendarCustomAdapter(this.context, tempDate, currentDate));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);

        // The label and color use this.currentDate, not the parameter, so a different calendar
        // passed in changes only the grid.
        txtDate.setText(simpleDateFormat.format(this.currentDate.getTime()));
        int month = this.currentDate.get(Calendar.MONTH);

        // For example, month 11 (December) gives season 2, and the header uses rainbow[2].
        int season = monthSeason[month];
        int color = rainbow[season];
        header.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    /**
     * Assign event handler to be passed needed events
     */
    public void setADTDCalendarViewListener(ADTDCalendarViewListener listener)
    {
        // Replaces any earlier listener; passing null turns grid taps back off.
        this.eventHandler = listener;
    }

    /**
     * This interface defines what events to be reported to
     * the outside world
     */
    public interface ADTDCalendarViewListener
    {
        /**
         * Triggered when the user clicks on a date
         */
        void onDayPress(long date);

        /**
         * Fired after an arrow click, with the new currentDate in milliseconds.
         */
        void onDateChange(long selectedDate);
    }

/**
 * Grid cell text view that can draw a small dot whose color reflects how many records fall on that
 * day.
 */
public static class CalendarItem extends TextView {
    private Paint paint = new Paint();
    private boolean visibleDot =false;
    /**
     * Used by the adapter. It skips init, but visibleDot already starts false from its
     * initializer.
     */
    public CalendarItem(Context context) {
        super(context);

    }

    public CalendarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CalendarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init (){
        visibleDot=false;
    }

    /**
     * A count of 0 or less hides the dot. Otherwise the count selects one fixed color per band: 1
     * (with alpha 98, set after setColor, which resets alpha), 2–3, or 4–10000. For example, a
     * count of 5 picks the third band.
     */
    public void setWorkCount(int workCount){
        if(workCount>0){

            if(workCount>=1&&workCount<=1){
                paint.setColor(Color.GREEN);
                paint.setAlpha(98);
            }
            if(workCount>=2&&workCount<=3)  paint.setColor(Color.parseColor("#F1A555"));
            if(workCount>=4&&workCount<=10000)  paint.setColor(Color.parseColor("#F15855"));
            visibleDot=true;
        }else{
            visibleDot=false;
        }

    }

    /**
     * The dot has an 8 px radius and is centered at three quarters of the width and one quarter of
     * the height; a 100×80 cell puts it at (75, 20), using integer division.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(visibleDot){
            canvas.drawCircle(this.getWidth()/2+this.getWidth()/4
                    ,this.getHeight()/2-this.getHeight()/4,8, paint);
        }

    }

}

    /**
     * Loads one cell's count off the UI thread. It holds the cell weakly so a pending task does
     * not keep a discarded cell alive.
     */
    private class DataLoader extends AsyncTask<Void,Void,Void> {
        private WeakReference<CalendarItem> mCalendarItemWeakReference;
        private long currentDate;
        private int position;
        private int workCount;

        public DataLoader(CalendarItem calendarItem,long currentDate
                ,int position) {
            this.mCalendarItemWeakReference = new WeakReference<CalendarItem>(calendarItem);
            this.currentDate=currentDate;
            this.position=position;
        }

        @Override
        protected Void doInBackground(Void... params) {

            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            // Runs on a background thread; the result is applied in onPostExecute on the UI
            // thread.
            workCount = detailsDataSource.getCountDetailsByDate(currentDate);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // GridView reuses cell views, so the result is applied only if the cell still carries
            // the tag of the position it was requested for; otherwise it is dropped.
            if(mCalendarItemWeakReference != null && mCalendarItemWeakReference.get() != null && mCalendarItemWeakReference.get().getTag().equals(position)){
                if(workCount>0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MM");
                }
                mCalendarItemWeakReference.get().setWorkCount(workCount);
                mCalendarItemWeakReference.get().invalidate();
            }

        }
    }



/**
 * Builds the 42 day timestamps for a six-week grid and renders each cell with its day number,
 * greying days outside the displayed month.
 */
private class ADTDCalendarCustomAdapter extends BaseAdapter {

    private Calendar previousMonth;
    private Calendar displayedMonth;
    private Calendar currentDate;
    private Calendar selectedDate;
    private int nextMonthDay;
    private int firstDayInMonth;
    private int dayInThisMonth;
    private int dayInLastMonth;
    private Context context;
    private ArrayList<Long> dates = new ArrayList<>();

    public ADTDCalendarCustomAdapter(Context context,Calendar displayedMonth, Calendar selectedDate) {

        this.context=context;
        this.displayedMonth = displayedMonth;
        // This changes the calendar passed in, which is the clone made in updateCalendar.
        this.displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
        int firstDay = this.displayedMonth.getFirstDayOfWeek();

        // A Sunday-first locale is shifted to Monday-first; any other first day is kept as is.
        if (firstDay == Calendar.SUNDAY) {
            firstDay++;
        }

        // This is the 1-based column of day 1, with the week starting at firstDay. With Monday
        // first, a month starting on Wednesday gives 3, and one starting on Sunday gives 7.
        firstDayInMonth = (this.displayedMonth.get(Calendar.DAY_OF_WEEK)-firstDay+7)%7+1;

        if(firstDayInMonth==0){
            firstDayInMonth = 7;
        }

        dayInThisMonth = displayedMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        previousMonth = (Calendar)displayedMonth.clone();
        previousMonth.add(Calendar.MONTH, -1);
        dayInLastMonth = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        nextMonthDay = 1;

        currentDate =  Calendar.getInstance(Locale.getDefault());
        this.selectedDate = (Calendar) selectedDate.clone();

        // The grid starts firstDayInMonth − 1 days before the 1st; with a value of 3 it starts two
        // days earlier. Six weeks cover any month.
        Calendar tempMonth = (Calendar) this.displayedMonth.clone();

        tempMonth.add(java.util.Calendar.DAY_OF_MONTH,-(firstDayInMonth-1));

        dates.clear();

        // Entries keep the time of day of the source calendar, not midnight.
        while (dates.size()<42){
            dates.add(tempMonth.getTimeInMillis());
            tempMonth.add(java.util.Calendar.DAY_OF_MONTH,1);
        }



    }

    @Override
    public int getCount() {
        // Fixed at 42 to match the size of dates.
        return 42;
    }

    @Override
    public Long getItem(int position) {
        return !dates.isEmpty()?dates.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = new CalendarItem(context);
        }

        ((TextView) convertView).setGravity(Gravity.CENTER);
        // Screen density, used below to turn the pixel text size back into scaled units before
        // enlarging it.
        final float scale = this.context.getResources().getDisplayMetrics().density;

        if (Build.VERSION.SDK_INT >= 23 ) {
            ((TextView) convertView).setTextAppearance(android.R.style.TextAppearance_Medium);
        } else {
            ((TextView) convertView).setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }
        // Clears any selection background left on a reused view before it is reapplied.
        convertView.setBackgroundResource(0);
        int dayMonth;

        // Positions before the 1st show the tail of the previous month: with firstDayInMonth 3 and
        // a 31-day previous month, positions 0 and 1 show 30 and 31.
        if(dayInLastMonth-(firstDayInMonth-1)+position+1<=dayInLastMonth){
            dayMonth = dayInLastMonth-(firstDayInMonth-1)+position+1;
            ((TextView) convertView).setTextColor(ContextCompat.getColor(context, R.color.greyed_out));
            ((TextView) convertView).setText(String.valueOf(dayMonth));
        }else if(position+1-(firstDayInMonth-1)<=dayInThisMonth){
            // With firstDayInMonth 3, position 2 shows day 1.
            dayMonth = position+1-(firstDayInMonth-1);
            if(currentDate.get(Calendar.YEAR) == displayedMonth.get(Calendar.YEAR)
                    && currentDate.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH)
                    && currentDate.get(Calendar.DAY_OF_MONTH) == dayMonth) {
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                // getTextSize is in pixels; dividing by density and setting it back enlarges
                // today's number by one unit.
                float pixes = ((TextView) convertView).getTextSize()/scale;

                ((TextView) convertView).setTextSize(pixes+1);
            }else{
                ((TextView) convertView).setTextColor(Color.BLACK);
            }

            // The selection background goes only on the day matching selectedDate within the
            // displayed month.
            if(selectedDate.get(Calendar.YEAR) == displayedMonth.get(Calendar.YEAR)
                && selectedDate.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH)
                && selectedDate.get(Calendar.DAY_OF_MONTH) == dayMonth){
                convertView.setBackgroundResource(R.drawable.calendar_item_selector);
            }

            ((TextView) convertView).setText(String.valueOf(dayMonth));
        }else {
            // Leading days of the next month: with a 30-day month and firstDayInMonth 3, position
            // 32 shows 32 + 1 − 2 − 30 = 1.
            dayMonth = position+1-(firstDayInMonth-1)-dayInThisMonth;
            ((TextView) convertView).setTextColor(ContextCompat.getColor(context,R.color.greyed_out));
            ((TextView) convertView).setText(String.valueOf(dayMonth));
            nextMonthDay++;
        }
        convertView.setTag(position);
        // One task per bound cell; the cast relies on every cell view being a CalendarItem.
        DataLoader dataLoader = new DataLoader((CalendarItem) convertView, dates.get(position).longValue(),  position);
        dataLoader.execute();

        return convertView;
    }
}

    /**
     * Requires the context to be an ADTD_Activity. The height defaults to screen height /
     * 2.5, so 1920 px gives 768. An AT_MOST bound can only shrink it, and EXACTLY replaces it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightShared;
        int screenHeight;
        int wrapHeight;

        // API 17 and later use getRealSize, which includes system bars; older paths use the
        // display height or display metrics instead.
        if (Build.VERSION.SDK_INT>=11){
            Point size = new Point();

            try {
                if (Build.VERSION.SDK_INT>=17) {
                    ((ADTD_Activity)this.context).getWindowManager().getDefaultDisplay().getRealSize(size);
                    screenHeight=size.y;
                }else {
                    screenHeight = ((ADTD_Activity)this.context).getWindowManager().getDefaultDisplay().getHeight();
                }

            }catch (NoSuchMethodError ex){
                screenHeight = ((ADTD_Activity)this.context).getWindowManager().getDefaultDisplay().getHeight();
            }

        }else{
            DisplayMetrics metrics = new DisplayMetrics();
            ((ADTD_Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight=metrics.heightPixels;
        }

        // The cast truncates, so a height of 1000 px gives 400.
        wrapHeight= (int) (screenHeight/2.5);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (hSpecMode == MeasureSpec.EXACTLY) {
            heightShared = hSpecSize;
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            heightShared = Math.min(wrapHeight, hSpecSize);

        } else {

            heightShared=wrapHeight;
        }

        int heightView=heightShared;
        // The width is kept as measured by super; only the height is replaced.
        setMeasuredDimension(getMeasuredWidth(), heightView);
    }
}
