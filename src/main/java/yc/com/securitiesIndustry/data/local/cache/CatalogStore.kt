/*
 * Keeps the selected catalog id in preferences.
 */
package yc.com.securitiesIndustry.data.local.cache

import yc.com.securitiesIndustry.utils.Preference

/** The id of the exam category the home screen shows, kept in the preferences. */
object CatalogStore {
    /**
     * Reads and writes go through Preference under "catalog_id", with 0 passed as the default.
     */
    var catalogId by Preference("catalog_id", 0)

    fun saveCatalogId(id: Int) {
        catalogId = id
    }
}
