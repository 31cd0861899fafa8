// Stands in for the maker's loading library: a screen that can close its loading indicator.
package lib.base.loading.view

interface ILoadingView {
    fun dismissLoading()
}
