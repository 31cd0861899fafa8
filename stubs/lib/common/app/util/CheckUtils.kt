// Stands in for the maker's captcha-drawing helper: text baseline and random noise lines and dots.
package lib.common.app.util

import kotlin.random.Random

object CheckUtils {
    /** Baseline for digits centred in a view [h] px tall. */
    @JvmStatic fun textY(h: Int): Int = h * 2 / 3

    /** A random line inside w x h: x0, y0, x1, y1. */
    @JvmStatic fun randomLine(h: Int, w: Int) = intArrayOf(Random.nextInt(w + 1), Random.nextInt(h + 1), Random.nextInt(w + 1), Random.nextInt(h + 1))

    /** A random dot inside w x h: x, y. */
    @JvmStatic fun randomPoint(h: Int, w: Int) = intArrayOf(Random.nextInt(w + 1), Random.nextInt(h + 1))
}
