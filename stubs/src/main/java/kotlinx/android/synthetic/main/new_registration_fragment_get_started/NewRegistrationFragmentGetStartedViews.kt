// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout new_registration_fragment_get_started (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.new_registration_fragment_get_started

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ebay.app.R

val Fragment.registrationGetStartedTitleText: TextView get() = requireView().findViewById<TextView>(R.id.registrationGetStartedTitleText)!!
val Fragment.registrationGetStartedName: EditText get() = requireView().findViewById<EditText>(R.id.registrationGetStartedName)!!
val Fragment.registrationGetStartedEmailText: EditText get() = requireView().findViewById<EditText>(R.id.registrationGetStartedEmailText)!!
val Fragment.registrationGetStartedPasswdText: EditText get() = requireView().findViewById<EditText>(R.id.registrationGetStartedPasswdText)!!
val Fragment.registration_get_started_show_passwd: View get() = requireView().findViewById<View>(R.id.registration_get_started_show_passwd)!!
val Fragment.registrationGetStartedMarketingOptInCheckBox: CheckBox get() = requireView().findViewById<CheckBox>(R.id.registrationGetStartedMarketingOptInCheckBox)!!
val Fragment.registrationGetStartedNotificationOptInCheckBox: CheckBox get() = requireView().findViewById<CheckBox>(R.id.registrationGetStartedNotificationOptInCheckBox)!!
val Fragment.registrationGetStartedTermsAndPolicyText: TextView get() = requireView().findViewById<TextView>(R.id.registrationGetStartedTermsAndPolicyText)!!
val Fragment.registrationLegalSocialLoginText: TextView get() = requireView().findViewById<TextView>(R.id.registrationLegalSocialLoginText)!!
val Fragment.registrationGetStartedContinueButton: View get() = requireView().findViewById<View>(R.id.registrationGetStartedContinueButton)!!
val Fragment.or_separator: View get() = requireView().findViewById<View>(R.id.or_separator)!!
val Fragment.facebookLoginButton: Button get() = requireView().findViewById<Button>(R.id.facebookLoginButton)!!
val Fragment.googleLoginButton: Button get() = requireView().findViewById<Button>(R.id.googleLoginButton)!!
