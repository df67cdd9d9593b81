/*
 * Shows the ranges of last week, last month and last year and opens the report for each in a web
 * page. onCreate moves three calendars one period back from now and turns each into a {start, end}
 * pair with CSUtils.getYearMonthWeekDayTime. It then writes each pair, formatted, into a text
 * view. onClick chooses the staging or release host and fills the bp_report_demo template with the
 * user's pid and the chosen pair. It then starts BaseWebActivity with that url and a title.
 */
package com.draralor.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.BaseWebActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSUtils;

import java.util.Calendar;

public class YearMonthWeekReportActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Each holds {start, end} in milliseconds; they are filled in onCreate, before the buttons can
     * be clicked.
     */
    private long[] yearRange;
    private long[] monthRange;
    private long[] weekRange;

    @Override
    public void onClick(View view) {
        String targetUrl = "";
        // Builds against a server other than the release server use the staging host.
        if (!DraraLorBase.getInstance().isReleaseServer()) {
            targetUrl = "https://staging.reports.example";
        } else {
            targetUrl = "https://reports.example";
        }

        switch (view.getId()) {
            case R.id.activity_year_month_weekreport_week_value_btn:

                Intent i = new Intent(this, BaseWebActivity.class);
                // The template takes the pid and both bounds as strings; the pid is read at click
                // time, not when the ranges were computed.
                i.putExtra("url",
                        targetUrl + getString(R.string.bp_report_demo, VitaPhoneApplication
                                .getInstance().getUserInfo().getPid() + "",
                                weekRange[0] + "", weekRange[1] + ""));
                i.putExtra("title", getString(R.string.week_report_title));
                startActivity(i);

                break;
            case R.id.activity_year_month_weekreport_month_value_btn:

                Intent i2 = new Intent(this, BaseWebActivity.class);
                i2.putExtra("url",
                        targetUrl + getString(R.string.bp_report_demo, VitaPhoneApplication
                                .getInstance().getUserInfo().getPid() + "",
                                monthRange[0] + "", monthRange[1] + ""));
                i2.putExtra("title", getString(R.string.month_report_title));
                startActivity(i2);

                break;
            case R.id.activity_year_month_weekreport_year_value_btn:

                Intent i3 = new Intent(this, BaseWebActivity.class);
                i3.putExtra("url",
                        targetUrl + getString(R.string.bp_report_demo, VitaPhoneApplication
                                .getInstance().getUserInfo().getPid() + "",
                                yearRange[0] + "", yearRange[1] + ""));
                i3.putExtra("title", getString(R.string.year_report_title));
                startActivity(i3);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.report_title_date_report);
        setContentView(R.layout.activity_year_month_week_report);

        findViewById(R.id.activity_year_month_weekreport_week_value_btn).setOnClickListener(this);
        findViewById(R.id.activity_year_month_weekreport_month_value_btn).setOnClickListener(this);
        findViewById(R.id.activity_year_month_weekreport_year_value_btn).setOnClickListener(this);

        TextView weekText = (TextView) findViewById(R.id.activity_year_month_weekreport_week_value_txv);
        TextView monthText = (TextView) findViewById(R.id.activity_year_month_weekreport_month_value_txv);
        TextView yearText = (TextView) findViewById(R.id.activity_year_month_weekreport_year_value_txv);

        Calendar weeklyCalendar = Calendar.getInstance();
        // Moves to the same weekday one week earlier; in week 1 the lenient Calendar resolves week
        // 0 to the last week of the previous year.
        weeklyCalendar.set(Calendar.WEEK_OF_YEAR, weeklyCalendar.get(Calendar.WEEK_OF_YEAR) - 1);
        weekRange = CSUtils.getYearMonthWeekDayTime(weeklyCalendar.getTimeInMillis(), 1);
        // Shows the start and end day joined by a hyphen, in the year-month-day format from
        // resources.
        weekText.setText(CSDateFormatUtil.format(weekRange[0], getString(R.string.date_format_year_month_day)) + "-" + CSDateFormatUtil.format(weekRange[1], getString(R.string.date_format_year_month_day)));
        // Logs both bounds with full time of day under the tag CC, which helps check the range
        // boundaries.
        CSLOG.i("CC", CSDateFormatUtil.format(weekRange[0], "yyyy-MM-dd HH:mm:ss") + "  -  " + CSDateFormatUtil.format(weekRange[1], "yyyy-MM-dd HH:mm:ss"));

        Calendar month = Calendar.getInstance();
        // Adding -1 month to January gives December of the previous year, and the day is clamped
        // to the last day of a shorter month.
        month.add(Calendar.MONTH, -1);
        monthRange = CSUtils.getYearMonthWeekDayTime(month.getTimeInMillis(), 2);
        // Only the start is shown, in the year-month format.
        String monthStr = CSDateFormatUtil.format(monthRange[0], getString(R.string.date_format_year_month));
        monthText.setText(monthStr);
        CSLOG.i("CC", CSDateFormatUtil.format(monthRange[0], "yyyy-MM-dd HH:mm:ss") + "  -  " + CSDateFormatUtil.format(monthRange[1], "yyyy-MM-dd HH:mm:ss"));

        Calendar year = Calendar.getInstance();
        // One year back; on February 29th the lenient Calendar turns the missing day of a non-leap
        // year into March 1st, still in the previous year.
        year.set(Calendar.YEAR, year.get(Calendar.YEAR) - 1);
        yearRange = CSUtils.getYearMonthWeekDayTime(year.getTimeInMillis(), 3);
        // As for the month, only the start of the range is shown, in the year format.
        String yearString = CSDateFormatUtil.format(yearRange[0], getString(R.string.date_format_year));
        yearText.setText(yearString);
        CSLOG.i("CC", CSDateFormatUtil.format(yearRange[0], "yyyy-MM-dd HH:mm:ss") + "  -  " + CSDateFormatUtil.format(yearRange[1], "yyyy-MM-dd HH:mm:ss"));

    }
}
