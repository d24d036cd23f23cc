/*
 * Bottom-sheet form that registers a new church. Tapping add checks that the church, pastor, email
 * and phone fields are filled, in that order. It then checks the email with
 * FirebaseHelper.checkChurchEmail. Next it builds a key from the encoded church name plus a
 * Firebase push key and writes a ChurchVO under "kdcma_church_add". On success it dismisses and
 * opens a bilingual registration mail to the entered email. On failure it shows the error and
 * dismisses.
 */
package mn.ithelp.kdcma.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.TextInputEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper

// This is for the directory church page

class AddChurchDialog : BottomSheetDialogFragment() {
    /**
     * Taken once when the fragment is created. If it is null, every safe call in the add handler
     * yields null, nothing is written, and the dialog stays open with no message.
     */
    private var rootRef = FirebaseHelper.getRootDatabaseRef()

    companion object {
        // The Bundle is empty and no arguments are read back.
        fun newInstance(): AddChurchDialog {
            val fragment = AddChurchDialog()
            val bundle = Bundle()
           fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and a null parent; the passed inflater
        // and container are not used.
        return layoutInflater.inflate(R.layout.dialog_directory_add_church, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.ivCancelChurchAdd).setOnClickListener( {
            dismiss()
        })

        view.findViewById<ImageView>(R.id.ivBackChurchAdd).setOnClickListener( {
            dismiss()
        })

        // save the church to the db - also sending an email
        view.findViewById<ImageView>(R.id.ivAddChurchAdd).setOnClickListener({

            // Only the first empty field in the order church, pastor, email, phone gets the error.
            // A null text makes the comparison false, so that field passes.
            if (view.findViewById<TextInputEditText>(R.id.etChurchChurchAdd).text?.length == 0) {
                view.findViewById<TextInputEditText>(R.id.etChurchChurchAdd).error = "Required!!"
                return@setOnClickListener
            }
            else if (view.findViewById<TextInputEditText>(R.id.etPastorChurchAdd).text?.length == 0) {
                view.findViewById<TextInputEditText>(R.id.etPastorChurchAdd).error = "Required!!"
                return@setOnClickListener
            }
            else if (view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).text?.length == 0) {
                view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).error = "Required!!"
                return@setOnClickListener
            }
            else if (view.findViewById<TextInputEditText>(R.id.etPhoneChurchAdd).text?.length == 0) {
                view.findViewById<TextInputEditText>(R.id.etPhoneChurchAdd).error = "Required!!"
                return@setOnClickListener
            }
            else if (!FirebaseHelper.checkChurchEmail(requireContext(), view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).text.toString())) {
                view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).error = "회원 계정에서 선택해야 합니다."
                return@setOnClickListener
            }

            // generate uid of "Church_Cleaned-audf32jdcve0"
            val churchName = view.findViewById<TextInputEditText>(R.id.etChurchChurchAdd).text.toString()
            // The limit keeps 14 characters. For example, a 20-character encoded name becomes 14
            // characters, while a 15-character name is left whole at 15.
            var churchNameWithout: String = Helper.encodeKeyForFB(churchName)
            if (churchNameWithout.length > 15) {
                churchNameWithout = churchNameWithout.substring(0, 14)
            }
            val idRef = rootRef?.child("kdcma_church_add")
            // push() only generates a unique key on the client and writes nothing. If rootRef is
            // null the key is null and the uid ends in "-null".
            val fbPush = idRef?.push()?.key
            val uid = "${churchNameWithout}-${fbPush}"

            // The constructor is positional. Only the uid, church name, phone, pastor and email
            // are filled, and every other field is an empty string.
            val userChurchDetail =
                ChurchVO(
                    uid,
                    "",
                    view.findViewById<TextInputEditText>(R.id.etChurchChurchAdd).text.toString(),
                    "",
                    "",
                    view.findViewById<TextInputEditText>(R.id.etPhoneChurchAdd).text.toString(),
                    "",
                    view.findViewById<TextInputEditText>(R.id.etPastorChurchAdd).text.toString(),
                    view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).text.toString(),
                    "", "", "", "", "", "", "")

            // -------------------- upload here
            val ref = rootRef?.child("kdcma_church_add")
            // setValue replaces whatever is stored at this uid.
            ref?.child(uid)?.setValue(userChurchDetail)?.addOnSuccessListener(OnSuccessListener {
                Helper.toast(requireContext(), "Success")
                // The dialog is dismissed before the mail is built. The message still reads the
                // field texts through the captured view.
                dismiss()

                // --------------------- send an email
                val message = "\n${view.findViewById<TextInputEditText>(R.id.etChurchChurchAdd).text.toString()} 교회가 가입되셨습니다.\n" +
                        "${view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).text.toString()}로 로고인 하신 후 자세한 정보를 입력 바랍니다.\n" +
                        "\n*로고인이 되지 않으시면, 총회 사무실에 요청 바랍니다.\n" +
                        "districtoffice@mail.example\n" +
                        "\n--------\n\n" +
                        "${view.findViewById<TextInputEditText>(R.id.etChurchChurchAdd).text.toString()} church is registered.\n" +
                        "Please log in with ${view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).text} and input more details.\n" +
                        "\n*If you can not log in, please ask the office of the Korean District.\n" +
                        "districtoffice@mail.example\n\n"
                // Hands the entered email, a fixed subject and the message to Helper.mailToIntent.
                Helper.mailToIntent(requireContext(), view.findViewById<TextInputEditText>(R.id.etEmailChurchAdd).text.toString(), "C&MA 한인총회: 교회 가입 - Church Registration", message
                )
            })?.addOnFailureListener(OnFailureListener {
                // Shows the exception's toString and closes the dialog, so the typed input is
                // lost.
                Helper.toast(requireContext(), it.toString())
                dismiss()
            })

        })

    }

    override fun onStart() {
        super.onStart()
    }
}
