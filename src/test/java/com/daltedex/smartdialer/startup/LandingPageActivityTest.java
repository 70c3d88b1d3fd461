/*
 * Robolectric tests of the first-start consent flow. While consent is missing, TPDTabActivity
 * hands off to LandingPageActivity. Agreeing stores consent and opens the main tab, declining only
 * closes the screen, and the two links in the text open BrowserActivity. Once consent is stored,
 * the tab shows HomeFragment2 directly. Consent lives in preferences and in UserPrivacyManager's
 * static instance, and that instance is cleared before each test.
 */
package com.daltedex.smartdialer.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.fragment.HomeFragment2;
import com.daltedex.permission.checker.PermissionRequestActivity;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.game.matrix_puzzle.R;


import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    /**
     * Sets UserPrivacyManager's private static sInstance back to null by reflection, so a manager
     * object made by an earlier test in the same class loader is not left in place.
     */
    @Before
    public void forgetConsentOfEarlierTests() throws Exception {
        Field instance = UserPrivacyManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Each call takes the next intent this activity started off its queue, so repeated calls
     * return later starts, or null once none are left.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsConsent() {
        TPDTabActivity tab = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        Intent next = nextStarted(tab);
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tab.isFinishing());
    }

    @Test
    public void agreeStoresConsentAndOpensMainTab() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // btn is the agree button. It first opens a permission prompt, and only after that is
        // answered does the landing page go on.
        landing.findViewById(R.id.btn).performClick();
        // the phone-state prompt is answered "deny": consent and navigation do not depend on it
        Intent ask = nextStarted(landing);
        PermissionRequestActivity prompt = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Gives the work posted after the prompt's answer 6 seconds of looper time before the
        // stored results are checked.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        // The default is true, so this passes only when false has actually been stored.
        assertFalse(PrefEssentialUtil.getKeyBoolean("need_show_landing_page", true));
        assertTrue(UserPrivacyManager.getInstance().isHasAccepted());
        Intent next = nextStarted(landing);
        assertEquals(TPDTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void consentIsPassedOnInsideTheAppOnly() {
        // A one-element array lets the lambda set the flag, since a local captured by a lambda
        // must be effectively final.
        boolean[] told = {false};
        UserPrivacyManager.getInstance().registerUserPrivacyEvent(() -> told[0] = true);
        // The assertion requires that no receiver on the application listens for the package name
        // plus ".userPrivacyChanged". The consent event must therefore reach the listener from
        // inside the app and not as an app-wide broadcast.
        String action = RuntimeEnvironment.getApplication().getPackageName() + ".userPrivacyChanged";
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getIntentFilter().hasAction(action)));

        UserPrivacyManager.getInstance().onUserPrivacyAccept();
        // Runs anything posted to the main looper before the flag is read.
        ShadowLooper.idleMainLooper();
        assertTrue(told[0]);
    }

    @Test
    public void declineClosesAndStoresNothing() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // no_agree is the decline button.
        landing.findViewById(R.id.no_agree).performClick();

        assertTrue(landing.isFinishing());
        assertNull(nextStarted(landing));
        // The default is true, so this passes whether the key was never written or was written as
        // true, but fails if false was stored.
        assertTrue(PrefEssentialUtil.getKeyBoolean("need_show_landing_page", true));
    }

    @Test
    public void linksOpenBrowserPage() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        TextView content = landing.findViewById(R.id.content);
        // Spans come back in text order. Exactly two are expected, and the first is the one that
        // opens url_guide.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(content);
        Intent agreement = nextStarted(landing);
        assertEquals(BrowserActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(landing.getString(R.string.url_guide), agreement.getStringExtra("target_forward_url"));

        links[1].onClick(content);
        Intent privacy = nextStarted(landing);
        // The second link is checked only by having a title extra that differs from the first
        // link's.
        assertNotEquals(agreement.getStringExtra("target_forward_title"), privacy.getStringExtra("target_forward_title"));
    }

    @Test
    public void laterStartSkipsConsent() {
        PrefEssentialUtil.setKey("need_show_landing_page", false);
        TPDTabActivity tab = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        assertFalse(tab.isFinishing());
        // With consent stored, the tab stays open and puts HomeFragment2 in android.R.id.content.
        assertTrue(tab.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment2);
    }
}
