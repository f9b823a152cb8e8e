/*
 * Declares one no-argument callback, refresh, for implementers to define.
 */
package com.alvalix.franchise.listener

interface Refresher {
    fun refresh()
}
