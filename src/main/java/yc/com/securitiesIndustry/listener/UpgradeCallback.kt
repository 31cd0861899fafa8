package yc.com.securitiesIndustry.listener

import yc.com.securitiesIndustry.permission.PermissionHelper

/** What IndexFragmentNew hands to the upgrade dialog: the host's permission helper. */
typealias UpgradeCallback = PermissionHelper
