/*
 * Gson model holding seven string values read from single-letter or short JSON keys.
 */
package com.alvalix.franchise.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key DEPT fills ZONE; every other key matches its property name.
 */
data class Response(
    @SerializedName("DEPT")
    val ZONE: String,
    @SerializedName("T")
    val T: String,
    @SerializedName("P")
    val P: String,
    @SerializedName("A")
    val A: String,
    @SerializedName("O")
    val O: String,
    @SerializedName("L")
    val L: String,
    @SerializedName("OD")
    val OD: String
)
