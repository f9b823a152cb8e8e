/*
 * Shows the visit photo stored for the current customer and lets some franchise codes capture and
 * upload one when none exists. onCreateView reads the stored image name and franchise code from
 * TinyDB, picks which views to show and loads the server image with Picasso. Tapping the update
 * button runs a chain of calls: permission check, camera intent, onActivityResult,
 * updateVisitImage, then a Volley request. The Volley reply comes back through the DataValue
 * callbacks on this same fragment. The progress dialog and reducedBitmap are shared across that
 * chain and must be set in onCreateView before any request starts.
 */
package com.alvalix.franchise.f008fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.squareup.picasso.Picasso

import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

import org.json.JSONObject

class DisplayVisitImageFragment : Fragment(), DataValue {

    internal lateinit var dataManager: DataManager
    /**
     * Shown by updateVisitImage and dismissed by both response callbacks, so each upload opens and
     * closes it once.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Matched in onActivityResult to pick out the camera result.
     */
    val REQUEST_IMAGE_CAPTURE = 1001
    /**
     * Links requestPermission to the branch in onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 200
    private var flag: Int = 0
    private var flagPhotoStatus: Int = 0
    /**
     * Set to this in onCreateView, so replies from DataManager return to setJsonDataResponse or
     * setVolleyErrorResponse below.
     */
    internal lateinit var dataValue: DataValue
    /**
     * Holds the captured photo until the server accepts it; only then is it put into the image
     * view.
     */
    private var reducedBitmap: Bitmap? = null
    /**
     * The compressed image sent as the upload parameter; reset to empty when a capture is
     * cancelled.
     */
    private var bitmapAsString = ""
    var odataBase: TinyDB? = null
    var imageView: ImageView? = null
        private set


    /**
     * Network or server error path: closes the dialog and shows the Volley error text.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity!!, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only UPLOAD_VISIT_IMAGE replies are handled; the reply must hold ResponseCode and
     * ResponseMsg strings.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.UPLOAD_VISIT_IMAGE -> try {
                progressDialog.dismiss()
                val jsonObject: JSONObject = JSONObject(response)
                val responseCode = jsonObject.getString("ResponseCode")
                val responseMessage = jsonObject.getString("ResponseMsg")
                // A code of "0" means success: the button and error text are hidden and the new
                // photo is shown. Any other code only shows the message, so the button stays for
                // another try.
                if (responseCode == "0") {
                    AppStatus.toast(activity!!, responseMessage)
                    view?.findViewById<Button>(R.id.b_action_update_image)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.errorTxt)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.imageView)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.imageView)?.setImageBitmap(reducedBitmap)
                } else {
                    AppStatus.toast(activity!!, responseMessage)

                }
            } catch (e: Exception) {
                // A reply that is not JSON or lacks a key lands here after the dialog is already
                // dismissed.
                e.printStackTrace()
            }
        }
    }


    fun newInstance(): DisplayVisitImageFragment {
        return DisplayVisitImageFragment()

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // activity!! throws if the fragment is not attached.
        val view = inflater.inflate(R.layout.fragment_display_visit_image, container, false)
        odataBase = TinyDB(activity!!);
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        dataManager = DataManager(activity!!)
        dataValue=this


        // An empty stored image name means no visit photo exists yet.
        if (odataBase?.getString(Key.visitImage)=="") {
            view.findViewById<TextView>(R.id.errorTxt).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.imageView).visibility = View.GONE

            // Only F001, F004 and F006 get the update button; a code such as F002 sees the error
            // text with no button.
            if (odataBase!!.getString(Key.F_CODE).contentEquals("F001")) {
                view.findViewById<Button>(R.id.b_action_update_image).visibility = View.VISIBLE
            } else {
                if (odataBase!!.getString(Key.F_CODE).contentEquals("F004")) {
                    view.findViewById<Button>(R.id.b_action_update_image).visibility = View.VISIBLE
                } else {
                    if (odataBase!!.getString(Key.F_CODE).contentEquals("F006")) {
                        view.findViewById<Button>(R.id.b_action_update_image).visibility = View.VISIBLE
                    } else {
                        view.findViewById<Button>(R.id.b_action_update_image).visibility = View.GONE
                    }
                }

            }

        }else {
            view.findViewById<TextView>(R.id.errorTxt).visibility = View.GONE
            view.findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.b_action_update_image).visibility = View.GONE


        }
        // Runs in both branches; when the name is empty the URL is IMAGE_URL alone and the image
        // view is hidden.
        val imageFile = Api.IMAGE_URL + odataBase!!.getString(Key.visitImage)
        Picasso.with(activity).load(getUriFromUrl(imageFile))
            .into(view.findViewById<ImageView>(R.id.imageView))

        view.findViewById<Button>(R.id.b_action_update_image).setOnClickListener {
            // Camera opens at once if both permissions are held; otherwise it opens after they are
            // granted.
            if (checkPermissions(activity!!)) {
                capturePicture()
            } else {

                requestPermission()
            }
        }


        return view

    }


    // Rebuilds the URL through URI so characters such as spaces get escaped
    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun getUriFromUrl(urlStr: String): String {
        // Throws MalformedURLException for text that is not a URL; a port of -1 passes through to
        // URI as no explicit port.
        val url = URL(urlStr)
        return URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref).toASCIIString()

    }

    private fun updateVisitImage() {
        // With no network only a toast is shown and the dialog never opens.
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            // Sends the stored custId with the compressed image; From.UPLOAD_VISIT_IMAGE routes
            // the reply.
            dataManager.sendVolleyRequest(
                activity!!, Api.BASE_URL + "updateVisitImage", dataValue,
                ApiParameter.updateVisitImage(odataBase!!.getString(Key.custId),"",bitmapAsString,"P"), From.UPLOAD_VISIT_IMAGE
            )
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    fun checkPermissions(context: Context): Boolean {
        // Both camera and storage must be granted; either one missing returns false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            // The size check guards index 1; a denial or an empty result array does nothing,
            // leaving the user to tap again.
            PERMISSION_REQUEST_CODE -> if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show()
                capturePicture()
            }
        }
    }

    fun capturePicture() {

        var pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Started through the fragment so the result reaches this fragment's onActivityResult with
        // REQUEST_IMAGE_CAPTURE.
        activity!!.startActivityFromFragment(this, pictureIntent,
            REQUEST_IMAGE_CAPTURE)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // ACTION_IMAGE_CAPTURE with no output URI returns a thumbnail under the "data"
                // extra; the !! operators throw if it is absent.
                val bundle = data!!.extras!!
                var bitmap = bundle.get("data") as Bitmap
                // The scale keeps the thumbnail's own width and height.
                reducedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, false)
                bitmapAsString = AppStatus.getBitmapCompressString(reducedBitmap!!)
                flagPhotoStatus = 1
                updateVisitImage()
            } else {
                // On cancel or failure the status and pending image string are cleared, and no
                // upload is made.
                flagPhotoStatus = 0
                bitmapAsString = ""
                AppStatus.toast(activity, getString(R.string.FAILED_TO_ATTACH))
            }
        }
    }
}
