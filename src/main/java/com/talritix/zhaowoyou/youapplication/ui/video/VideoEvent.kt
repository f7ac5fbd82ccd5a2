/*
 * Named constants for video call events: hang-up, voice, screen size, order refresh and user
 * presence.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

enum class VideoEvent {
    EVENT_CALL_OFF,
    EVENT_OPEN_VOICE,
    EVENT_CLOSE_VOICE,
    EVENT_MIN_SCREEN,
    EVENT_FULL_SCREEN,
    EVENT_REFRESH_ORDER,
    EVENT_USER_OFFLINE,
    EVENT_USER_JOIN
}
