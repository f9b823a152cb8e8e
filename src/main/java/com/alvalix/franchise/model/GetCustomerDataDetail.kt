/*
 * Holds customer name, address, status, activation date, coordinates and image path as strings.
 */
package com.alvalix.franchise.model

data class GetCustomerDataDetail(
    val name: String,
    val address: String,
    val status: String,
    val activation_date: String,
    val latitude: String,
    val longitude: String,
    val IMG_PATH: String
)
