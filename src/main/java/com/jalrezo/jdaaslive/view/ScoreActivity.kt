/*
 * Displays a finished test's results: rank, question counts, time, correct and wrong answers, and
 * score. Each value is read as a string extra from the launching intent and shown unformatted in
 * its own TextView. The toolbar's up button closes the screen.
 */
package com.jalrezo.jdaaslive.view

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.utilities.Constants

class ScoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score)
        // The lateinit views declared at the end of the class are bound here, before any of them
        // is written below; touching one earlier throws.
        et_Rank = findViewById(R.id.et_Rank)
        et_TotalQuestion = findViewById(R.id.et_TotalQuestion)
        et_TotalAttempted = findViewById(R.id.et_TotalAttempted)
        et_TotalTime = findViewById(R.id.et_TotalTime)
        et_CorrectAns = findViewById(R.id.et_CorrectAns)
        et_WrongAns = findViewById(R.id.et_WrongAns)
        et_Score = findViewById(R.id.et_Score)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle("Your Score")
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only the rank is logged, under the tag "ScoreRank".
        Log.d("ScoreRank",intent.getStringExtra(Constants.ScoreRank).toString())
        // Any missing extra shows as the text "null", since toString turns a null string into it.
        et_Rank.text = intent.getStringExtra(Constants.ScoreRank).toString()
        et_TotalQuestion.text = intent.getStringExtra(Constants.TotalQuestion).toString()
        et_TotalAttempted.text = intent.getStringExtra(Constants.AttemptedCount).toString()
        et_TotalTime.text = intent.getStringExtra(Constants.AnswerTime).toString()
        et_CorrectAns.text = intent.getStringExtra(Constants.CorrectCount).toString()
        et_WrongAns.text = intent.getStringExtra(Constants.WrongCount).toString()
        et_Score.text = intent.getStringExtra(Constants.TestScore).toString()


    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Home finishes the activity, and the call still falls through to the base class.
        if (menuItem.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private lateinit var et_Rank: TextView
    private lateinit var et_TotalQuestion: TextView
    private lateinit var et_TotalAttempted: TextView
    private lateinit var et_TotalTime: TextView
    private lateinit var et_CorrectAns: TextView
    private lateinit var et_WrongAns: TextView
    private lateinit var et_Score: TextView

}
