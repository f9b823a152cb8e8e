/*
 * Read-only set of customer contact details, a person, number and email for each of several
 * contact groups, plus nature and account category, all non-null strings.
 */
package com.alvalix.franchise.model

data class UpdateCustomerMaster(
    val AS_CONTACT_EMAIL: String,
    val AS_CONTACT_NO: String,
    val AS_CONTACT_PERSON: String,
    val FIN_CONTACT_EMAIL_ID: String,
    val FIN_CONTACT_NO: String,
    val FIN_CONTACT_PERSON: String,
    val IT_CONTACT_NO: String,
    val IT_CONTACT_PERSON: String,
    val IT_EMAIL_ID: String,
    val OTHE_CONTACT_EMAIL: String,
    val OTH_CONTACT_NO: String,
    val OTH_CONTACT_PERSON: String,
    val NATURE_OF_B: String,
    val ACCOUNT_CATEGORY: String,

)
