/*
 * Builds the service base addresses; each is a getter, so an override set later applies on the
 * next read.
 */
package com.alvalix.franchise.data

class Api {

    companion object {

        val BASE_URL: String
            get() = server("https://service.example:9090") + "/lcoFrchgFleet/frchMgmtService.asmx/"


        val IMAGE_URL: String
            get() = server("https://service.example:9090")

        /**
         * The override replaces this host too, so one property moves all three addresses.
         */
        val BASE_URL_NEW: String
            get() = server("https://pulse.example") + "/FLEET_API_Test/api/FinAPI/"

        /** The system property franchise.server, when set, replaces the server address. */
        private fun server(default: String): String = System.getProperty("franchise.server") ?: default
    }

}
