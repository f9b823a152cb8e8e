/*
 * Declares one refresh() callback with no arguments or result; implementers decide what it does.
 */
package com.alvalix.franchise.data

interface Refresher {
    fun refresh()
}
