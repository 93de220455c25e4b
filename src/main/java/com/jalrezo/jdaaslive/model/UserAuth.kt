/*
 * Holds one user's account, bank, identity and referral details as a JSON object that Gson reads
 * and writes, with each field bound to the key named in its SerializedName annotation. Every field
 * starts at 0 or an empty string, so a key missing from the JSON leaves that default in place
 * rather than null.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class UserAuth {
    @SerializedName("BankAccountStatusID")
    var BankAccountStatusID: Int = 0

    /**
     * Typed Long, like UserLoginID below.
     */
    @SerializedName("RefUserLoginID")
    var RefUserLoginID: Long = 0

    @SerializedName("UserLoginID")
    var UserLoginID: Long = 0

    @SerializedName("OTP")
    var OTP: String = ""

    @SerializedName("MobileNo")
    var MobileNo: String = ""

    @SerializedName("FirstName")
    var FirstName: String = ""

    @SerializedName("PANNo")
    var PANNo: String = ""

    @SerializedName("UIDAI")
    var UIDAI: String = ""

    @SerializedName("AccountNo")
    var AccountNo: String = ""

    @SerializedName("IFSCCode")
    var IFSCCode: String = ""

    @SerializedName("BankName")
    var BankName: String = ""

    @SerializedName("Email")
    var Email: String = ""

    @SerializedName("LoginID")
    var LoginID: String = ""

    @SerializedName("ReferrerCode")
    var ReferrerCode: String = ""

    @SerializedName("ReferralCode")
    var ReferralCode: String = ""

    @SerializedName("AppRegID")
    var AppRegID: String = ""
}
