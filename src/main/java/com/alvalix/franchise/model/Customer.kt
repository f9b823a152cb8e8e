/*
 * Mutable holder of nullable string fields that are set after construction; as a plain class, it
 * compares by reference.
 */
package com.alvalix.franchise.model

class Customer() {
    /**
     * Starts as an empty string, unlike every other field, which starts null.
     */
    var CUST_ID: String? = ""
    var NAME: String? = null
    var MOBILE_NO: String? = null
    var ADDRESS_1: String? = null
    var CITY: String? = null
    var STATE: String? = null
    var ACTIVATION_DATE: String? = null
    var CUST_TYPE: String? = null
    var CUST_FUNCTION: String? = null
    var LOC_LAT: String? = null
    var LOC_LONG: String? = null
    var BRANCH: String? = null
    var STATUS: String? = null
    var ZONE: String? = null

}
