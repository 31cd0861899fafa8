/*
 * Hosts a navigation graph for one catalog and measures how long the screen stayed open. The
 * launcher puts the catalog id and title into the intent, and initViews shows the title, passes
 * the id to the graph as its start argument and wires the header buttons. The subjectInfo observer
 * can later replace both the title and catalogId, and the "more" button and the read-time report
 * then use that value. onDestroy reports the elapsed seconds since initViews before the base class
 * tears down.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation

import java.lang.ref.WeakReference

import yc.com.base.utils.onClick

import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.data.local.cache.CatalogStore
import app.core.common.databinding.ActivitySubjectDetailMainBinding as SubjectDetailBinding
import yc.com.securitiesIndustry.repository.ReadTimeReporter
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import yc.com.securitiesIndustry.ui.fragment.SubjectMainFragmentDirections
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

class SubjectDetailActivity : BaseActivity<SubjectViewModel, SubjectDetailBinding>() {
    companion object Launcher {
        /**
         * Does nothing when context is null, through the elvis return.
         */
        fun start(context: Context?, catalogId: String, catalogTitle: String) {
            val intent = Intent(context ?: return, SubjectDetailActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("catalog_title", catalogTitle)
            context.startActivity(intent)
        }
    }

    private var catalogId: String? = null
    private var startTime: Long = 0
    /**
     * lazy delays creating the reporter until reportReadTime first reads value. The reporter is
     * held only weakly, so get() may return null, and the report is then skipped.
     */
    private val readTimeReporter = lazy { WeakReference(ReadTimeReporter()) }

    /**
     * Passes catalogKey into SubjectViewModel's constructor; a request for any other class throws
     * IllegalArgumentException.
     */
    class SubjectViewModelFactory(private val catalogKey: Int) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SubjectViewModel::class.java)) {
                return SubjectViewModel(catalogKey) as T
            }
            throw IllegalArgumentException("Unable to construct viewModel")
        }

    }

    override fun isTopViewVisible(): Boolean {
        return false
    }

    /**
     * The key comes from CatalogStore, not from the intent extra, so the view model's catalog can
     * differ from catalog_id.
     */
    override fun createViewModel(): SubjectViewModel {
        return ViewModelProvider(
            this,
            SubjectViewModelFactory(CatalogStore.catalogId)
        ).get(SubjectViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_subject_detail_main

    override fun initViews() {
        // Seconds since the epoch; reportReadTime subtracts this value to get the read duration.
        startTime = System.currentTimeMillis() / 1000
        catalogId = intent?.getStringExtra("catalog_id")
        val catalogTitle = intent?.getStringExtra("catalog_title")
        findViewById<TextView>(R.id.sub_tv_title).text = catalogTitle

        viewModel?.resultState?.observe(this, Observer(::update))
        // Each emission overwrites catalogId, so the More button and the read-time report use the
        // id last delivered here.
        viewModel?.subjectInfo?.observe(this) {
            findViewById<TextView>(R.id.sub_tv_title).text = it.catalogname
            catalogId = it.id.toString()
        }
        val bundle = Bundle()
        // The nav graph argument is "subjectId". It carries the intent's id as it is at this
        // moment, not a later value from subjectInfo.
        bundle.putString("subjectId", catalogId)
        Navigation.findNavController(this, R.id.navHostFragment)
            .setGraph(R.xml.subject_navigation, bundle)
        initListeners()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.tv_exchange_flow).onClick {
            val controller = Navigation.findNavController(this, R.id.navHostFragment)
            // Acts only when the subject main destination is shown and catalogId is non-null;
            // otherwise the tap does nothing.
            when (controller.currentDestination?.id) {
                R.id.subjectMainFragment -> {
                    if (catalogId != null) {
                        controller.navigate(
                            SubjectMainFragmentDirections.actionSubjectMainFragmentToMoreSubjectFragment()
                                .setCatalogId(catalogId ?: "")
                        )
                    }
                }
            }
        }
        findViewById<RelativeLayout>(R.id.rl_sub_back).onClick {
            onSupportNavigateUp()
        }
    }

    fun update(state: RequestState<ResultData>) {
    }

    override fun loadData() {
    }

    override fun onDestroy() {
        reportReadTime()
        super.onDestroy()
    }

    /**
     * If initViews never ran, startTime is 0 and is reset to now, giving a duration of 0 instead
     * of the whole epoch time. Example: opened at 1000 s and destroyed at 1125 s reports 125.
     */
    private fun reportReadTime() {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis() / 1000
        }
        readTimeReporter.value.get()
            ?.report(catalogId, (System.currentTimeMillis() / 1000) - startTime)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Pops the navigation back stack first; when nothing is left to pop, the activity finishes
        // and true is returned.
        return Navigation.findNavController(this, R.id.navHostFragment).navigateUp() || let {
            finish()
            true
        }
    }

}
