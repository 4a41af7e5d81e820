/*
 * Each entry defines one local notification: its unique work name, its daily hour and minute, its
 * title and body strings, its Android notification id and a type label used for recording. Only
 * schedule reads hour and minute, so the 0, 0 times of Ongoing and FullKennel are never used.
 */
package com.utility.push.notification

import com.lorsalin.merge.fish.fishtopia.R

/**
 * Entry names are passed to MNotiWorker as input and read back with valueOf, so renaming an entry
 * breaks work already queued under the old name.
 */
enum class MNotiWork(
    val id: String,
    val hour: Int,
    val minute: Int,
    val titleRes: Int,
    val bodyRes: Int,
    val notificationId: Int,
    val type: String
) {
    CheckIn(
        "check_in",
        8, 12,
        R.string.noti_checkin_title,
        R.string.noti_checkin_body,
        20001,
        "task"
    ),
    Achievement(
        "achievement",
        9, 5,
        R.string.noti_achi_title,
        R.string.noti_achi_body,
        20002,
        "achievement"
    ),
    Chip1(
        "chip1",
        9, 45,
        R.string.noti_chip1_title,
        R.string.noti_chip1_body,
        20003,
        "puzzle"
    ),
    Chip2(
        "chip2",
        21, 7,
        R.string.noti_chip2_title,
        R.string.noti_chip2_body,
        20004,
        "puzzle"
    ),
    Ongoing(
        "ongoing",
        0, 0,
        R.string.noti_ongoing_title,
        R.string.noti_ongoing_body,
        20005,
        "notification"
    ),
    FullKennel(
        "full_kennel",
        0, 0,
        R.string.noti_puppy_title,
        R.string.noti_puppy_body,
        20006,
        "kennel"
    )
}
