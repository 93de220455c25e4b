/*
 * Runs a payment inside a WebView. It posts the user, contest and fee from the launching intent as
 * a form to the given URL, then watches each finished page for a URL containing "success.php". The
 * query string of that redirect decides the outcome, which is passed to PaymentSuccessActivity.
 * When that activity returns, this one sets result 1 and finishes, so the caller gets one result
 * for the whole flow.
 */
package com.jalrezo.jdaaslive.view

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.jalrezo.jdaaslive.utilities.Constants

import java.net.URLDecoder
import java.net.URLEncoder

class PaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myWebView = WebView(this)
        setContentView(myWebView)
        myWebView.settings.javaScriptEnabled = true

        // A missing extra becomes the text "null" through toString, and that text is what gets
        // posted.
        val WEBURL = intent.getStringExtra(Constants.webURL).toString()
        val userLoginID = intent.getStringExtra(Constants.userLoginID).toString()
        val CONTESTID = intent.getStringExtra(Constants.contestID).toString()
        val joiningFee = intent.getStringExtra(Constants.joiningFee).toString()

        myWebView.webViewClient = object : WebViewClient() {
            // Every link is loaded in this same WebView and reported as handled, so the payment
            // pages never leave the app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                if (url.toString().contains("success.php")) {
                    // The payment result is read from the query string of the redirect URL
                    try {

                        // Example: ".../success.php?status=success&ref=AB12" splits on "?" into
                        // the page and "status=success&ref=AB12", then on "&" and "=", giving
                        // status "success" and reference "AB12"; parameters are read by position,
                        // not by name.
                        val decode = URLDecoder.decode(url)
                        val splitQueryStrtparms = decode.split("\\?".toRegex()).toTypedArray()
                        if (splitQueryStrtparms.isNotEmpty()) {
                            val splitQueryStr =
                                splitQueryStrtparms[1].split("&".toRegex()).toTypedArray()
                            val splitQueryStrValue =
                                splitQueryStr[0].split("=".toRegex()).toTypedArray()
                            if (splitQueryStrValue[1].equals("success")) {
                                val splitRefValueStr =
                                    splitQueryStr[1].split("=".toRegex()).toTypedArray()
                                val referenceNo = splitRefValueStr[1]

                                val intent = Intent(applicationContext, PaymentSuccessActivity::class.java)
                                intent.putExtra("success", splitQueryStrValue[1])
                                intent.putExtra(Constants.referenceNo, referenceNo)
                                startActivityForResult(intent, Constants.REQUEST_CODE)
                            } else {

                                // Any other status value is passed on unchanged, and no reference
                                // number is sent.
                                val intent =
                                    Intent(applicationContext, PaymentSuccessActivity::class.java)
                                intent.putExtra("success", splitQueryStrValue[1])
                                startActivityForResult(intent, Constants.REQUEST_CODE)
                            }
                        }
                    } catch (e: Exception) {

                        // Any parse failure, such as a URL without "?" or with fewer parameters
                        // than expected, lands here and reports "error", which
                        // PaymentSuccessActivity shows as a failure.
                        val intent = Intent(applicationContext, PaymentSuccessActivity::class.java)
                        intent.putExtra("success", "error")
                        startActivityForResult(intent, Constants.REQUEST_CODE)
                    }

                }
            }
        }

        // Each value is form-encoded in UTF-8, so "12", "7" and "50" give
        // "userLoginID=12&contestID=7&amount=50" as the POST body.
        val postFormData = ("userLoginID=" + URLEncoder.encode(userLoginID, "UTF-8")
                + "&contestID=" + URLEncoder.encode(CONTESTID, "UTF-8")
                + "&amount=" + URLEncoder.encode(joiningFee, "UTF-8"))
        myWebView.postUrl(WEBURL, postFormData.toByteArray())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever result code the status screen returns, this activity reports 1 and closes.
        if (requestCode == Constants.REQUEST_CODE) {
            val intent = Intent()
            setResult(1, intent)
            finish()
        }
    }
}
