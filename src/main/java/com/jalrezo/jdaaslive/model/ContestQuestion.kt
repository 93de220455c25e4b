/*
 * Gson-mapped record for one contest question. It carries its IDs, duration, value, question text,
 * four option strings OP1–OP4 and four boolean flags ROP1–ROP4. ContestQuestionResponse holds a
 * list of these.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class ContestQuestion {
    @SerializedName("ContestID")
    var ContestID: Long = 0
    @SerializedName("ContestQuestionID")
    var ContestQuestionID: Long = 0
    @SerializedName("ContestTestID")
    var ContestTestID: Long = 0
    @SerializedName("ContestTestQuestionID")
    var ContestTestQuestionID: Long = 0
    @SerializedName("Duration")
    var Duration: Int = 0
    @SerializedName("Options")
    var Options: Int = 0
    @SerializedName("QValue")
    var QValue: Int = 0
    @SerializedName("QuestionID")
    var QuestionID: Long = 0
    @SerializedName("ROP1")
    var ROP1: Boolean = false
    @SerializedName("ROP2")
    var ROP2: Boolean = false
    @SerializedName("ROP3")
    var ROP3: Boolean = false
    @SerializedName("ROP4")
    var ROP4: Boolean = false
    /**
     * Nullable and unparsed; null when the key is absent.
     */
    @SerializedName("TestDateTime")
    var TestDateTime: String? = null
    @SerializedName("UserLoginID")
    var UserLoginID: Long = 0
    @SerializedName("ContestTitle")
    var ContestTitle: String = ""
    /**
     * Held as a string, so a plain string sort puts "10" before "2".
     */
    @SerializedName("DisplayOrder")
    var DisplayOrder: String = ""
    @SerializedName("Question")
    var Question: String = ""
    @SerializedName("OP1")
    var OP1: String = ""
    @SerializedName("OP2")
    var OP2: String = ""
    @SerializedName("OP3")
    var OP3: String = ""
    @SerializedName("OP4")
    var OP4: String = ""

}
