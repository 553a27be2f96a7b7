/*
 * Formats today's date in the device's long date style, using the given AppInstance as the Android
 * context; java.sql.Date is a java.util.Date, so DateFormat accepts it.
 */
package com.ebay.app.postAd.utils;

import android.text.format.DateFormat;

import com.ebay.app.common.utils.AppInstance;

import java.sql.Date;

public class CurrentDateFormatter
{
    private AppInstance context;

    public CurrentDateFormatter(AppInstance context)
    {
        this.context = context;
    }


    public String formatCurrentDate()
    {
        return DateFormat.getLongDateFormat(context).format(new Date(System.currentTimeMillis()));
    }
}
