/*
 * Relays incoming SMS bodies to one static listener; a null body is passed on as an empty string.
 */
package com.alvalix.franchise.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony

/**
 * Receives SMS_RECEIVED and hands each message body to the bound listener.
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Telephony.Sms.Intents.getMessagesFromIntent(intent)?.forEach { message ->
            listener?.messageReceived(message.messageBody ?: "")
        }
    }

    companion object {
        /**
         * Only one listener is held at a time. bindListener replaces any earlier one, and messages
         * that arrive before a bind are dropped.
         */
        private var listener: SmsListener? = null

        fun bindListener(listener: SmsListener) {
            this.listener = listener
        }
    }
}
