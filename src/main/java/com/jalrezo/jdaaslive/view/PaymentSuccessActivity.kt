/*
 * Shows the payment outcome passed in the "success" extra. The text "success" gives a success
 * message with the reference number, and any other value gives a failure message with the
 * reference row hidden. Close sets result 1 and finishes.
 */
package com.jalrezo.jdaaslive.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.utilities.Constants

class PaymentSuccessActivity : AppCompatActivity() {

    lateinit var tv_Success: TextView
    lateinit var ll_Reference: LinearLayout
    lateinit var tv_ReferenceNo: TextView
    lateinit var btnClose: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_success)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle("Payment Status")

        tv_Success = findViewById(R.id.tv_Success)
        ll_Reference = findViewById(R.id.ll_Reference)
        tv_ReferenceNo = findViewById(R.id.tv_ReferenceNo)
        btnClose = findViewById(R.id.btnClose)

        val success = intent.getStringExtra("success").toString()
        // A missing reference number shows as empty text rather than "null".
        val referenceNo = intent.getStringExtra(Constants.referenceNo) ?: ""

        if (success.equals("success")) {
            tv_Success.text = "Payment Done Successfully."
            tv_ReferenceNo.text = referenceNo
        } else {
            tv_Success.text = "Payment Failed."
            ll_Reference.visibility = View.GONE
        }

        // PaymentActivity finishes when this screen returns, whatever result code is set here.
        btnClose.setOnClickListener {
            val intent = Intent()
            setResult(1, intent)
            finish()
        }

    }
}
