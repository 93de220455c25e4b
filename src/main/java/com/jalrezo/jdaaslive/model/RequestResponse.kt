/*
 * Gson-mapped reply whose only field is a WebResponse.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class RequestResponse {
    @SerializedName("webResponse")
    var webResponse: WebResponse = WebResponse()
}
