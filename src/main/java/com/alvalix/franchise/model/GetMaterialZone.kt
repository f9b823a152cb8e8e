/*
 * Same three read-only string fields as GetMaterialType, compared by value.
 */
package com.alvalix.franchise.model

data class GetMaterialZone(val RESP_CODE: String, val code: String, val description: String)
