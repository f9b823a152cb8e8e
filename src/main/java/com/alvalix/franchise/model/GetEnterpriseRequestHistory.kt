/*
 * Groups sixteen read-only fields into one value: fourteen non-null strings and two Any-typed
 * response fields.
 */
package com.alvalix.franchise.model

/**
 * As a data class, equals and hashCode compare all sixteen constructor properties, including the
 * untyped RESP_CODE and RESP_MSG.
 */
data class GetEnterpriseRequestHistory(
    val ASSIGNED_DEP: String,
    val ASSIGNED_USER: String,
    val CALLTYPE: String,
    val CATEGORY: String,
    val CLOSURE_REMARKS: String,
    val COMPALINT_ID: String,
    val COMPLAINT_DATE: String,
    val LOGGED_BY: String,
    val NOTES: String,
    val REMINDERS: String,
    val RESOLUTION_DATE: String,
    val RESOLVED_BY: String,
    val RESP_CODE: Any,
    val RESP_MSG: Any,
    val SPLIT: String,
    val STATUS: String
)
