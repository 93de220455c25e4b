/*
 * Gson-mapped reply with two Contest lists, read from ContestList and WinnerList, plus a
 * WebResponse.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ContestResponse {
    @SerializedName("ContestList")
    var contestList: ArrayList<Contest> = ArrayList()
    @SerializedName("WinnerList")
    var WinnerList: ArrayList<Contest> = ArrayList()
    @SerializedName("webResponse")
    var webResponse: WebResponse = WebResponse()
}
