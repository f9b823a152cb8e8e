/*
 * Groups a response code and message with a list of RespesonseDetailData records.
 */
package com.alvalix.franchise.model

data class RespesonseDetailDataF008(
    val ResponseCode: String,
    val ResponseMsg: String,
    val RespesonseDetailData: List<RespesonseDetailData>
)
