/*
 * Declares the Retrofit HTTP endpoints the app calls for login and OTP, profile, videos, contests,
 * wallet, terms and sharing, with results parsed into the model response types. Nearly every
 * method is a GET that takes a single string query value and returns a Call, which the caller must
 * execute or enqueue itself. The one exception, saveAppReg, is a suspend POST that carries a
 * request body and returns the raw HTTP response. The interface keeps no state, so each endpoint
 * can be used on its own in any order.
 */
package com.jalrezo.jdaaslive.network

import com.jalrezo.jdaaslive.model.AuthResponse
import com.jalrezo.jdaaslive.model.ContestQuestionResponse
import com.jalrezo.jdaaslive.model.ContestResponse
import com.jalrezo.jdaaslive.model.RequestResponse
import com.jalrezo.jdaaslive.model.ShareResponse
import com.jalrezo.jdaaslive.model.TsdbResponse
import com.jalrezo.jdaaslive.model.UserWalletResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface  TsdbApi {

    /**
     * The whole login payload travels as the single strAuth query value, and the reply arrives as
     * an AuthResponse.
     */
    @GET("mAuth/GetOTP/{prm}")
    fun getOTP(@Query("strAuth") strAuth: String): Call<AuthResponse>


    /**
     * Sends the version string as the AppVersion query and gets back a RequestResponse for the
     * caller to inspect.
     */
    @GET("mAuth/GetAppVersion")
    fun getAppversion(@Query("AppVersion") appversion: String): Call<RequestResponse>

    @GET("mAuth/VerifyOTP/{prm}")
    fun verifyOTP(@Query("strAuth") strAuth: String): Call<AuthResponse>

    @GET("mAuth/SaveRegister/{prm}")
    fun saveRegister(@Query("strAuth") strAuth: String):Call<AuthResponse>

    @GET("mAuth/GetProfile/{prm}")
    fun getProfile(@Query("strAuth") strAuth:String):Call<AuthResponse>

    @GET("mAuth/UpdateProfile/{prm}")
    fun updateProfile(@Query("strAuth") strAuth:String):Call<AuthResponse>

    @GET("mStudio/GetVideoList/{prm}")
    fun getVideoList(@Query("strVideoWatch") strVideoWatch:String):Call<TsdbResponse>

    /**
     * This is the only POST and the only suspend method, so it must run inside a coroutine. It
     * returns Response<ResponseBody>, which leaves the caller to check the status and read the raw
     * body.
     */
    @POST("mAuth/SaveAppReg")
    suspend fun saveAppReg(@Body requestBody: RequestBody):Response<ResponseBody>

    /**
     * The user id goes out unchanged as the UserLoginID query value.
     */
    @GET("mContest/GetAllGameContest/{prm}")
    fun getAllGameContest(@Query("UserLoginID") UserLoginID: String):Call<ContestResponse>

    @GET("mContest/GetContestQuestion/{prm}")
    fun getContestQuestion(@Query("strContest") strContest:String):Call<ContestQuestionResponse>

    @GET("mContest/SaveContest/{prm}")
    fun saveContest(@Query("strContest") strContest: String):Call<RequestResponse>

    /**
     * Winners come back in the same ContestResponse type that the contest list uses.
     */
    @GET("mContest/GetContestWinner/{prm}")
    fun getContestWinner(@Query("ContestID") ContestID: String):Call<ContestResponse>

    @GET("mContest/SubscribeContest/{prm}")
    fun subscribeContest(@Query("strContest") strContest:String):Call<ContestResponse>

    @GET("mWallet/GetWallet/{prm}")
    fun getWallet(@Query("UserLoginID") UserLoginID: String):Call<UserWalletResponse>

    @GET("mWallet/GetWalletTrans/{prm}")
    fun getWalletTrans(@Query("UserLoginID") UserLoginID: String):Call<UserWalletResponse>

    /**
     * The Kotlin parameter is named prm, but it is sent under the query key strWallet.
     */
    @GET("mWallet/WalletWithdrawRequest/{prm}")
    fun walletWithdrawRequest(@Query("strWallet") prm: String):Call<UserWalletResponse>

    @GET("mAuth/GetTerms/{prm}")
    fun getTerms(@Query("TermsTypeID") TermsTypeID: String):Call<AuthResponse>

    @GET("mAuth/GetShare/{prm}")
    fun getShare(@Query("OfferID") OfferID: String):Call<ShareResponse>

}
