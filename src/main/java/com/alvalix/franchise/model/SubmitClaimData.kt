/*
 * Carries an error code and description pair as mutable strings.
 */
package com.alvalix.franchise.model

data class SubmitClaimData(
    var ERROR_CODE: String,
    var ERROR_DES: String
) {

}
