/*
 * Five read-only string fields, with equality, hashCode and copy generated from all of them.
 */
package com.alvalix.franchise.model

data class GetTroubleShootVideo(
    val CODE: String,
    val LINK: String,
    val LINK_NAME: String,
    val V_ID: String,
    val thumbNails: String
)
