/*
 * Holds one customer record as nullable strings that all start as null and are set one by one
 * after the empty constructor runs; nothing here checks or converts any value.
 */
package com.alvalix.franchise.model

class CustomerMaster() {

    var CUST_ID: String? = null
    var NAME: String? = null
    var ADDRESS_1: String? = null
    var BRANCH: String? = null
    var MOBILE_NO: String? = null
    var CUST_ALT_NO: String? = null
    var FIN_CONTACT_PERSON: String? = null
    var FIN_CONTACT_NO: String? = null
    var FIN_CONTACT_EMAIL_ID: String? = null
    var OTH_CONTACT_PERSON: String? = null
    var OTH_CONTACT_NO: String? = null
    var OTHE_CONTACT_EMAIL: String? = null
    var AS_CONTACT_PERSON: String? = null
    var AS_CONTACT_NO: String? = null
    var AS_CONTACT_EMAIL: String? = null
    var IT_CONTACT_PERSON: String? = null
    var IT_CONTACT_NO: String? = null
    var IT_EMAIL_ID: String? = null
    var PINCODE: String? = null
    var LOC_FLAG: String? = null
    /**
     * Latitude and longitude are kept as text, so a caller must parse them before using them as
     * numbers.
     */
    var LOC_LAT: String? = null
    var LOC_LONG: String? = null
    var ZONE: String? = null
    var CITY: String? = null
    var STATE: String? = null
    var NATURE_OF_B: String? = null
    var ACCOUNT_CATEGORY: String? = null

}
