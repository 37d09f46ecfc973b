/*
 * Base activity that inflates an optional options menu, wires a help button to the help screen,
 * and loads a banner ad once consent allows it. Subclasses pick the menu through getMenuId and
 * call loadAdsWithConsent from their own setup. The consent result sits in a static flag shared by
 * all instances, while a per-instance flag keeps each activity from loading its banner twice. The
 * help button is looked up in onResume, after the subclass has set its layout in onCreate.
 */
package symeto.awale;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import symeto.awale.common.Debug;
import symeto.awale.prefs.Prefs;

public abstract class ActivityWithMenu extends Activity {

    private ImageButton btnHelp;
    /**
     * Menu resource id read once in onCreate; 0 means this activity shows no options menu.
     */
    private int _menuId;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if( _menuId != 0 ) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(_menuId, menu);
        }
        // Returning false tells the framework to show no menu when no id was given.
        return _menuId != 0;
    }

    /**
     * Hook for subclasses; the default 0 turns the options menu off.
     */
    protected int getMenuId() {
        return 0;
    }

    protected void invalidateMenu() {
        updateControlsEnabling(true);
        invalidateOptionsMenu();
    }

    protected void startHelp() {
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Prefs are checked before super.onCreate and before getMenuId runs.
        Prefs.checkPrefs(this);
        super.onCreate(savedInstanceState);
        _menuId = getMenuId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Layouts without a help button leave this field null, and the enable calls below then
        // skip it.
        btnHelp = findViewById(R.id.imageButton_help);
        if( btnHelp != null ) {
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startHelp();
                }
            });
        }
    }

    protected boolean hasConfirmOverlay() {
        return false;
    }

    protected void updateControlsEnabling(boolean startTop) {
        if( btnHelp != null ) {
            // Help is enabled only at the top state and while no confirmation overlay is reported.
            btnHelp.setEnabled( startTop && ! hasConfirmOverlay() );
        }
    }


    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private ConsentInformation consentInformation;
    /**
     * Static, so it is shared across activities. Null means consent was never asked or the last
     * attempt failed. False means a request is pending or ads are not allowed. True means ads may
     * be requested.
     */
    private static AtomicBoolean canLoadAds = null;

    private void loadAds() {
        MobileAds.initialize(getApplicationContext());
        if (Debug.traceOn){
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(Collections.singletonList("YOUR_TEST_DEVICE_ID")).build());
        }
        BaseAdView adView = findViewById(R.id.adView);
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    protected void loadAdsWithConsent(boolean mainStartCall){
        Debug.trace("ActivityWithMenu loadsAdsWithConsent SDK_Int " + Build.VERSION.SDK_INT + " LILLIPOP " + Build.VERSION_CODES.LOLLIPOP);
        // A fresh start, or a missing result, forces a new consent request; otherwise the stored
        // result alone decides.
        if ( mainStartCall || canLoadAds==null) {
            canLoadAds = new AtomicBoolean(false);
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            // Both callbacks run later. On success a form is shown if required and ads load
            // afterwards; any error resets canLoadAds to null so the next call asks again.
            consentInformation.requestConsentInfoUpdate(this,params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                    (FormError loadAndShowError) -> {
                            // Consent has been gathered.
                            if (loadAndShowError != null) {
                                canLoadAds = null;
                                Debug.warning(String.format("ActivityWithMenu loadAdsWithConsent success with error %s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }else{
                                Debug.trace("ActivityWithMenu loadAdsWithConsent appel loadAdsOnRequire sur réponse OK");
                                loadAdsOnRequire();
                            }
                    }
                ),
                (FormError requestConsentError) -> {
                    // Consent gathering failed.
                    canLoadAds = null;
                    Debug.warning(String.format("ActivityWirhMenu loadAdsWithConsentConsent failed %s: %s",requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                });
            Debug.trace("ActivityWithMenu loadAdsWithConsent appel loadADsOnRequire sans attendre réponse");
            // Also called at once, so ads load right away when consent from an earlier session
            // already allows requests.
            loadAdsOnRequire();
        } else {
            // False here while another activity's request is still pending, so this call loads
            // nothing.
            if (canLoadAds.get()){
                Debug.trace("ActivityWithMenu loadAdsWithConsent pas mainStartCall et canLoadAds");
                loadAds();
            } else {
                Debug.trace("ActivityWithMenu loadAdsWithConsent pas de load");
            }
        }
    }

    private void loadAdsOnRequire(){
        if (consentInformation.canRequestAds()) {
            canLoadAds.set(true);
            // getAndSet returns the old value, so only the first allowed call on this instance
            // reaches loadAds.
            if (isMobileAdsInitializeCalled.getAndSet(true)){
                return;
            }
            loadAds();
        }else{
            Debug.trace("ActivityWithMenu loadAdsOnRequire canRequest false");
        }
    }
}
