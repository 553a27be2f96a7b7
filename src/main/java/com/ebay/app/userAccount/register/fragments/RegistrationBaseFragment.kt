/*
 * Common base for the registration screens. It sets the top margin of each layout's
 * toolbarless_login_registration_base_layout to StatusBarHeightUtil's content top offset. Nothing
 * changes when drawerActivity is null or the view's layout params are not margin params. Each
 * subclass layout is expected to contain that view id.
 */
package com.ebay.app.userAccount.register.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.utils.StatusBarHeightUtil

abstract class RegistrationBaseFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.drawerActivity?.let { activity ->
            view.findViewById<View>(R.id.toolbarless_login_registration_base_layout).let { paddedLayout ->
                if (paddedLayout.layoutParams is ViewGroup.MarginLayoutParams) {
                    (paddedLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin = StatusBarHeightUtil.instance.getContentTopOffset(activity.resources)
                }
            }
        }
    }
}
