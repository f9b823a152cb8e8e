/*
 * Holds one state, branch, city and zone record as mutable strings.
 */
package com.alvalix.franchise.model

data class StateZoneCity(
    var STATE: String,
    var branch: String,
    var city: String,
    var zone: String
) {
    /**
     * Wraps each value in single quotes, unlike the generated data-class toString.
     */
    override fun toString(): String {
        return "StateZoneCity(STATE='$STATE', branch='$branch', city='$city', zone='$zone')"
    }
}
