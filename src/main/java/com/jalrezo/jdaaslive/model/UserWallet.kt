package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep their 0.0 or empty defaults, so a zero amount looks the same as
 * one the server left out. CreatedOn stays the raw string sent.
 */
class UserWallet {
    @SerializedName("Amount")
    var Amount: Double = 0.0

    @SerializedName("DepositMoney")
    var DepositMoney: Double = 0.0

    @SerializedName("PrizeMoney")
    var PrizeMoney: Double = 0.0

    @SerializedName("ShareEarnMoney")
    var ShareEarnMoney: Double = 0.0

    @SerializedName("UserLoginID")
    var UserLoginID: Long = 0

    @SerializedName("WalletAmount")
    var WalletAmount: Double = 0.0

    @SerializedName("WithdrawMoney")
    var WithdrawMoney: Double = 0.0

    @SerializedName("WalletCode")
    var WalletCode: String = ""

    @SerializedName("FirstName")
    var FirstName: String = ""

    @SerializedName("TransactionType")
    var TransactionType: String = ""

    @SerializedName("DRCR")
    var DRCR: String = ""

    @SerializedName("PGURL")
    var PGURL: String = ""

    @SerializedName("Remarks")
    var Remarks: String = ""

    @SerializedName("CreatedOn")
    var CreatedOn: String = ""
}
