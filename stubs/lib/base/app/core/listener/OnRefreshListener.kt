// Stands in for the maker's base library: the screens' "reload" callback.
package lib.base.app.core.listener

interface OnRefreshListener {
    fun onRefresh() {}
}
