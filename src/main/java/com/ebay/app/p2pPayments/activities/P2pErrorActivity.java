/*
 * Shows a payment failure with a primary message and an optional secondary message that can
 * contain one highlighted, tappable link. A P2pErrorPresenter, built in createPresenter() and
 * started at the end of onCreate, decides which messages to show and reacts to the close and OK
 * buttons. It calls back into the ErrorView methods implemented here. start() records the class
 * name of the activity that opened this screen. navigateToSource() uses that name to rebuild the
 * task when Up navigation has to recreate it. The link handler is created before the presenter
 * starts and is unbound in onDestroy.
 */
package com.ebay.app.p2pPayments.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.models.P2pError;
import com.ebay.app.p2pPayments.views.payment.P2pErrorPresenter;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

public class P2pErrorActivity extends BaseActivity implements P2pErrorPresenter.ErrorView{
    protected TextView primaryMessageView;
    protected TextView secondaryMessageView;

    private static final String TAG = Logger.tagFor(P2pErrorActivity.class);

    private P2pErrorPresenter presenter;
    private P2pError error;
    private String sourceActivityName;
    private View container;
    protected CustomTabClient linkHandler;


    /**
     * The source is stored as a class name, or an empty string when the context does not resolve
     * to an activity. resolveSourceClass turns that back into a class later.
     */
    public static void start(Context context, P2pError error){
        Intent intent = new Intent(context,P2pErrorActivity.class);
        Activity activity = MiscUtils.findActivity(context);
        intent.putExtra("P2pErrorActivity_P2pRequestError", error);
        intent.putExtra("P2pErrorActivity_SourceActivity", activity != null? activity.getClass().getName() : "");
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_error_activity);
        // This runs before any view is bound and sends an event only when the linking-error flag
        // is true in getArguments().
        trackLinkFailure();

        container = findViewById(R.id.p2p_error_container);

        error = (P2pError) getIntent().getParcelableExtra("P2pErrorActivity_P2pRequestError");
        sourceActivityName = getIntent().getStringExtra("P2pErrorActivity_SourceActivity");
        primaryMessageView = (TextView) container.findViewById(R.id.primaryFailureMessage);
        secondaryMessageView = (TextView)  container.findViewById(R.id.secondaryFailureMessage);

        ImageView closeButton = (ImageView) container.findViewById(R.id.close);
        // The listener reads the presenter field, which is assigned below. Taps can only arrive
        // after onCreate returns, and by then the field is set.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.handleCloseClick();
            }
        });

        View okButton = container.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.handleOkClick();
            }
        });

        // The client is created before presenter.start(), so a link opened during start finds it
        // ready. It is released in onDestroy.
        linkHandler = new CustomTabClient(this);
        presenter = createPresenter();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkHandler.unbind();
    }

    /**
     * This is protected so a subclass can supply a different presenter or its dependencies.
     */
    protected P2pErrorPresenter createPresenter(){
        return new P2pErrorPresenter(this, PayPalConfig.getInstance(), AppConfig.instanceOf().createP2pPaymentSender());
    }

    @Override
    public View getRootView() {
        return container;
    }

    @Override
    public boolean hasRequestTimedOut(){
        // The flag is read from getArguments(), not from the extras that start() writes, and
        // start() never puts this key.
        Bundle extras = getArguments();
        return extras != null && extras.getBoolean("P2pErrorActivity_RequestTimedOut", false);
    }

    @Override
    public void showDefaultFailure(){
        primaryMessageView.setText(R.string.P2pFailurePrimaryDefaultMessage);
    }

    @Override
    public void showTimeoutFailure(){
        primaryMessageView.setText(R.string.P2pFailurePrimaryTimeoutMessage);
    }

    @Override
    public void setPrimaryMessage(String message){
        primaryMessageView.setText(message);
    }

    @Override
    public void showPaypalFailure(String url) {
        showLinkedSecondaryMessage(getString(R.string.P2pFailureSecondaryPaypalMessage), url);
    }

    @Override
    public void setSecondaryMessage(String message, String link){
        // A blank message leaves whatever text the secondary view already shows.
        if(StringUtils.isBlank(message)) return;

        // The closing font tag marks a message that needs a highlighted link. Without it, the text
        // is shown literally.
        if(!message.contains("</font>")){
            secondaryMessageView.setText(message);
        }else{
            showLinkedSecondaryMessage(message, link);
        }
    }

    /**
     * Example: for "Visit <font color=#FFFFFF>our help page</font> now." the first part is "Visit
     * <font color=#FFFFFF>our help page" and the second is " now.". Stripping the tag gives "Visit
     * our help page", with spanStart 6 and spanEnd 19, so only "our help page" is colored and
     * linked. Any pieces after a second closing tag are dropped.
     */
    private void showLinkedSecondaryMessage(String message, String link){
        final String[] split = message.split("</font>");
        final String firstPart = split[0];
        final String secondPart = split.length > 1? split[1] : "";
        final String messagePartToHighlight = firstPart.replace("<font color=#FFFFFF>", "");
        final int spanStart = firstPart.indexOf("<font color=#FFFFFF>");
        final int spanEnd = messagePartToHighlight.length();
        // If there is no opening tag, the two parts are joined with no span. The closing tag is
        // already removed by the split.
        if(spanStart < 0){
            secondaryMessageView.setText(TextUtils.concat(messagePartToHighlight, secondPart));
            return;
        }

        int color = ContextCompat.getColor(this, R.color.accentPrimary);

        SpannableString ss = new SpannableString(messagePartToHighlight);
        ss.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd, 0);

        addLinkSpan(spanStart, spanEnd, ss,link);
        secondaryMessageView.setText(TextUtils.concat(ss, secondPart));
        // The ClickableSpan only receives taps once the view has a LinkMovementMethod.
        secondaryMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addLinkSpan(final int start, final int end, SpannableString ss, final String url){
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL opens through the custom tab client, and the error screen finishes right
                // away.
                linkHandler.open(url);
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // remove underline from links
            }
        }, start, end, 0);
    }

    @Override
    public String getErrorMessage(){
        // This returns the error's code, or null when no error extra was passed.
        return error != null? error.getErrorCode() : null;
    }

    @Override
    public boolean isRetryable(){
        // The error is retryable only when it exists and reports isNotPaypal().
        return error != null && error.isNotPaypal();
    }

    @Override
    public void onCloseClicked(){
        navigateToSource();
    }

    @Override
    public void onLinkClicked(String link) {
        navigateToSource();
    }

    /**
     * The task is rebuilt only when a parent activity is declared and Up would recreate the task.
     * In that case the recorded source class is used instead of the declared parent if it loads.
     * In every case this screen finishes afterwards.
     */
    private void navigateToSource() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if(upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
            final Class sourceClass = resolveSourceClass();
            if(sourceClass != null){
                upIntent = new Intent(this, sourceClass);
            }

            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(upIntent);
        }
        finish();
    }

    /**
     * A blank name, or one that no longer loads, gives null. The failure is only logged at debug
     * level.
     */
    private Class resolveSourceClass(){
        if(!StringUtils.isBlank(sourceActivityName)) {
            try {
                return Class.forName(sourceActivityName);
            } catch (ClassNotFoundException e) {
                Logger.logDebug(TAG, "Error navigating to source Activity: " + sourceActivityName);
            }
        }
        return null;
    }

    private boolean hasLinkingError() {
        Bundle extras = getArguments();
        return extras != null && extras.getBoolean("P2pErrorActivity_LinkingError", false);
    }

    private void trackLinkFailure(){
        if(hasLinkingError()) {
            new AnalyticsBuilder()
                    .track("P2PPaymentLinkFail");
        }
    }
}
