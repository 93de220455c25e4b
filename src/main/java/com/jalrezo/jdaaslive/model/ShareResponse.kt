/*
 * Gson-mapped reply with one Share string, empty by default, plus a WebResponse.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class ShareResponse {
    @SerializedName("Share")
    var share: String = ""
    @SerializedName("webResponse")
    var webResponse: WebResponse = WebResponse()
}
