/*
 * Contract for bottom tabs that can show a notice dot or count.
 */
package com.miriria.great.framework.tab

interface IMainTab {

    fun setNoticeDot(show: Boolean)

    fun setNoticeNumber(number: Int)
}
