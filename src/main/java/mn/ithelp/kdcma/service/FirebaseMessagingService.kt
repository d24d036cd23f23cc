/*
 * Turns an incoming FCM message that carries a notification body into a local notification that
 * opens MainActivity. onMessageReceived drops messages with no notification or no body.
 * sendNotification builds the notification on channel notify_002 and creates that channel on
 * Android O and later. It then posts the notification.
 */
package mn.ithelp.kdcma.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent

import com.google.firebase.messaging.RemoteMessage

import mn.ithelp.kdcma.MainActivity
import mn.ithelp.kdcma.R

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        remoteMessage?.notification?.body?.let { sendNotification(it) }
    }

    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity already exists in the task, it is brought to the front and the
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_ONE_SHOT, this pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val notificationBuilder = android.support.v4.app.NotificationCompat.Builder(this, "notify_002")
                .setSmallIcon(R.drawable.ic_games_white_24dp)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Android O and later drop a notification whose channel does not exist; as in
        // Helper.showNotification, creating it again changes nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("notify_002", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The fixed id 0 makes each new message replace the previous notification if it is still
        // shown.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
