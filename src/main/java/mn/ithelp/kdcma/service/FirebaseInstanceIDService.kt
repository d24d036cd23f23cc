/*
 * Stores a refreshed Firebase instance-ID token in the kdcma_device_token node. onTokenRefresh
 * skips a null token and passes a present one to sendRegistrationToServer. Any exception it throws
 * is printed, not rethrown.
 */
package mn.ithelp.kdcma.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import mn.ithelp.kdcma.model.TokenVO

class FirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        try {
            FirebaseInstanceId.getInstance().token?.let {
                sendRegistrationToServer(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendRegistrationToServer(token: String) {
        val databaseReference = FirebaseHelper.getRootDatabaseRef()
        // push() makes a fresh key on every refresh, so each token is added as a new child and
        // older ones are never replaced.
        val key = databaseReference.child("kdcma_device_token").push().key
        // The token string goes into TokenVO's uid field.
        val tokenVO = TokenVO(token)
        databaseReference.child("kdcma_device_token").child(key.toString()).setValue(tokenVO)
                .addOnSuccessListener {
                }.addOnFailureListener {
                }
    }
}
