/*
 * A singleton of app-wide preference keys, result codes and settings. The const values are fixed
 * at compile time, while the plain vars can be reassigned by any code at run time. Because
 * BASE_URL has a getter, it is evaluated on every access rather than once.
 */
package com.jalrezo.jdaaslive.utilities

object Constants {
    // The system property jdaaslive.baseUrl points the app at another server, such as the stand-in.
    val BASE_URL: String get() = System.getProperty("jdaaslive.baseUrl", "https://api.app.example/")
    val REQUEST_CODE : Int = 1
    val RESULT_CODE  : Int = 2
    /**
     * These shared vars live only in memory and return to their initial values when the process
     * restarts.
     */
    var VideoID_details = ""
    var video_file = ""
    const val fcmToken = "FCNTOCKEN"
    const val REGISTERED = "REGISTERED"

    //Web Service
    const val success = "success"

    //Preferences
    var appVersion : String? = null
    /**
     * Unlike the neighbouring const keys, this key name is a var and can be reassigned.
     */
    var userLoginID: String = "USERLOGINID"
    const val PORTALID = "PORTALID"
    const val contestID = "CONTESTID"
    const val AttemptedCount = "AttemptedCount"
    const val CorrectCount = "CorrectCount"
    const val WrongCount = "WrongCount"
    const val AnswerTime = "AnswerTime"
    const val TestScore = "TestScore"
    const val TotalQuestion = "TotalQuestion"
    const val webURL : String = "WEBURL"
    const val ScoreRank : String = "ScoreRank"

    //Settings
    var settingsTAG: String = "JALREZOLiveSettings"
    var packageName: String = "com.jalrezo.jdaaslive"
    const val joiningFee = "joiningFee"
    const val referrerID : String = "REFERRERID"
    var referrerURL : String = "REFERRERURL"
    const val defaultReferrerID : String = "GOOGLE"
    var defaultReferrerURL : String = "https://www.app.example/referrer"
    const val referenceNo : String = "referenceNo"
    var version: String = ""
    var isAdsView : Boolean = false
    var adMobUnitID : String = "ca-app-pub-0000000000000000/0000000000"



}
