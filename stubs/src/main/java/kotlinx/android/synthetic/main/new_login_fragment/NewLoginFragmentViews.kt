// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout new_login_fragment (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.new_login_fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ebay.app.R

val Fragment.new_login_fragment_email: EditText get() = requireView().findViewById<EditText>(R.id.new_login_fragment_email)!!
val Fragment.new_login_fragment_password: EditText get() = requireView().findViewById<EditText>(R.id.new_login_fragment_password)!!
val Fragment.new_login_fragment_show_passwd: View get() = requireView().findViewById<View>(R.id.new_login_fragment_show_passwd)!!
val Fragment.new_login_fragment_forgot_password: View get() = requireView().findViewById<View>(R.id.new_login_fragment_forgot_password)!!
val Fragment.new_login_fragment_continue: View get() = requireView().findViewById<View>(R.id.new_login_fragment_continue)!!
val Fragment.new_login_fragment_or_separator: View get() = requireView().findViewById<View>(R.id.new_login_fragment_or_separator)!!
val Fragment.new_login_fragment_bottom_legal_copy: TextView get() = requireView().findViewById<TextView>(R.id.new_login_fragment_bottom_legal_copy)!!
val Fragment.facebookLoginButton: Button get() = requireView().findViewById<Button>(R.id.facebookLoginButton)!!
val Fragment.googleLoginButton: Button get() = requireView().findViewById<Button>(R.id.googleLoginButton)!!
