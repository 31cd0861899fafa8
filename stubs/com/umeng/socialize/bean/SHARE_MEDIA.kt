// Stands in for the umeng share SDK (not served): the share targets.
package com.umeng.socialize.bean

/**
 * Only four targets, where Umeng's enum has many more.
 */
enum class SHARE_MEDIA { QQ, QZONE, WEIXIN, WEIXIN_CIRCLE }
