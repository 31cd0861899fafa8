/*
 * Holds the common base of the view models and a ViewModelProvider factory that builds any
 * requested view model by reflection, through its no-argument constructor.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Base of the view models; [R] and [S] are free for subclasses (repository, state). */
abstract class BaseViewModel<R, S> : ViewModel() {

    /** Builds the asked view model class through its no-arg constructor. */
    open class ViewModelFactory(private val modelClass: Class<out ViewModel>) : ViewModelProvider.Factory {
        /**
         * The class passed to create is the one built. A class with no no-argument constructor
         * makes getDeclaredConstructor throw.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()
    }

    /** The same factory under its other name. */
    open class Factory(modelClass: Class<out ViewModel>) : ViewModelFactory(modelClass)
}
