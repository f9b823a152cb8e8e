/*
 * Callback for a tap on a troubleshoot video row.
 */
package com.alvalix.franchise.listener

/**
 * A tap on a troubleshoot video row: its position and the video CODE.
 */
interface TroubleshootVideos {
    fun clickVideosData(position: Int, videoCode: String?)
}
