/*
 * Holds a status flag with Type and Message text, where status stays false until the JSON sets it.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class WebResponse {
    @SerializedName("Status")
    var status: Boolean = false

    @SerializedName("Type")
    var Type: String = ""

    @SerializedName("Message")
    var message: String = ""
}
