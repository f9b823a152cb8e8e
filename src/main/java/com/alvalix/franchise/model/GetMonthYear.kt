/*
 * Four mutable string fields, so values can change after construction, unlike the other models
 * here.
 */
package com.alvalix.franchise.model

data class GetMonthYear(var MONTH: String, var YEAR: String, var DAYS: String, var MONTH_NAME: String)
