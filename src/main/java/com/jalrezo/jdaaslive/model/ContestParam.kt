/*
 * Gson-mapped pair of contest and user IDs held as strings; the user ID defaults to "0" and the
 * contest ID to an empty string.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class ContestParam {
    @SerializedName("ContestID")
    var ContestID: String = ""
    @SerializedName("UserLoginID")
    var UserLoginID: String = "0"
}
