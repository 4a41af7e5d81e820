/*
 * Groups the notification statistics entry points in a singleton object, with recordNotification
 * overloaded by argument count.
 */
package com.utility.push.record

object MRecordUtils {

    /**
     * 通知点击的统计入口，当前不做任何记录
     */
    fun recordNotification(type: String) {
        // An empty type string skips the comparison below.
        if (type.isNotEmpty()) {
            if (type == "notification") {
            } else {
            }
        }
    }

    /**
     * 通知曝光的统计入口，当前不做任何记录
     */
    fun recordNotification(type: String, source: String, action: String) {
    }
}
