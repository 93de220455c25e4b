/*
 * Wraps a wallet reply holding one UserWallet, a list of them and a WebResponse, each starting as
 * an empty instance when its key is absent.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class UserWalletResponse {
    @SerializedName("UserWallet")
    var userWallet: UserWallet = UserWallet()

    @SerializedName("UserWalletList")
    var userWalletList: ArrayList<UserWallet> = arrayListOf()

    @SerializedName("AlreadyExist")
    var AlreadyExist: String = ""

    @SerializedName("webResponse")
    var webResponse: WebResponse = WebResponse()

}
