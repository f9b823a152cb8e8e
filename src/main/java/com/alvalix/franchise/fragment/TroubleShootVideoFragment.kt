/*
 * Fetches a list of troubleshooting videos from the server, shows them in a horizontal list and
 * plays the chosen one in an embedded WebView. initUi sets up the helpers and views and then calls
 * getVideos. The fragment registers itself as the DataValue callback, so the server's answer comes
 * back through setJsonDataResponse or setVolleyErrorResponse. Parsed entries fill getTroubleArray
 * and a new adapter, which reports taps back through clickVideosData, with the fragment again
 * acting as the listener. MyWebChromeClient swaps the activity's content for a full-screen
 * container while a video is in full screen and puts it back afterwards.
 */
package com.alvalix.franchise.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.TroubleShootVideosAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.listener.TroubleshootVideos
import com.alvalix.franchise.model.GetTroubleShootVideo
import com.google.gson.Gson

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class TroubleShootVideoFragment : Fragment(), DataValue, TroubleshootVideos {
    /**
     * Created in initUi, shown by getVideos and dismissed on both the success and the error path.
     */
    lateinit var progressDialog: ProgressDialog
    var oDataBase: TinyDB? = null
    var gson: Gson? = null
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    internal lateinit var progressBar: LinearLayout
    lateinit var recycleView_video: RecyclerView
    /**
     * Cleared on each successful response before it is refilled, so repeated requests do not pile
     * up entries.
     */
    lateinit var getTroubleArray: ArrayList<GetTroubleShootVideo>
    internal lateinit var troubleshootVideos: TroubleshootVideos

    /**
     * Only a non-null code is passed on, where it becomes the last path segment of the embed URL.
     */
    override fun clickVideosData(position: Int, videoCode: String?) {
        if (videoCode != null)
            onClickVideoPlay(videoCode)
    }

    /**
     * Only From.getVideos is handled; any other source falls through the when with no effect.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getVideos -> {
                try {
                    // Dismissing before parsing closes the dialog even when parsing throws below.
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    val responseMsg = jsonObject.getString("ResponseMsg")
                    // "0" marks success; any other code shows ResponseMsg in a toast and leaves
                    // the list untouched.
                    if (responseCode == "0") {
                        getTroubleArray.clear()
                        val jsonArray = jsonObject.getJSONArray("Response")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val videoObject = jsonArray.optJSONObject(i);
                            // A missing key throws JSONException, and a non-object element yields
                            // null and then a NullPointerException; either one stops the loop
                            // before the adapter is set.
                            val getTroubleShootVideo = GetTroubleShootVideo(videoObject.getString("CODE"), videoObject.getString("LINK"), videoObject.getString("LINK_NAME"), videoObject.getString("V_ID"), getThumbNail(videoObject.getString("LINK")))
                            getTroubleArray.add(getTroubleShootVideo)
                        }
                        // A new adapter is built for each response, with this fragment passed as
                        // its tap listener.
                        recycleView_video.adapter = TroubleShootVideosAdapter(activity!!, getTroubleArray, troubleshootVideos)
                        recycleView_video.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    } else {
                        AppStatus.toast(activity, responseMsg)
                    }
                } catch (e: JSONException) {
                    e.message
                } catch (e: NullPointerException) {
                    e.message
                } catch (e: Exception) {
                    e.message
                }
            }
        }

    }

    /**
     * Closes the dialog and shows the error's string form in a toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, "" + volleyError)
        } catch (e: Exception) {
            e.message
        }
    }

    internal lateinit var webView: WebView
     /**
      * Non-null exactly while a full-screen view is shown; both custom-view callbacks use it as
      * their guard.
      */
     var mCustomView: View? = null
    private var mContentView: LinearLayout? = null
    private var mCustomViewContainer: FrameLayout? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    private lateinit var mWebChromeClient: MyWebChromeClient

    /**
     * Being a member function, this needs an existing instance and returns a fresh one with no
     * arguments.
     */
    fun newInstance(): TroubleShootVideoFragment {
        return TroubleShootVideoFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_trouble_shoot_video, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // The dialog, data manager and list must be ready before getVideos runs at the end, since
        // the response callbacks use them.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDataBase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        gson = Gson()
        getTroubleArray = ArrayList()
        troubleshootVideos = this

        progressBar = view.findViewById(R.id.progressBar)
        recycleView_video = view.findViewById(R.id.recycleView_video)
        webView = view.findViewById(R.id.webView)

        mWebChromeClient = MyWebChromeClient()
        webView.webChromeClient = mWebChromeClient

        webView.webViewClient = object : WebViewClient() {
            // Returning false keeps link navigation inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Hides the bar that onClickVideoPlay shows when loading starts.
                progressBar.visibility = View.GONE
            }
        }
        val webSettings = webView.settings
        // JavaScript is turned on for the embedded player page.
        webSettings.javaScriptEnabled = true
        getVideos()
    }

    fun getVideos() {
        // When offline, only a toast appears and the dialog is never shown; online, the stored
        // USER_UID goes into the request parameters.
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getVideos",
                    dataValue, ApiParameter.getCityLocality(oDataBase!!.getString(Key.USER_UID)), From.getVideos)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    fun getThumbNail(videoUrl: String): String {
        return "http://img.youtube.com/vi/" + getYoutubeVideoIdFromUrl(videoUrl) + "/0.jpg"
    }

    fun getYoutubeVideoIdFromUrl(inUrl: String): String? {
        var lastPath = ""
        // Short links carry the video id as the last path segment
        if (inUrl.toLowerCase().contains("youtu.be")) {
            // Takes everything after the last slash, so a trailing query string stays in the id.
            lastPath = inUrl.substring(inUrl.lastIndexOf("/") + 1)
            return lastPath
        }
        val patPath = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
        val pat: Pattern = Pattern.compile(patPath)
        val matcher: Matcher = pat.matcher(inUrl)
        return if (matcher.find()) {
            matcher.group()
        } else null
    }

    private fun onClickVideoPlay(webUrl: String) {
        val playVideo = "https://www.youtube.com/embed/$webUrl"
        webView.loadUrl(playVideo);
        progressBar.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's processing while the fragment is not in front.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Lets the WebView take up its processing again once the fragment is back in front.
        webView.onResume()
    }

    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * These match-parent parameters are shared by the container and the full-screen view.
         */
        internal var layoutParameters = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // A second request while one view is already shown is refused at once through its
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden()
                return
            }
            // The activity's R.id.activity layout is hidden and kept, so onHideCustomView can
            // restore it as the content view.
            mContentView = activity!!.findViewById<View>(R.id.activity) as LinearLayout
            mContentView!!.visibility = View.GONE;
            progressBar.visibility = View.GONE
            mCustomViewContainer = FrameLayout(activity!!)
            mCustomViewContainer!!.layoutParams = layoutParameters
            mCustomViewContainer!!.setBackgroundResource(android.R.color.black)
            view.layoutParams = layoutParameters
            mCustomViewContainer!!.addView(view)
            mCustomView = view
            mCustomViewCallback = callback
            mCustomViewContainer!!.visibility = View.VISIBLE
            // The black container replaces the activity's whole content until onHideCustomView
            // runs.
            activity!!.setContentView(mCustomViewContainer)
        }
        override fun onHideCustomView() {
            // Hiding when nothing is shown does nothing.
            if (mCustomView == null) {
                return
            } else {
                progressBar.visibility = View.GONE
                mCustomView!!.visibility = View.GONE;
                mCustomViewContainer!!.removeView(mCustomView);
                mCustomView = null;
                mCustomViewContainer!!.visibility = View.GONE;
                // Tells the WebView the full-screen view is gone before the original layout is
                // restored.
                mCustomViewCallback!!.onCustomViewHidden();
                mContentView!!.visibility = View.VISIBLE;
                activity!!.setContentView(mContentView);
            }
        }
    }

}
