package com.ebay.app.postAd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.fragments.dialogs.CategoryFilterDialog;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.postAd.transmission.PostAdService;
import com.ebay.app.postAd.views.PostAdCategoryView;
import com.ebay.app.postAd.views.PostAdDescriptionView;
import com.ebay.app.postAd.views.PostAdTitleView;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The posting job, run the way the home screen's post button starts it: not yet one of the tests
 * (its name doesn't match Surefire's patterns), since the form still stops before the user
 * agreement: the location and contact spoke and the details spoke (ad type) are not filled yet,
 * and the typed price does not yet make the price field valid.
 * Its helpers serve the edit and draft job tests. Run it with -Dtest=PostAdJob.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdJob {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserPostsAnAd() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // As the home screen's post button starts it.
        Intent intent = new Intent(app, PostActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PostActivity activity = shown(Robolectric.buildActivity(PostActivity.class, intent).setup()).get();
        View root = activity.getWindow().getDecorView();
        waitFor("the post form", 10000, () -> find(root, PostAdTitleView.class) != null);

        find(root, PostAdCategoryView.class).performClick();
        CategoryFilterDialog categories = (CategoryFilterDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(CategoryFilterDialog.class.getName());
        pick(categories, "Electrónica");
        pick(categories, "Celulares");
        categories.getView().findViewById(R.id.done).performClick();
        waitFor("the category's metadata", 10000, () -> !activity.getCategoryPostMetadata().getAttributesList().isEmpty());

        find(root, PostAdTitleView.class).getTitleText().setText("Celular nuevo en su caja");
        find(root, PostAdDescriptionView.class).getDescriptionText().setText("Celular sin uso, con cargador y factura.");
        EditText price = root.findViewById(R.id.price_text);
        price.requestFocus();
        price.setText("4500");
        find(root, PostAdTitleView.class).getTitleText().requestFocus();
        submit(activity);
        idleUntilBackendHolds("/api/ads?userIds=501", "Celular nuevo en su caja");
    }

    /**
     * Runs the main looper, letting its clock advance as on a device (view traversals and posted
     * tasks are due in frames), until the condition holds.
     */
    static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The window manager's word that the activity's window shows, which the host gives as the
     * window is added (Robolectric leaves the window's app visibility off, so views would never
     * hear that their window is visible); the activity then resumes again as it does on a device
     * once its window shows.
     */
    static <T extends Activity> ActivityController<T> shown(ActivityController<T> controller) throws InterruptedException {
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        waitFor("the window to show", 5000, () -> controller.get().getWindow().getDecorView().getWindowVisibility() == View.VISIBLE);
        return controller.pause().resume();
    }

    static void signIn() throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials("ana@example.com", "secret1"));
        waitFor("log-in", 10000, () -> UserAccountManager.getInstance().isLoggedIn());
    }

    /** Posts the form, accepts the user agreement, and runs the posting service that the form starts. */
    static void submit(FragmentActivity activity) throws Exception {
        activity.findViewById(R.id.post_ad_button).performClick();
        waitFor("the user agreement", 5000, () -> activity.getSupportFragmentManager().findFragmentByTag("eulaDialog") != null);
        DialogFragment eula = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eulaDialog");
        eula.getDialog().findViewById(R.id.dialog_button_positive).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PostAdService.class, service).create().startCommand(0, 1);
    }

    static void idleUntilBackendHolds(String path, String text) throws Exception {
        waitFor(text + " in " + path, 15000, () -> {
            try {
                return TestBackend.call("GET", path).contains(text);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void pick(CategoryFilterDialog dialog, String name) {
        ListView list = dialog.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Category && name.equals(((Category) item).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
