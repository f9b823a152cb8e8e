/*
 * Holds one enterprise bill's period, invoice number, balances, payments and adjustments as
 * strings.
 */
package com.alvalix.franchise.model

/**
 * RESP_CODE and RESP_MSG are typed Any, so callers must check their type.
 */
data class GetEnterpriseBillHistory(
    val ADJUSTMENTS: String,
    val AMOUNT_DUE: String,
    val BILLED_AMOUNT: String,
    val DUEDATE: String,
    val FROMDATE: String,
    val INVOICE_NUMBER: String,
    val PAYMENTS: String,
    val PREVIOUS_BALANCE: String,
    val RESP_CODE: Any,
    val RESP_MSG: Any,
    val TODATE: String
)
