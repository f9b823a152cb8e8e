/*
 * Holds one record of eleven read-only fields: nine non-null strings, plus RESP_CODE and RESP_MSG
 * typed Any.
 */
package com.alvalix.franchise.model

data class GetEnterprisePayment(
    val ACCOUNT_NUMBER: String,
    val AMOUNT: String,
    val BANK: String,
    val CHEQUE_NO: String,
    val DOC_NO: String,
    val PAYMENT_DATE: String,
    val PAYMENT_MODE: String,
    val RECEIPT_NO: String,
    val REMARK: String,
    val RESP_CODE: Any,
    val RESP_MSG: Any
)
