/*
 * Adds the app module's DataBinderMapperImpl to the merged mapper, so layout lookups made by
 * DataBindingUtil reach it.
 */
package androidx.databinding

/** DataBindingUtil looks this class up by name (the data binding compiler normally generates it). */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(yc.com.securitiesIndustry.DataBinderMapperImpl())
    }
}
