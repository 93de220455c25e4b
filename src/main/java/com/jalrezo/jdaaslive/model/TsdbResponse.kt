/*
 * Gson-mapped reply holding a VideoWatchList list and a Contest list; unlike the other replies
 * here, it has no WebResponse field.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TsdbResponse {
    @SerializedName("VideoWatchList")
    var videoWatchList: ArrayList<VideoWatchList> = arrayListOf()
    @SerializedName("ContestList")
    var ContestList: ArrayList<Contest> = ArrayList()
}
