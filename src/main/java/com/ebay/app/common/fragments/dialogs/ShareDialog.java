/*
 * Lists the activities that can handle a share intent and launches the one the user picks,
 * tailoring the content to that target. newInstance stores the intent and title as arguments and
 * copies the HTML, short text, full text and ad link extras into static fields, so every instance
 * shares the values from the most recent call. On a pick, buildShareIntent swaps in the link
 * returned by ShareUtils, and mail targets get HTML or a footer. Analytics record begin, attempt
 * or cancel events for app or ad sharing, and the dialog then dismisses.
 */
package com.ebay.app.common.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ebay.app.R;
import com.ebay.app.common.adapters.ShareListAdapter;
import com.ebay.app.common.analytics.TrackingBundle;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.ShareUtils;

import java.util.List;

public class ShareDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener
{
    private TrackingBundle trackingBundle;
    private boolean fromAd = false;
    static private String sharedAdHtml;
    static private String shortShareText;
    static private String shareText;
    static private String sharedAdLink;

    public static ShareDialog newInstance(Intent shareIntent, String dialogTitle, String listenerTag)
    {
        return newInstance(shareIntent, dialogTitle, listenerTag, null);
    }

    public static ShareDialog newInstance(Intent shareIntent, String dialogTitle, String listenerTag, TrackingBundle tBundle)
    {
        ShareDialog frag = new ShareDialog();
        Bundle args = new Bundle();
        args.putParcelable("Intent", shareIntent);
        args.putString("Title", dialogTitle);
        frag.setArguments(args);
        // Not cancelable, so back presses reach the key listener set in onCreateView, which
        // dismisses the dialog and tracks the cancel itself.
        frag.setCancelable(false);
        frag.setTrackingBundle(tBundle);
        // This extra decides whether analytics use the app or ad event names, and whether the
        // tracking bundle is sent.
        frag.setFromAd(shareIntent.getBooleanExtra("SHARE_FROM_KEY", false));

        sharedAdHtml = shareIntent.getStringExtra("sharedAdHtml");
        shortShareText = shareIntent.getStringExtra("ShortShareText");
        shareText = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
        sharedAdLink = shareIntent.getStringExtra("sharedAdLink");

        return frag;
    }

    private void setTrackingBundle(TrackingBundle trackingBundle) {
        this.trackingBundle = trackingBundle;
    }

    private static final String TAG = "o";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.share_list_fragment, container, false);
        ListView lv = ((ListView) view.findViewById(R.id.list));
        ((TextView)view.findViewById(R.id.title)).setText(getArguments().getString("Title"));
        PackageManager pm = getActivity().getPackageManager();
        // The rows are the activities the package manager resolves for the stored intent, queried
        // with no flags.
        List<ResolveInfo> intentList = pm.queryIntentActivities((Intent)getArguments().getParcelable("Intent"), 0);
        ShareListAdapter adapter = new ShareListAdapter(getActivity(), intentList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back is consumed by returning true after dismissing. Other keys return false and
                // get the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if(!fromAd) {
                    	googleAnalyticsTrackSocial(null, "ShareAppCancel", null);
                    } else {
                        googleAnalyticsTrackSocial(null, "ShareAdCancel", trackingBundle);
                    }

                    return true;
                }
                return false;
            }
        });

        // The begin event fires each time the view is created.
        if(!fromAd) {
            googleAnalyticsTrackSocial(null, "ShareAppBegin", null);
        } else {
            googleAnalyticsTrackSocial(null, "ShareAdBegin", trackingBundle);
        }


        return view;
    }

    private void setFromAd(boolean fromAd) {
        this.fromAd = fromAd;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ResolveInfo rInfo = (ResolveInfo) parent.getItemAtPosition(position);
        Intent intent = buildShareIntent(rInfo);

        String title = rInfo.loadLabel(getActivity().getPackageManager()).toString();

        // Mail-specific content applies only when the config flag is on and the intent carried
        // HTML. The package matched by isGmail gets HTML text, while other mail apps, matched by
        // task affinity, get the plain text plus footer links.
        if(AppConfig.instanceOf().isExpandable() && sharedAdHtml != null) {
            if(isGmail(rInfo)) {
                // Gmail gets the HTML version of the ad
                intent.setType("text/html");
                StringBuilder html = new StringBuilder();
                html.append(sharedAdHtml);
                // API 24 added the flag overload of fromHtml; older versions use the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(html.toString(),  Html.FROM_HTML_MODE_LEGACY));
                } else {
                    intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(html.toString()));
                }
            } else if (hasMailClient(rInfo)) {
                List mEmailFooterLinkList = AppConfig.instanceOf().getEmailFooterLinks();
                // Footer links from the config are appended after a blank line.
                intent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + ShareUtils.buildFooterLinksText(mEmailFooterLinkList));
            }
        }

        if(!fromAd) {
        	googleAnalyticsTrackSocial(title, "ShareAppAttempt", null);
        } else {
            googleAnalyticsTrackSocial(title, "ShareAdAttempt", trackingBundle);
        }

        // Targets the chosen activity directly, so the system shows no further chooser.
        intent.setClassName(rInfo.activityInfo.packageName, rInfo.activityInfo.name);

        // For packages whose name contains this substring, the full text is replaced by the short
        // text when one was given.
        if (rInfo.activityInfo.packageName.contains("twitter") && shortShareText != null) {
            intent.removeExtra(Intent.EXTRA_TEXT);
            intent.putExtra(Intent.EXTRA_TEXT, shortShareText);
            intent.removeExtra("ShortShareText");
        }

        // resolveActivity returns null when nothing can handle the intent, and then only the
        // dismiss below runs; starting the intent anyway would throw ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Show the activity if it is available
            getActivity().startActivity(intent);
        }


        dismiss();
    }

    private Intent buildShareIntent(ResolveInfo rInfo) {
        Intent intent = getArguments().getParcelable("Intent");

        // The picked target is passed to ShareUtils to build the link. When it returns null, the
        // text extras keep the original link and the sharedAdLink extra is set to null.
        String link = ShareUtils.addUtmParams(sharedAdLink, rInfo);

        if (intent != null) {
            if (link != null) {
                // Every occurrence of the original link in the three texts is replaced with the
                // returned one.
                intent.putExtra("sharedAdHtml", sharedAdHtml.replace(sharedAdLink, link));
                intent.putExtra("ShortShareText", shortShareText.replace(sharedAdLink, link));
                intent.putExtra(Intent.EXTRA_TEXT, shareText.replace(sharedAdLink, link));
            }
            intent.putExtra("sharedAdLink", link);
        }


        return intent;
    }

    private boolean isGmail(ResolveInfo rInfo) {
        if (rInfo == null) {
            return false;
        }

        // Matches on the exact package name only.
        if(rInfo.activityInfo.packageName.equals("com.google.android.gm")){
            return true;
        }

        return false;
    }

    private boolean hasMailClient(ResolveInfo rInfo) {
        PackageManager pm = getActivity().getPackageManager();

        // A mailto SENDTO probe, used only to list the activities that can send mail.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setData(Uri.parse("mailto:dummy@emaildomain.com"));

        List<ResolveInfo> emailList = pm.queryIntentActivities(mailIntent, 0);

        for (ResolveInfo info : emailList) {
            // A mail activity with the same task affinity as the pick counts as the same app.
            if (info.activityInfo.taskAffinity.equals(rInfo.activityInfo.taskAffinity)) {
                return true;
            }
        }

        return false;
    }

}
