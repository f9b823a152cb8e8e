/*
 * Declares the confirm and cancel callbacks for a selection made by positions.
 */
package com.alvalix.franchise.listener

interface MultiCustomerSelector {

    fun onOkay(alPositions : ArrayList<Int>)

    fun onCancel()

}
