/*
 * Shared helpers for the app's screens, almost all in the companion object so they are called as
 * AppStatus.name(...) without an instance. They cover message dialogs, snackbars and toasts, some
 * of which finish the current activity or open VehicleAllowance or JourneyActivity. Others handle
 * keyboard hiding, the network check, the version code, bitmap encoding, the email check and list
 * de-duplication. Distances pass from getDistance through distance and then round, and the date
 * helpers all build on SimpleDateFormat. The helpers share no state; the context field on the
 * class is never read by any companion method.
 */
package com.alvalix.franchise.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.alvalix.franchise.R
import com.alvalix.franchise.f008activity.VehicleAllowance
import com.google.android.gms.maps.model.LatLng
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AppStatus {

    /**
     * Instance state set through the AppStatus method below; none of the companion helpers use it.
     */
    var context: Context? = null
    /**
     * An ordinary member function with the class's name, so it runs only when called on an
     * existing instance.
     */
    fun AppStatus(context: Context) {
        this.context = context
    }

    /**
     * Adapter whose spinner shows all but the last item added.
     */
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<String>(context, textViewResourceId) {
        override fun getCount(): Int {
            val count = super.getCount()
            // The count is reduced by one, so five added strings show as four rows; an empty
            // adapter stays at 0 rather than going to -1.
            return if (count > 0) count - 1 else count
        }
    }

    companion object {
        /**
         * Unlike alert, pressing ok here also finishes the given activity, so the user leaves that
         * screen.
         */
        fun alertDialog(context: Context, msg: String, activity: Activity) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(R.string.app_name)
            alertDialog.setMessage(msg)
            alertDialog.setPositiveButton("ok") { _, _ -> activity.finish() }
            alertDialog.create().show()
        }

        @SuppressLint("MissingPermission")
        @Suppress("DEPRECATION")
        fun isNetworkAvailable(context: Context?): Boolean {
            // A null context returns false, the same answer as having no connection.
            if (context != null) {

                val connectivityManager =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Returns true as soon as any network reports itself connected, whatever its type.
                for (ni in connectivityManager.allNetworkInfo) {
                    if (ni.isConnected) {
                        return true
                    }
                }
            }
            return false
        }


        fun hideKeyboard(context: Context?, view: View) {
            // The context is force-unwrapped, so a null context throws instead of being skipped.
            val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }


        fun hideKeyboardMain(activity: Activity) {
            // Check if no view has focus:
            val inputManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // With nothing focused, a fresh View has no window token, and the hide request then
            // has no window to act on.
            inputManager.hideSoftInputFromWindow(
                    (activity.currentFocus ?: View(activity)).windowToken, 0
            )

        }

        fun getApplicationVersion(mContext: Context): Int {
            try {
                val pInfo = mContext.applicationContext.packageManager.getPackageInfo(
                        mContext.applicationContext.packageName,
                        0
                )
                return pInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("Version", "Package code not found", e)
                // A missing package gives version 0, so callers comparing versions see it as older
                // than any real one.
                return 0
            }

        }

        fun displaySnackbar(mContext: Context, mRootView: View, strMessage: String) {
            val mSnackbar = Snackbar.make(mRootView, strMessage, Snackbar.LENGTH_SHORT)
            // Only the action text, the message text and the background are recoloured; the
            // duration stays short.
            mSnackbar.setActionTextColor(mContext.resources.getColor(R.color.white))
            val view = mSnackbar.view
            val textView = view.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.WHITE)
            view.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimary))
            mSnackbar.show()
        }

        fun rotateMethod(context: Context?): Animation? {
            // The caller has to attach the returned animation to a view for it to play.
            val animation =
                AnimationUtils.loadAnimation(context, R.anim.rotate)
            // Calling reset before start makes an animation that was used before begin again from
            // its first frame.
            animation!!.reset()
            animation.start()
            return animation
        }
        fun dispatchError(errorView: TextView, errorMessage: String) {
            errorView.text = errorMessage
            errorView.setTextColor(Color.RED)
            errorView.visibility = View.VISIBLE
        }


        // Great-circle distance in miles; "K" converts to kilometres, "N" to nautical miles
        private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double, unit: String): Double {
            // Spherical law of cosines: the central angle in radians, turned into degrees below.
            // Rounding can push the cosine just past 1 for one and the same point, so it is kept at 1.
            var dist = Math.acos(Math.min(1.0,
                    Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(lon1 - lon2))
            ))
            // Worked example: two points on the equator one degree of longitude apart give a
            // cosine of cos 1°, so acos gives 1° once converted.
            dist = rad2deg(dist)
            // One degree of arc is 60 nautical miles and 60 × 1.1515 = 69.09 statute miles, so the
            // 1° example becomes 69.09.
            dist = dist * 60.0 * 1.1515
            // Units other than "K" or "N" leave the result in statute miles.
            if (unit == "K") {
                // The 1° example becomes 69.09 × 1.609344 ≈ 111.19 km.
                dist *=  1.609344
            } else if (unit == "N") {
                dist *=  0.8684
            }
            return dist
        }

        private fun deg2rad(deg: Double): Double {
            return deg * Math.PI / 180.0
        }

        private fun rad2deg(rad: Double): Double {
            return rad * 180.0 / Math.PI
        }
        /**
         * Always measures in kilometres, rounded to two decimals, so the 1° example returns
         * 111.19.
         */
        fun getDistance(customerLatLng: LatLng, destinationLatLng: LatLng): Double {
            val distanceInK = distance(customerLatLng.latitude, customerLatLng.longitude, destinationLatLng.latitude, destinationLatLng.longitude, "K")
            return round(distanceInK, 2)
        }
        fun toast(context: Context?, msg: String) {
            val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 0)
            toast.show()
        }

        /**
         * Rounds half up to the given number of decimals; a negative count fails the require with
         * IllegalArgumentException.
         */
        fun round(value: Double, places: Int): Double {
            require(places >= 0)
            // BigDecimal(Double) keeps the exact binary value, so 2.675, stored as 2.67499…,
            // rounds to 2.67 rather than 2.68.
            var bd = BigDecimal(value)
            bd = bd.setScale(places, RoundingMode.HALF_UP)
            return bd.toDouble()
        }

        /**
         * The dialog cannot be cancelled by back or an outside tap, so its button is the only way
         * to close it.
         */
        fun showErrorDialog(context: Context?, strMessage: String) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.errordialog)
            val text = dialog.findViewById<View>(R.id.text_dialog) as TextView
            text.text = strMessage
            val dialogButton = dialog.findViewById<View>(R.id.btn_dialog) as Button
            dialogButton.setOnClickListener { dialog.dismiss() }
            dialog.show()

        }

        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun getAttendanceDate(time: String?): String? {
            var dateStringFormat: String? = null
            // Input must match day/short month name/two-digit year and 24-hour time; only the time
            // is kept, so "14:30" comes out as "02:30 PM".
            try {
                val sdf = SimpleDateFormat("dd/MMM/yy HH:mm")
                val date = sdf.parse(time)
                val sdfo = SimpleDateFormat("hh:mm a")
                dateStringFormat = sdfo.format(date)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, including a null input or text that does not match, returns an
                // empty string instead of throwing.
                return ""
            }

            return dateStringFormat
        }


        fun getCurrentDateTime(): String? {
            val millis = System.currentTimeMillis()
            val sdf = SimpleDateFormat("E dd MMM , yyyy")
            return sdf.format(millis)
        }


        /**
         * Only builds and configures the dialog; the caller must show it and later dismiss it,
         * because it cannot be cancelled.
         */
        fun showProgressDialog(context: Context, message: String): ProgressDialog {
            val progressDialog = ProgressDialog(context)
            progressDialog.setMessage(message)
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog.setCancelable(false)
            return progressDialog
        }


        fun alert(context: Context?, msg: String) {
            val alertDialog = android.app.AlertDialog.Builder(context)
            alertDialog.setTitle(context!!.getString(R.string.app_name))
                .setMessage(msg)
                .setNegativeButton("Ok"
                ) { dialog, _ -> dialog.cancel() }.show()
        }


/**
 * The positive button opens VehicleAllowance through passActvity; Cancel only closes the dialog.
 */
fun alertGo(context: Context?, msg: String) {
    val alertDialog = android.app.AlertDialog.Builder(context)
    alertDialog.setTitle(context!!.getString(R.string.app_name))
        .setMessage(msg)
        .setPositiveButton("Add vehicles allowance"
        ) { _, _ ->
            passActvity(context)
        }
        .setNegativeButton("Cancel"
        ) { dialog, _ -> dialog.cancel() }.show()
}

        /**
         * Same as alertGo, but Cancel also finishes the given activity before closing the dialog.
         */
        fun alertGoNew(context: Context?, msg: String, activity: Activity) {
            val alertDialog = android.app.AlertDialog.Builder(context)
            alertDialog.setTitle(context!!.getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("Add vehicles allowance"
                ) { _, _ ->
                    passActvity(context)
                }
                .setNegativeButton("Cancel"
                ) { dialog, _ ->
                    activity.finish()
                    dialog.cancel()
                }.show()
        }

/**
 * The intent is started only when the context is not null.
 */
fun passActvity(context: Context?){
    val intent= Intent(context, VehicleAllowance::class.java)
    if (context != null) {
        context.startActivity(intent)
    }
}



        fun alertDialogclose(context: Context, msg: String, activity: Activity) {
            // The builder is given the activity while the title comes from context, so both must
            // be usable.
            val alertDialog = android.app.AlertDialog.Builder(activity)
            alertDialog.setTitle(context.getString(R.string.app_name))
                .setMessage(msg)
                .setNegativeButton("Ok"
                ) { dialog, _ ->
                    activity.finish()
                    dialog.cancel()
                }.show()
        }

        /**
         * Pressing ok opens JourneyActivity through passActvityRefresh; Cancel only closes the
         * dialog.
         */
        fun alertRefresh(context: Context?, msg: String) {
            val alertDialog = android.app.AlertDialog.Builder(context)
            alertDialog.setTitle(context!!.getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("ok"
                ) { _, _ ->
                    passActvityRefresh(context)
                }
                .setNegativeButton("Cancel"
                ) { dialog, _ -> dialog.cancel() }.show()
        }
        fun passActvityRefresh(context: Context?){
            val intent= Intent(context, com.alvalix.franchise.activity.JourneyActivity::class.java)
            if (context != null) {
                context.startActivity(intent)
            }
        }

        fun getBitmapCompressString(bitmap: Bitmap): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

            val byteArray = byteArrayOutputStream.toByteArray()
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            return Base64.encodeToString(byteArray, Base64.NO_WRAP)

        }

        /**
         * Coordinates are written with Double's own toString, so origin (1.5, 2.5) becomes
         * "origin=1.5,2.5" in the JSON query.
         */
        fun getDirectionsUrl(origin: LatLng, dest: LatLng): String {
            // Origin of route
            val str_origin = "origin=" + origin.latitude + "," + origin.longitude

            // Destination of route
            val str_dest = "destination=" + dest.latitude + "," + dest.longitude
            // Sensor parameter
            val sensor = "sensor=false"
            // Building the parameters to the web service
            val parameters = "$str_origin&$str_dest&$sensor"
            // Output format
            val output = "json"

            // Building the url to the web service
            return "https://maps.googleapis.com/maps/api/directions/$output?$parameters"
        }

        fun isValidEmailAddress(strEmailAddress: String): Boolean {
            val VALID_EMAIL_ADDRESS_REGEX = Patterns.EMAIL_ADDRESS
            // matches() requires the whole string to be an address, so text around a valid address
            // fails.
            return VALID_EMAIL_ADDRESS_REGEX.matcher(strEmailAddress).matches()
        }

        /**
         * Changes the given list in place and returns that same list; [b, a, b] becomes two items
         * in the set's order, not the original order.
         */
        fun getUniqueArrayList(arrayObject: ArrayList<String>): ArrayList<String> {
            val uniqueItems = HashSet<String>()
            uniqueItems.addAll(arrayObject)
            arrayObject.clear()
            arrayObject.addAll(uniqueItems)
            return arrayObject
        }

        @SuppressLint("SimpleDateFormat")
        fun parseDate(date: String): String {
            val parser = SimpleDateFormat("MM/dd/yyyy")

            // Parsing and formatting use one pattern, so the output is the input in normalised
            // form: a one-digit month such as "2" comes out as "02".
            return try {
                val formatter = SimpleDateFormat("MM/dd/yyyy")
                formatter.format(parser.parse(date))
            } catch (e: ParseException) {
                ""
            }

        }

        /**
         * Type 0 gives eight dates, from four days back to three days ahead; any other type gives
         * four, from today to three days ahead.
         */
        fun getDates(type: Int): ArrayList<String> {
            val dates = ArrayList<String>()

            try {
                var count: Int
                val start: Int = if (type == 0)
                    -4
                else
                    0

                count = start

                val sdfTemp = SimpleDateFormat("dd/MMM/yyyy")
                while (count <= 3) {

                    // Formatting now and parsing it back drops the time of day, so each offset is
                    // added to the start of today.
                    val todayDate = sdfTemp.format(Date())
                    val calendar = Calendar.getInstance()
                    calendar.time = sdfTemp.parse(todayDate)
                    calendar.add(Calendar.DATE, count)
                    val dateObj = calendar.time
                    dates.add(sdfTemp.format(dateObj))
                    count++
                }
            } catch (e: ParseException) {

            }
            return dates
        }


        fun getFormattedDates(type: Int): ArrayList<String> {
            val dates = ArrayList<String>()

            try {
                var count: Int
                val start: Int
                val format: String
                // Type 0 gives eight entries from four days back, type 1 gives four from today,
                // both with two-digit years; any other type gives four with four-digit years.
                if (type == 0) {
                    start = -4
                    format = "ddMMyy"
                } else if (type == 1) {
                    start = 0
                    format = "ddMMyy"
                } else {
                    start = 0
                    format = "ddMMyyyy"
                }
                count = start
                val sdfTemp = SimpleDateFormat(format)
                while (count <= 3) {

                    val todayDate = sdfTemp.format(Date())
                    val calendar = Calendar.getInstance()
                    calendar.time = sdfTemp.parse(todayDate)
                    calendar.add(Calendar.DATE, count)
                    val dateObj = calendar.time
                    dates.add(sdfTemp.format(dateObj))
                    count++
                }
            } catch (e: ParseException) {

            }
            return dates
        }

        /**
         * Turns a date from getDates into the day-month-four-digit-year form that
         * getFormattedDates uses for types above 1.
         */
        fun dateFormat(selectData: String): String {
            val sdf = SimpleDateFormat("dd/MMM/yyyy")
            // An unparseable input is not caught here, so ParseException reaches the caller.
            val date = sdf.parse(selectData)

            val format = SimpleDateFormat("ddMMyyyy")

            return format.format(date)
        }

        fun alertDialogFrag(context: Context, msg: String, activity: Activity) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(R.string.app_name)
            alertDialog.setMessage(msg)
            // Pressing ok sends a back press to the activity instead of finishing it, so its own
            // back handling decides what happens.
            alertDialog.setPositiveButton("ok") { _, _ ->
                activity.onBackPressed()
            }
            alertDialog.create().show()
        }

        fun alertDialogResp(context: Context, msg: String) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(R.string.app_name)
            alertDialog.setMessage(msg)
            // Pressing ok only dismisses the dialog, and the current screen stays open.
            alertDialog.setPositiveButton("ok") { dialog, _ ->
                dialog.dismiss()

            }
            alertDialog.create().show()
        }


    }

}
