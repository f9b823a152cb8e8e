package com.alvalix.franchise.common

object Config {
    const val MOBILE_NUMBER_LENGTH = 10
    /** extractDigits in LoginActivity matches six digits. */
    const val OTP_LENGTH = 6
    /** Minutes. */
    const val OTP_EXPIRY_TIME = 5
    const val MAP_ZOOM_LEVEL = 15f
    /** Types for AppStatus.getDates: 0 gives past and coming days, any other today onwards. */
    const val CREATE_DATES = 1
    const val VIEW_DATES = 0
    const val APPROVE_DATES = 1
}
