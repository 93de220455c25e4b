/*
 * Holds wallet data as Gson maps it from JSON, with balance figures as Doubles and fields such as
 * DRCR, TransactionType, Remarks and CreatedOn as strings. UserWalletResponse uses this type both
 * for its single wallet and for each item of its list.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class UserWallet {
    @SerializedName("Amount")
    var amount: Double = 0.0

    @SerializedName("DepositMoney")
    var depositMoney: Double = 0.0

    @SerializedName("PrizeMoney")
    var prizeMoney: Double = 0.0

    @SerializedName("ShareEarnMoney")
    var shareEarnMoney: Double = 0.0

    /**
     * Typed Long, as UserLoginID is in UserAuth.
     */
    @SerializedName("UserLoginID")
    var UserLoginID: Long = 0

    @SerializedName("WalletAmount")
    var walletAmount: Double = 0.0

    @SerializedName("WithdrawMoney")
    var withdrawMoney: Double = 0.0

    @SerializedName("WalletCode")
    var walletCode: String = ""

    @SerializedName("FirstName")
    var FirstName: String = ""

    @SerializedName("TransactionType")
    var transactionType: String = ""

    @SerializedName("DRCR")
    var DRCR: String = ""

    @SerializedName("PGURL")
    var pgurl: String = ""

    @SerializedName("Remarks")
    var remarks: String = ""

    /**
     * Kept as raw text, with no date parsing done here.
     */
    @SerializedName("CreatedOn")
    var createdOn: String = ""
}
