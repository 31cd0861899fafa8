/*
 * Binding classes for the splash, home and subject-choice layouts. Only FragmentIndexNewBinding
 * does any work: it passes a list of image strings to the banner view it finds on construction.
 */
package app.core.common.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.youth.banner.Banner
import yc.com.securitiesIndustry.R

class ActivitySplashBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentPrivacyPolicyBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivitySelectSubjectBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityMainBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityExamCalendarBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityCityLocationBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)

/** fragment_index_new: the variable bannerList feeds the banner's images. */
class FragmentIndexNewBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root) {
    private val banner: Banner = root.findViewById(R.id.banner)

    /**
     * A null list becomes an empty one, so the banner is always handed a list.
     */
    fun setBannerList(list: List<String>?) = banner.setImages(list ?: emptyList())
}
