/*
 * A bottom sheet collects a pastor's name, email and phone, and checks that each is filled in. It
 * then writes a PastorVO to the Firebase Realtime Database under kdcma_pastor_add, keyed by the
 * encoded name joined to a push-generated id. On success it shows a toast, closes the sheet and
 * opens a mail intent to the entered address with registration text in two languages. On failure
 * it toasts the error and closes.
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
import com.google.firebase.database.DatabaseReference

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper

class AddPastorDialog :
  BottomSheetDialogFragment() {

  /**
   * Taken once when the fragment is constructed; the write below is built from this reference.
   */
  private var rootRef: DatabaseReference = FirebaseHelper.getRootDatabaseRef()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflated with a null parent, so no layout params from the container are applied.
    return layoutInflater.inflate(R.layout.dialog_directory_add, null)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    // The cancel and back icons both only dismiss the sheet; nothing is written.
    getView()!!.findViewById<ImageView>(R.id.ivCancelDirectoryAdd).setOnClickListener(object : View.OnClickListener {
        override fun onClick(
          view: View
        ) {
          dismiss()
        }
      })
    getView()!!.findViewById<ImageView>(R.id.ivBackDirectoryAdd).setOnClickListener(object : View.OnClickListener {
      override fun onClick(
        view: View
      ) {
        dismiss()
      }
    })
    getView()!!.findViewById<ImageView>(R.id.ivAddDirectoryAdd).setOnClickListener(object : View.OnClickListener {
      override fun onClick(
        view: View
      ) {
        // Fields are checked in the order name, email, phone. The first empty one gets the error
        // and the click returns, so at most one error is shown per tap. Only zero length fails, so
        // a field holding just spaces passes.
        if (getView()!!.findViewById<TextInputEditText>(R.id.etPastorKrDirectoryAdd).getText().length == 0) {
          getView()!!.findViewById<TextInputEditText>(R.id.etPastorKrDirectoryAdd).setError("Required!!")
          return
        }
        if (getView()!!.findViewById<TextInputEditText>(R.id.etEmailDirectoryAdd).getText().length == 0) {
          getView()!!.findViewById<TextInputEditText>(R.id.etEmailDirectoryAdd).setError("Required!!")
          return
        }
        if (getView()!!.findViewById<TextInputEditText>(R.id.etPhoneDirectoryAdd).getText().length == 0) {
          getView()!!.findViewById<TextInputEditText>(R.id.etPhoneDirectoryAdd).setError("Required!!")
          return
        }

        // create keyname
        var keyname =
          Helper.encodeKeyForFB(getView()!!.findViewById<TextInputEditText>(R.id.etPastorKrDirectoryAdd).getText().toString())
        // An encoded name longer than 15 characters is cut to its first 14. For example, 20
        // characters become 14, while a name of exactly 15 is kept whole.
        if (keyname.length > 15) {
          keyname = keyname.substring(0, 14)
        }
        val refPastorAdd = rootRef.child("kdcma_pastor_add")
        // push() only generates a unique child key here and writes nothing at that node. The key
        // keeps two pastors with the same name from sharing a record.
        val ukey = refPastorAdd.push().key
        keyname = "$keyname-$ukey"
        // The combined key, the name, phone and email go in their positions; every other argument
        // is an empty string.
        val pastorVO = PastorVO(
          keyname, "",
          getView()!!.findViewById<TextInputEditText>(R.id.etPastorKrDirectoryAdd).getText().toString(),
          "",
          getView()!!.findViewById<TextInputEditText>(R.id.etPhoneDirectoryAdd).getText().toString(), getView()!!.findViewById<TextInputEditText>(R.id.etEmailDirectoryAdd).getText().toString(),
          "",
          "",
          "",
          "",
          "",
          ""
        )
        val addReference = rootRef.child("kdcma_pastor_add").child(keyname)
        // The write may finish after the sheet is closed, so its context and form are kept now.
        val ctx = context!!
        val form = getView()!!
        // setValue replaces whatever is at this path. Because the key carries a fresh push id,
        // each accepted tap creates a new record.
        val task = addReference.setValue(pastorVO)
        task.addOnSuccessListener(object : OnSuccessListener<Void?> {
            override fun onSuccess(
              aVoid: Void?
            ) {
              Helper.toast(ctx, "Success")
              // The sheet is dismissed before the body is built, which works because the form view
              // was captured above.
              dismiss()
              val strBody = ("\n" + form.findViewById<TextInputEditText>(R.id.etPastorKrDirectoryAdd).getText().toString() + " 님이 가입되셨습니다.\n"
          + form.findViewById<TextInputEditText>(R.id.etEmailDirectoryAdd).getText().toString()
          + "로 로고인 하신 후 자세한 정보를 입력 바랍니다.\n\n*로고인이 되지 않으시면, 총회 사무실에 요청 바랍니다.\ndistrict-office@mail.example\n\n--------\n\n") + "" + form.findViewById<TextInputEditText>(R.id.etPastorKrDirectoryAdd).getText().toString() + " is registered.\n" + "Please log in with " + form.findViewById<TextInputEditText>(R.id.etEmailDirectoryAdd).text + " and input more details.\n\n*If you can not log in, please ask the office of the Korean District.\ndistrict-office@mail.example\n\n"
              // The subject is fixed; the recipient is the entered email, which the body also
              // repeats along with the name.
              Helper.mailToIntent(ctx, form.findViewById<TextInputEditText>(R.id.etEmailDirectoryAdd).text.toString(), "C&MA 한인총회: 회원 가입 - Membership Registration", strBody)
            }
          })
          .addOnFailureListener(OnFailureListener { e ->
              Helper.toast(ctx, e.toString())
              // On failure only the error text is shown; no mail intent is opened.
              dismiss()
            })
      }
    })
  }

  override fun onStart() {
    super.onStart()
  }

  companion object {
    /**
     * Returns a fragment with an empty arguments bundle; no values are passed in.
     */
    fun newInstance(): AddPastorDialog {
      val args = Bundle()
      val fragment = AddPastorDialog()
      fragment.arguments = args
      return fragment
    }
  }
}
