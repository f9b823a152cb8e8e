/*
 * Groups thirteen non-null string fields into one value object whose generated equality, hashing
 * and copy use every field.
 */
package com.alvalix.franchise.model

data class GetF002CustomerData(
    val ACCOUNT_NO: String,
    val ACTIVATION_DATE: String,
    val ALLOCATION: String,
    val BARRING_DATE: String,
    val CUST_TYPE: String,
    val DIRECTORY_NO: String,
    val OUTSTANDING: String,
    val PLAN: String,
    val TECHNOLOGY: String,
    val address: String,
    val city: String,
    val name: String,
    val zone: String
)
