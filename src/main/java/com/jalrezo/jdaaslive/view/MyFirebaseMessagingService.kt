/*
 * Handles Firebase Cloud Messaging events. A message with a data payload becomes a local
 * notification whose tap opens MainActivity, while a notification payload is only logged. A new
 * registration token is saved in shared preferences and posted as JSON, together with the stored
 * referrer code and login ID, to the app server on an IO coroutine. The notification uses one
 * channel ID and one notification ID, so each new message replaces the one shown before.
 */
package com.jalrezo.jdaaslive.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.network.TsdbApi
import com.jalrezo.jdaaslive.utilities.Constants
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The title and text come from the "body" and "title" data keys. A missing key becomes the
        // string "null" through toString.
        if (remoteMessage.data.isNotEmpty()) {
            sendNotification(
                remoteMessage.data["body"].toString(), remoteMessage.data["title"].toString()
            )
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)


    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Sends the FCM registration token to the app server.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {
        if (token != null) {
            GetPostFcmToken(token)
        }
    }

    /**
     * The token is written with commit, which is synchronous, before the request is built, so it
     * is stored even if the upload fails. The referrer code and login ID fall back to "0".
     */
    fun GetPostFcmToken(fcmToken: String) {
        val prefs = getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        val referrerCode = prefs.getString(Constants.referrerID, "0")
        val UserLoginID = prefs.getString(Constants.userLoginID, "0")
        var editor = prefs.edit()
        editor.putString(Constants.fcmToken, fcmToken)
        editor.commit()

        // No converter factory is added, so the request body is built by hand below and the
        // response body is read as a raw string.
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .build()
        val api = retrofit.create(TsdbApi::class.java)

        val mediaType = "application/json".toMediaTypeOrNull()
        val json = JSONObject()
        // Before any login, the payload is
        // {"AppRegID":token,"ReferrerCode":"0","UserLoginID":"0"}.
        json.put("AppRegID", fcmToken)
        json.put("ReferrerCode", referrerCode.toString())
        json.put("UserLoginID", UserLoginID.toString())
        val jsonString = json.toString()
        val body: RequestBody = jsonString.toRequestBody(mediaType)
        // The new scope is not tied to the service. The request can outlive onNewToken and is
        // never cancelled; a network failure is only logged.
        CoroutineScope(Dispatchers.IO).launch{
            // An IOException from the call is logged and ends the coroutine, so nothing is
            // retried.
            val loginResponse = try { api.saveAppReg(body) } catch (e: IOException) { Log.d("Game Error", e.toString()); return@launch }
            withContext(Dispatchers.Default) {
                // Only a successful response body is parsed and pretty-printed. A non-success
                // status is not acted on.
                if (loginResponse.isSuccessful) {
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val prettyJson =
                        gson.toJson(JsonParser.parseString(loginResponse.body()?.string()))
                }

            }
        }

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: String, title: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable once. CLEAR_TOP brings
        // an existing MainActivity forward and closes the activities above it.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_action_name)
                .setContentTitle(title).setContentText(messageBody).setAutoCancel(true)
                .setSound(defaultSoundUri).setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel. Creating a channel whose ID
            // already exists does not add a second one, and the message title becomes the
            // channel's name.
            val channel = NotificationChannel(
                channelId, title, NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }


}
