/*
 * Gson-mapped reply that wraps the question list and a WebResponse; both start empty when their
 * keys are absent.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ContestQuestionResponse {
    @SerializedName("ContestQuestionList")
    var ContestQuestionList: ArrayList<ContestQuestion> = ArrayList()
    @SerializedName("webResponse")
    var webResponse: WebResponse = WebResponse()
}
