/*
 * Holds app-wide constants: input lengths, OTP expiry, the map zoom used by MapActivityF008, and
 * the date-range type for each plan screen.
 */
package com.alvalix.franchise.common

class Config {

    companion object {
        val MOBILE_NUMBER_LENGTH = 10
        /** extractDigits in LoginActivity matches six digits. */
        val OTP_LENGTH = 6
        /** Minutes. */
        val OTP_EXPIRY_TIME = 5
        val MAP_ZOOM_LEVEL = 15f
        /** Types for AppStatus.getDates: 0 gives past and coming days, any other today onwards. */
        val CREATE_DATES = 1
        val VIEW_DATES = 0
        val APPROVE_DATES = 1
    }

}
