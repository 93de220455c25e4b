/*
 * Gson-mapped record for one contest, used by ContestResponse for both its contest and winner
 * lists and by TsdbResponse. It holds schedule, fee, prize, entry-limit and per-user result
 * fields. Dates and times stay as raw strings and are not parsed here.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class Contest {
    @SerializedName("AttemptCount")
    var attemptCount: Int = 0
    @SerializedName("AttendedCount")
    var attendedCount: Int = 0
    /**
     * Nullable, so it is null when the key is absent or null; callers must check before formatting
     * it.
     */
    @SerializedName("CloseDateTime")
    var closeDateTime: String? = null
    @SerializedName("ConstraintID")
    var constraintID: Int = 0
    @SerializedName("ContestID")
    var contestID: Long = 0
    @SerializedName("ContestStatusID")
    var contestStatusID: Int = 0
    @SerializedName("ContestSubscriptionID")
    var contestSubscriptionID: Long = 0
    @SerializedName("CorrectCount")
    var correctCount: Int = 0
    @SerializedName("Duration")
    var duration: Int = 0
    @SerializedName("JoiningFee")
    var joiningFee: Double = 0.0
    @SerializedName("MaxLimit")
    var maxLimit: Int = 0
    @SerializedName("MinLimit")
    var minLimit: Int = 0
    /**
     * Declared as Short, unlike the other status IDs, which are Int.
     */
    @SerializedName("OrderStatusID")
    var OrderStatusID: Short = 0
    @SerializedName("Position")
    var position: Int = 0
    @SerializedName("PrizeMoney")
    var prizeMoney: Double = 0.0
    /**
     * lateinit: reading it before Gson fills it, or when the JSON lacks this key, throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("PublishDate")
    lateinit var publishDate: String
    @SerializedName("QuestionCount")
    var questionCount: Int = 0
    /**
     * Same lateinit rule as publishDate: a missing key makes any read throw.
     */
    @SerializedName("QuizDate")
    lateinit var quizDate: String
    /**
     * Nullable like closeDateTime; null when the key is absent.
     */
    @SerializedName("StartDateTime")
    var startDateTime: String? = null
    @SerializedName("SubmitTime")
    var submitTime: Int = 0
    @SerializedName("SubscriptionTypeID")
    var subscriptionTypeID: Int = 0
    @SerializedName("TestScore")
    var testScore: Int = 0
    @SerializedName("UserLoginID")
    var userLoginID: Long = 0
    @SerializedName("AppVersion")
    var appVersion: String = ""
    @SerializedName("PGURL")
    var PGURL: String = ""
    @SerializedName("InstructionURL")
    var instructionURL: String = ""
    @SerializedName("ContestTitle")
    var contestTitle: String = ""
    @SerializedName("Instruction")
    var Instruction: String = ""
    @SerializedName("FirstName")
    var firstName: String = ""
    @SerializedName("EntryStatus")
    var entryStatus: String = ""
    @SerializedName("TestStatus")
    var testStatus: String = ""
}
