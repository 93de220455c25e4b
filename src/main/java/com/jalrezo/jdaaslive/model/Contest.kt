package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class Contest {
    @SerializedName("AttemptCount")
    var AttemptCount: Int = 0
    @SerializedName("AttendedCount")
    var AttendedCount: Int = 0
    /**
     * Nullable, unlike most strings here, so callers must handle a missing close time.
     */
    @SerializedName("CloseDateTime")
    var CloseDateTime: String? = null
    /**
     * The Short ID fields only hold values up to 32767.
     */
    @SerializedName("ConstraintID")
    var ConstraintID: Short = 0
    @SerializedName("ContestID")
    var ContestID: Long = 0
    @SerializedName("ContestStatusID")
    var ContestStatusID: Short = 0
    @SerializedName("ContestSubscriptionID")
    var ContestSubscriptionID: Long = 0
    @SerializedName("CorrectCount")
    var CorrectCount: Int = 0
    @SerializedName("Duration")
    var Duration: Int = 0
    /**
     * Money amounts are Double, so sums can pick up binary rounding.
     */
    @SerializedName("JoiningFee")
    var JoiningFee: Double = 0.0
    @SerializedName("MaxLimit")
    var MaxLimit: Int = 0
    @SerializedName("MinLimit")
    var MinLimit: Int = 0
    @SerializedName("OrderStatusID")
    var OrderStatusID: Short = 0
    @SerializedName("Position")
    var Position: Int = 0
    @SerializedName("PrizeMoney")
    var PrizeMoney: Double = 0.0
    @SerializedName("PublishDate")
    lateinit var PublishDate: String
    @SerializedName("QuestionCount")
    var QuestionCount: Int = 0
    @SerializedName("QuizDate")
    lateinit var QuizDate: String
    @SerializedName("StartDateTime")
    var StartDateTime: String? = null
    @SerializedName("SubmitTime")
    var SubmitTime: Int = 0
    @SerializedName("SubscriptionTypeID")
    var SubscriptionTypeID: Short = 0
    @SerializedName("TestScore")
    var TestScore: Int = 0
    @SerializedName("UserLoginID")
    var UserLoginID: Long = 0
    @SerializedName("AppVersion")
    var AppVersion: String = ""
    @SerializedName("PGURL")
    var PGURL: String = ""
    @SerializedName("InstructionURL")
    var InstructionURL: String = ""
    @SerializedName("ContestTitle")
    var ContestTitle: String = ""
    @SerializedName("Instruction")
    var Instruction: String = ""
    @SerializedName("FirstName")
    var FirstName: String = ""
    @SerializedName("EntryStatus")
    var EntryStatus: String = ""
    @SerializedName("TestStatus")
    var TestStatus: String = ""
}
