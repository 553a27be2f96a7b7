/*
 * Runs a peer-to-peer payment through the app's repositories rather than its screens. The first
 * seed user creates a payment request for her ad 1001. Then the second user signs in, takes a
 * funding option, and tries to pay. The payment fails until a test endpoint marks it paid, after
 * which the payment reads FULFILLED both from the pay call and from the repository's lookup. Every
 * call is an RxJava Single, and await subscribes to it and idles the test backend until it
 * answers.
 */
package com.ebay.app.p2pPayments;

import com.ebay.app.TestBackend;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.models.P2pState;
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class P2pPaymentJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void requestedPaymentIsDeclinedUntilMarkedPaid() throws Exception {
        signIn("ana@example.com", "secret1");
        // Picks ad 1001 out of user 501's ads. get() throws if the list lacks it.
        Ad ad = ApiRepositoryImpl.getDefault().getUsersAdCount("501").execute().body().getAdList().stream()
                .filter(each -> "1001".equals(each.getId())).findFirst().get();
        P2pInvoice invoice = new P2pInvoice("501", "502", new AdSimpleViewModel(ad));
        invoice.setAmount("150000");
        // Element 0 of await's outcome is the call's value.
        P2pPayment request = (P2pPayment) await(PaymentRequestRepository.getInstance().createPaymentRequest(invoice, "c1"))[0];
        assertEquals(P2pState.PENDING, request.getState());

        // Signs the first user out before the second signs in, so the payment is attempted under
        // the second user's session.
        UserAccountManager.getInstance().logout();
        signIn("luis@example.com", "secret2");
        // Only the id of the first funding option offered for this payment is used.
        String option = ((com.ebay.app.p2pPayments.models.P2pFundingOptionsList) await(ApiRepositoryImpl.getDefault()
                .getP2pFundingOptions(request.getPaymentId(), "none"))[0]).getOptions().get(0).getId();
        // A non-null element 1 means the call answered with an error: before the backend records
        // the payment as paid, paying it fails.
        assertNotNull(await(pay(request, option))[1]);

        // Test-only backend endpoint that marks this payment as paid.
        TestBackend.call("POST", "/_test/p2p/" + request.getPaymentId() + "/paid");
        assertEquals(P2pState.FULFILLED, ((P2pPayment) await(pay(request, option))[0]).getState());
        // The repository's own lookup of the payment must agree with the pay call's answer.
        assertEquals(P2pState.FULFILLED, PaymentRequestRepository.getInstance().getPaymentRequest(request.getPaymentId()).getState());
    }

    private static Single<P2pPayment> pay(P2pPayment request, String option) {
        return PaymentRequestRepository.getInstance().executePaymentRequest(request.getPaymentId(), option,
                AppInstance.getInstance(), AppSettingsManager.getInstance());
    }

    private static void signIn(String email, String password) throws InterruptedException {
        UserAccountManager.getInstance().login(new LoginCredentials(email, password));
        // Checking the email as well as isLoggedIn keeps a session left by the user before from
        // ending the wait early.
        TestBackend.idleUntil("log-in", 10000, () -> email.equals(UserAccountManager.getInstance().getUserStore().getEmailAddress())
                && UserAccountManager.getInstance().isLoggedIn());
    }

    /** The value and the error of a call, once it answered. */
    private static Object[] await(Single<?> call) throws InterruptedException {
        // Slot 0 takes the value and slot 1 the error; both stay null until the Single answers.
        Object[] outcome = new Object[2];
        call.subscribe(value -> outcome[0] = value, error -> outcome[1] = error);
        TestBackend.idleUntil("the answer", 10000, () -> outcome[0] != null || outcome[1] != null);
        return outcome;
    }
}
