package mn.ithelp.kdcma.service

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector {

    // True when the system reports an active network that is connected.
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
