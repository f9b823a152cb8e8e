/*
 * Holds one customer record as flat text fields for identity, location, status and four contact
 * groups, each with a person, a number and an email.
 */
package com.alvalix.franchise.model

/**
 * Every field is a non-null String, so callers must convert values such as latitude, longitude or
 * pincode themselves. As a data class, records with equal fields compare equal.
 */
data class  GetCustomerData(
    val ACCOUNT_CATEGORY: String,
    val AS_CONTACT_EMAIL: String,
    val AS_CONTACT_NO: String,
    val AS_CONTACT_PERSON: String,
    val CUST_ALT_NO: String,
    val FIN_CONTACT_EMAIL_ID: String,
    val FIN_CONTACT_NO: String,
    val FIN_CONTACT_PERSON: String,
    val IMG_PATH: String,
    val IT_CONTACT_NO: String,
    val IT_CONTACT_PERSON: String,
    val IT_EMAIL_ID: String,
    val NATURE_OF_B: String,
    val OTHE_CONTACT_EMAIL: String,
    val OTH_CONTACT_NO: String,
    val OTH_CONTACT_PERSON: String,
    val STATE: String,
    val activation_date: String,
    val address: String,
    val branch: String,
    val city: String,
    val custID: String,
    val flag: String,
    val latitude: String,
    val longitude: String,
    val msisdn: String,
    val name: String,
    val pincode: String,
    val status: String,
    val zone: String,
)
