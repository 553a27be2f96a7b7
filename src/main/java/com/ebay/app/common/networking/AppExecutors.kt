package com.ebay.app.common.networking

import android.os.Handler
import android.os.Looper
import com.ebay.app.common.utils.AppSettingsManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutors{
    val backgroundCallBackExecutor: ExecutorService by lazy{
        Executors.newFixedThreadPool(4)
    }

    private val uiThreadHandler by lazy{
        Handler(Looper.getMainLooper())
    }
    /**
     * In debug mode the runnable runs at once when called on the main thread; otherwise it is posted to
     * the main thread.
     */
    fun runOnUiThread(runnable: Runnable){
        val endpointConfigurationManager = AppSettingsManager.getInstance()
        if(endpointConfigurationManager.isDebugEnabled() && Looper.myLooper() == Looper.getMainLooper()){
            runnable.run()
        }else{
            uiThreadHandler.post(runnable)
        }
    }
}
