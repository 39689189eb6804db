/*
 * Marker interface implemented by the page-name enums; it declares no members.
 */
package com.miriria.great.framework.page

interface BaseNameEnum {
}
