/*
 * Formats counts for display using Chinese units.
 */
package com.miriria.great.utils

import java.text.DecimalFormat

object NumUtils {

    //数字转换（保留一位小数）
    @JvmStatic
    fun numberFilter(number: Int): String {
        // For example, 12345 gives 1.2万, 1234567 gives 123万 through integer division, and
        // 150000000 gives 1.5亿. Negative numbers and numbers below 10000 print as they are.
        return when (number) {
            in 10000..999999 -> DecimalFormat("##.#").format(number.toFloat() / 10000) + "万";
            in 1000000..99999999 -> "" + number / 10000 + "万";
            in 100000000..Int.MAX_VALUE -> DecimalFormat("##.#").format(number.toFloat() / 100000000) + "亿";
            else -> ""+number
        }
    }
}
