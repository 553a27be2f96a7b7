/*
 * Turns a raw funding-options response into a P2pFundingOptionsList wrapped in a Single, so it can
 * serve as an RxJava function. apply delegates to fetchFundingOptions, which first checks the
 * default shared preferences for a mockStepUpAuth key. When that key is present, it returns a
 * step-up list whose redirect URI depends on the key's boolean value. Otherwise, or if building
 * the mock fails, it maps the real response through buildFundingOptions, which drops incomplete
 * options and sources rather than failing.
 */
package com.ebay.app.p2pPayments.models.mappers;

import android.preference.PreferenceManager;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.p2pPayments.models.P2pFundingOption;
import com.ebay.app.p2pPayments.models.P2pFundingOptionsList;
import com.ebay.app.p2pPayments.models.P2pFundingSource;
import com.ebay.app.p2pPayments.models.raw.RawFundingOption;
import com.ebay.app.p2pPayments.models.raw.RawFundingOptionsResponse;
import com.ebay.app.p2pPayments.models.raw.RawFundingSource;
import com.ebay.app.p2pPayments.models.raw.RawRedirectUri;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FundingOptionsFetcher implements Function<RawFundingOptionsResponse, SingleSource<P2pFundingOptionsList>> {

    @Override
    public SingleSource<P2pFundingOptionsList> apply(RawFundingOptionsResponse rawResponse) {
        return fetchFundingOptions(rawResponse);
    }

    /**
     * Falls through to the real mapping when the mock list comes back null, which happens only
     * when the mock URI cannot be parsed.
     */
    public SingleSource<P2pFundingOptionsList> fetchFundingOptions(RawFundingOptionsResponse rawResponse) {

        // A debug preference replaces the response with a mock step-up redirect.
        if (isMockStepUpAuthSet()) {
            P2pFundingOptionsList mockList = createMockFundingOptions();

            if (mockList != null) {
                return Single.just(mockList);
            }
        }

        return Single.just(buildFundingOptions(rawResponse));
    }

    /**
     * Builds the list synchronously. The step-up flag is always copied, while the redirect URI and
     * the options are set only when present. A null rawResponse throws at the first call.
     */
    public P2pFundingOptionsList buildFundingOptions(RawFundingOptionsResponse rawResponse) {
        P2pFundingOptionsList.P2pFundingOptionsListBuilder builder = P2pFundingOptionsList.builder(rawResponse.isStepUpTriggered());
        RawRedirectUri rawUri = rawResponse.getStepUpRedirect();
        List<RawFundingOption> rawOptions = rawResponse.getFundingOptions();

        if (rawUri != null) {
            builder.setStepUpRedirectUri(rawUri.getUri());
        }

        if (rawOptions != null) {
            List<P2pFundingOption> options = new ArrayList<P2pFundingOption>(rawOptions.size());

            for (RawFundingOption o : rawResponse.getFundingOptions()) {
                String id = o.getId();
                List<RawFundingSource> rawSources = o.getSources();

                // An option is kept only if it has a non-blank id and at least one raw source;
                // other options are skipped without error.
                if (StringUtils.isBlank(id) || rawSources == null || rawSources.size() == 0) {
                    continue;
                }

                List<P2pFundingSource> sources = new ArrayList<P2pFundingSource>(rawSources.size());

                for (RawFundingSource s : rawSources) {
                    String label = s.getLabel();
                    String currency = s.getCurrency();
                    Double amount = s.getAmount();
                    RawFundingSource.PaymentType type = s.getPaymentType();
                    // toString yields the wire value, such as paymentCard, so a null type becomes
                    // a null string and is rejected by the blank check below.
                    String paymentType = type != null ? type.toString() : null;

                    // Currency is not checked, so a kept source may carry a null currency. For
                    // example, an option whose two sources have amounts 10.0 and null keeps only
                    // the first source.
                    if (StringUtils.isBlank(label)
                        || amount == null
                        || StringUtils.isBlank(paymentType)) {
                        continue;
                    }

                    sources.add(new P2pFundingSource(label, paymentType, currency, amount.doubleValue()));
                }

                // An option whose sources were all rejected is dropped, so the output never holds
                // an empty source list.
                if (sources.size() > 0) {
                    options.add(new P2pFundingOption(id, sources));
                }
            }

            // When no option survives, setOptions is not called and the builder keeps whatever
            // default it has.
            if (options.size() > 0) {
                builder.setOptions(options);
            }
        }

        return builder.build();
    }

    private P2pFundingOptionsList createMockFundingOptions() {
        final String tag = Logger.truncateTag("MockStepUpAuth");

        try {
            // The mock always reports step-up as triggered and carries no funding options.
            return P2pFundingOptionsList.builder(true)
                    .setStepUpRedirectUri(createMockRedirectUri())
                    .build();
        } catch (URISyntaxException e) {
            Logger.logDebugWithError(tag, "Error setting mock redirect URI", e);
            return null;
        }
    }

    private URI createMockRedirectUri() throws URISyntaxException {
        // A stored true selects the success page and a stored false selects the failure page. The
        // default of true would apply only if the key were absent, which the caller has already
        // ruled out.
        return isMockStepUpAuthEnabled()
                ? new URI("http://stepup-mock.example/success.html")
                : new URI("http://stepup-mock.example/failure.html");
    }

    /**
     * Only the presence of the key switches mocking on; its value is read separately to pick the
     * outcome.
     */
    private boolean isMockStepUpAuthSet() {
        return PreferenceManager
                .getDefaultSharedPreferences(AppInstance.getInstance())
                .contains("mockStepUpAuth");
    }

    private boolean isMockStepUpAuthEnabled() {
        return PreferenceManager
                .getDefaultSharedPreferences(AppInstance.getInstance())
                .getBoolean("mockStepUpAuth", true);
    }
}
