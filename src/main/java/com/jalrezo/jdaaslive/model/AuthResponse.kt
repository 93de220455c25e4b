/*
 * Gson-mapped authentication reply. Each field starts as an empty string or a new object, so a key
 * absent from the JSON leaves a non-null default.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class AuthResponse {
    @SerializedName("OTP")
    var OTP: String = ""
    @SerializedName("UserLoginID")
    var UserLoginID: String = ""
    @SerializedName("ReferralURL")
    var ReferralURL: String = ""
    @SerializedName("AlreadyExist")
    var AlreadyExist : String = ""
    @SerializedName("Profile")
    var Profile: UserAuth = UserAuth()
    @SerializedName("webResponse")
    var webResponse: WebResponse = WebResponse()
    @SerializedName("Terms")
    var Terms: String = ""
}
