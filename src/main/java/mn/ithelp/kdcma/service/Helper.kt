/*
 * Collects one-call UI and platform shortcuts: text formatting, short messages, dialogs, share and
 * mail intents, geocoding and notifications. Most helpers take a Context or View and make one
 * platform call without keeping state. The only shared state is pictureClick. The two image popup
 * menus set it after launching a camera or gallery request, so it keeps the most recent choice
 * until another one replaces it.
 */
package mn.ithelp.kdcma.service

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.text.Html
import android.text.Spanned
import android.text.format.DateFormat
import android.util.Log
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import mn.ithelp.kdcma.MainActivity
import mn.ithelp.kdcma.R

object Helper {

    /**
     * Starts empty and holds "cameraClicked" or "galleryClicked" after a popup menu choice;
     * nothing here resets it.
     */
    var pictureClick = ""

    fun fromHtml(source: String): Spanned {
        // The flag-taking Html.fromHtml exists only from API 24 (N); older devices use the
        // single-argument form, which matches FROM_HTML_MODE_LEGACY.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(source)
        }
    }

    fun snackbar(view: View, source: String){
        val snackbar = Snackbar
            .make(view, source, Snackbar.LENGTH_LONG)
        // Finds the text view inside the snackbar layout by its id and forces its text to white,
        // whatever the theme.
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()
    }


    fun toast(context: Context, source: String){
        Toast.makeText(context, source, Toast.LENGTH_LONG).show()
    }

    fun log(tag: String, source: String){
        // Writes at error level with a prefixed tag, e.g. tag "Upload" becomes "Jason - Upload".
        Log.e("Jason - $tag", source)
    }

    /**
     * Trims the text, turns newlines into spaces and replaces each of . # $ [ ] / with a dash,
     * e.g. " a.b/c#1\n" trims to "a.b/c#1" and becomes "a-b-c-1". Different inputs can give the
     * same key: "a.b" and "a/b" both become "a-b".
     */
    fun encodeKeyForFB(data: String): String {
        return data.trim()
            .replace("\n", " ")
            .replace(".", "-")
            .replace("#", "-")
            .replace("$", "-")
            .replace("[", "-")
            .replace("]", "-")
            .replace("/", "-")
    }

    fun dialog(context: Context, title: String, message: String){
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ -> }
            .create()
            .show()
    }

    fun date(timestamp: Long): String {
        // kk is the 1–24 hour field, so 00:15 prints as 24:15; the timestamp is in epoch
        // milliseconds.
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", timestamp).toString()
    }

    @SuppressLint("RestrictedApi")
    @Suppress("DEPRECATION")
    fun popupImageMenu(context: Context, view: View){

        // Builds the menu model directly and shows it through the restricted MenuPopupHelper so
        // that icons can be forced visible, which is why the lint warnings are suppressed.
        val menuBuilder = MenuBuilder(context)

        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.picture, menuBuilder)

        val optionsMenu = MenuPopupHelper(context, menuBuilder, view)
        optionsMenu.setForceShowIcon(true)


        // Set Item Click Listener
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.picture_camera -> {
                        // The context is cast to Activity when the item is tapped, so a
                        // non-Activity context throws ClassCastException here. This overload
                        // starts the camera with request code 201.
                        IntentCamera.openIntentCamera(context as Activity)
                        pictureClick = "cameraClicked"
                        true
                    }
                    R.id.picture_gallery -> {
                        IntentImage.openIntentImage(context as Activity)
                        pictureClick = "galleryClicked"
                        true
                    }
                    else -> false
                }
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })

        optionsMenu.show()
    }

    /**
     * Shows the same menu as popupImageMenu but uses fixed request codes 203 for the camera and
     * 202 for the gallery, so camera results from this menu arrive with a different code from the
     * 201 used there.
     */
    @SuppressLint("RestrictedApi")
    @Suppress("DEPRECATION")
    fun popupImageMenuSecondRequest(context: Context, view: View){

        val menuBuilder = MenuBuilder(context)

        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.picture, menuBuilder)

        val optionsMenu = MenuPopupHelper(context, menuBuilder, view)
        optionsMenu.setForceShowIcon(true)


        // Set Item Click Listener
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.picture_camera -> {
                        IntentCamera.openIntentCamera(context as Activity, 203)
                        pictureClick = "cameraClicked"
                        true
                    }
                    R.id.picture_gallery -> {
                        IntentImage.openIntentImage(context as Activity, 202)
                        pictureClick = "galleryClicked"
                        true
                    }
                    else -> false
                }
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })

        optionsMenu.show()
    }


    /**
     * Wraps an ACTION_SEND text intent in a chooser, so the user picks the receiving app each
     * time.
     */
    fun shareIntent(context: Context, subject: String, emailContents: String){
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, emailContents)
        ContextCompat.startActivity(context, Intent.createChooser(intent, "Share using"), null)
    }

    fun mailToIntent(context: Context, receiver: String, subject: String, emailContents: String){
        val mailto = "mailto:$receiver"
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(mailto))

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // trimMargin removes leading whitespace up to a '|' on each line and drops a blank first
        // and last line, so bodies written with '|' margins arrive flush left.
        emailIntent.putExtra(Intent.EXTRA_TEXT, """$emailContents""".trimMargin())
        ContextCompat.startActivity(context, emailIntent, null)
    }


    fun shortenTitle(source: String): String {
        val content = source.trim().replace("\n", " ")
        // Newlines are flattened first. Text longer than 65 characters is cut to its first 64,
        // e.g. a 70-character title becomes 64 characters, while a title of exactly 65 is kept
        // whole.
        return if (content.length > 65){
            content.substring(0, 64)
        }else content
    }

    fun convertGEO(context:Context, address: String): ArrayList<String>{
        val latLngArrayList = ArrayList<String>()
        val geocoder = Geocoder(context)
        try {
            // Asks for at most one match. An empty result makes [0] throw, and the catch turns
            // that into an empty list, as it does for geocoder errors.
            val location = geocoder.getFromLocationName(address, 1)[0]
            latLngArrayList.add(location.latitude.toString())
            latLngArrayList.add(location.longitude.toString())
        }catch (e: Exception){
            e.printStackTrace()
        }
        // Callers get either two decimal strings, latitude at index 0 and longitude at index 1, or
        // an empty list.
        return latLngArrayList
    }


    fun showNotification(context: Context, requestCode: Int, title: String, message: String){
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets the pending intent fire only once. A distinct requestCode keeps each
        // notification's pending intent separate from the others.
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
            PendingIntent.FLAG_ONE_SHOT)

        val chanelID = "notify_002"
        val notificationBuilder = NotificationCompat.Builder(context, chanelID)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification chanel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id keeps the user's settings for it, so this
            // step can run on every call.
            val channel = NotificationChannel(chanelID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // requestCode doubles as the notification id
        notificationManager.notify(requestCode, notificationBuilder.build())
    }

}
