/*
 * Single-method callback through which an implementer is handed a non-null message text.
 */
package com.alvalix.franchise.common

interface SmsListener {
    fun messageReceived(messageText: String)
}
