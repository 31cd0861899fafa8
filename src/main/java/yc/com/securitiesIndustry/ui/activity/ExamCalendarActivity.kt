/*
 * Shows one exam calendar entry passed in through the intent: its title, the year taken from its
 * start date, a three-digit day countdown built from its delay, and its HTML content in a web
 * view. start() stores the CalendarInfo under "calendar" and initData reads it back from there.
 * initData then wires the back and location buttons.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import yc.com.base.utils.DateFormatter as TimeUtils
import yc.com.base.utils.throttleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityExamCalendarBinding as ExamCalendarBinding
import yc.com.securitiesIndustry.model.bean.CalendarInfo
import yc.com.securitiesIndustry.ui.view.TextWebView
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

/**
 * 考试日历
 */
class ExamCalendarActivity : BaseActivity<BaseViewModel<*, *>, ExamCalendarBinding>() {

    override fun createViewModel(): BaseViewModel<*, *>? {
        return null
    }

    override fun isTopViewVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_calendar
    }

    override fun initData() {
        // A missing extra leaves calendarInfo null, so every later field read is null-safe.
        val calendarInfo = intent?.getParcelableExtra<CalendarInfo>("calendar")
        findViewById<TextView>(R.id.tv_build_title).text = calendarInfo?.title
        try {
            val calendar = Calendar.getInstance()
            // start_date is parsed with the "yyyyMMdd" pattern. Any exception thrown in this try
            // block, whether from parsing or from indexing the digits, is caught below and shows
            // 000 as the countdown.
            calendar.time = Date(TimeUtils.parseToMillis(calendarInfo?.start_date, "yyyyMMdd"))
            findViewById<TextView>(R.id.tv_count_down).text = "距离${calendar.get(Calendar.YEAR)}年考试还有"
            // A null delay skips this block, so the three digit views keep whatever the layout
            // gives them.
            calendarInfo?.delay?.let { delay ->
                val dayString = delay.toString()
                // For three or more digits, the first three characters fill the boxes, so 365
                // shows as 3, 6, 5.
                if (delay>= 100) {
                    findViewById<TextView>(R.id.tv_first_num).text = dayString[0].toString()
                    findViewById<TextView>(R.id.tv_second_num).text = dayString[1].toString()
                    findViewById<TextView>(R.id.tv_three_num).text = dayString[2].toString()
                } else {
                    // Values under 10 are padded with two zeros. Negative values are clamped to 0,
                    // so -3 shows as 0, 0, 0 and 7 shows as 0, 0, 7.
                    if (delay < 10) {
                        var day = 0L
                        if (delay >= 0) {
                            day = delay
                        }
                        findViewById<TextView>(R.id.tv_first_num).text = "0"
                        findViewById<TextView>(R.id.tv_second_num).text = "0"
                        findViewById<TextView>(R.id.tv_three_num).text = day.toString()
                    } else {
                        // Two-digit values get one leading zero, so 42 shows as 0, 4, 2.
                        findViewById<TextView>(R.id.tv_first_num).text = "0"
                        findViewById<TextView>(R.id.tv_second_num).text = dayString[0].toString()
                        findViewById<TextView>(R.id.tv_three_num).text = dayString[1].toString()
                    }
                }
            }

        } catch (e: Exception) {
            findViewById<TextView>(R.id.tv_first_num).text = "0"
            findViewById<TextView>(R.id.tv_second_num).text = "0"
            findViewById<TextView>(R.id.tv_three_num).text = "0"
        }
        // This runs whether or not the countdown failed, so the content still loads after a parse
        // error.
        findViewById<TextWebView>(R.id.calendar_webView).loadHtml(calendarInfo?.content, true)
        initListener()
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.rl_back_back).throttleClick {
            finish()
        }
        findViewById<TextView>(R.id.tv_location).throttleClick {
            this@ExamCalendarActivity.startActivity(Intent(this@ExamCalendarActivity, CityLocationActivity::class.java))
        }
    }

    companion object {
        /**
         * Intent extras cannot hold a null context here, but startActivity is skipped when context
         * is null.
         */
        fun start(context: Context?, calendarInfo: CalendarInfo?) {
            val intent = Intent(context, ExamCalendarActivity::class.java)
            intent.putExtra("calendar", calendarInfo)
            context?.startActivity(intent)
        }
    }
}
