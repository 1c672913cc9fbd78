/*
 * Shows the two in-app products and lets the user buy them through IabHelper. Each onStart builds
 * a new helper and starts billing setup. When setup succeeds, the inventory for hr_bluetooth and
 * hr_classic is queried, and each button is either marked as already purchased or shown with its
 * price. Tapping a button starts the purchase flow, whose result reaches onActivityResult, is
 * handed to the helper and ends in mPurchaseFinishedListener, which records the purchase in
 * InAppSettings and updates that button. The helper is disposed in onDestroy.
 */
package it.daltavex.heartrate.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.billing.util.IabException;
import it.daltavex.heartrate.billing.util.IabHelper;
import it.daltavex.heartrate.billing.util.IabResult;
import it.daltavex.heartrate.billing.util.Inventory;
import it.daltavex.heartrate.billing.util.Purchase;
import it.daltavex.heartrate.billing.util.SkuDetails;
import it.daltavex.heartrate.data.InAppSettings;

import java.util.LinkedList;
import java.util.List;

public class PremiumActivity extends AppCompatActivity {
    private static final String TAG = "HR-inapp";

    /**
     * Created in setupInnApp and set to null in onDestroy, while onActivityResult and the buy
     * buttons call it directly.
     */
    private IabHelper mHelper;


    /**
     * Static entry point so that other screens can open this one with only a Context.
     */
    public static void Launch(Context ctx)
    {
        Intent intent = new Intent(ctx, PremiumActivity.class);
        ctx.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        findViewById(R.id.buybutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.launchPurchaseFlow(PremiumActivity.this,  "hr_bluetooth", 10001,mPurchaseFinishedListener, "bluetooth_token");
                // Disabling the button after launch stops a second flow from starting while one is
                // pending, and setBluetoothButtonPrice or a failed purchase enables it again.
                v.setEnabled(false);
            }
        });

        findViewById(R.id.buyclassicbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.launchPurchaseFlow(PremiumActivity.this,  "hr_classic", 10001,mPurchaseFinishedListener, "classic_token");
                // Same guard against a second purchase flow, here for the hr_classic product.
                v.setEnabled(false);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) mHelper.dispose();
        mHelper = null;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onStart() {
        super.onStart();


        setupInnApp();

    }

    /**
     * Used both when the inventory shows the product as owned and right after a successful
     * purchase.
     */
    protected void SetButtonBluetoothAsAcquired()
    {
        findViewById(R.id.buybutton).setEnabled(false);
        ((TextView)findViewById(R.id.buybutton)).setText(R.string.already_purchased);
    }

    protected void SetButtonClassicAsAcquired()
    {
        findViewById(R.id.buyclassicbutton).setEnabled(false);
        ((TextView)findViewById(R.id.buyclassicbutton)).setText(R.string.already_purchased);
    }

    /**
     * Enables the button and puts the store's formatted price in place of its label, so the button
     * text itself is the price.
     */
    protected void setBluetoothButtonPrice(SkuDetails skuDetail)
    {
        findViewById(R.id.buybutton).setEnabled(true);
        ((TextView)findViewById(R.id.buybutton)).setText(skuDetail.getPrice());
    }
    protected void setClassicButtonPrice(SkuDetails skuDetail)
    {
        findViewById(R.id.buyclassicbutton).setEnabled(true);
        ((TextView)findViewById(R.id.buyclassicbutton)).setText(skuDetail.getPrice());
    }



    private void setupInnApp() {


        // A new helper is created on every onStart, using the public key from InAppSettings.
        mHelper = new IabHelper(this, InAppSettings.getIABPublicKey());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // On setup failure the buttons keep their current state, and the toast shows the
                // billing response code.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.


                    Log.d(TAG, "In-app Billing setup failed: " + result);

                    Crashlytics.log(result.getMessage());

                    Toast.makeText(PremiumActivity.this,
                            getString(R.string.cant_init_inap,result.getResponse())
                            ,Toast.LENGTH_LONG).show();

                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "In-app Billing is set up OK");

                    try
                    {
                        List<String> skus = new LinkedList<String>();

                        skus.add("hr_bluetooth");
                        skus.add("hr_classic");
                        // Passing true asks for SKU details as well as purchases, and the price
                        // labels below need those details.
                        Inventory inv = mHelper.queryInventory(true, skus);

                        Purchase purch;
                        SkuDetails skuDetail;

                        purch = inv.getPurchase("hr_bluetooth");
                        // Only a purchase with state 0 counts as owned, so any other state, or no
                        // purchase at all, falls through to showing the price.
                        if (purch != null && purch.getPurchaseState() == 0) {
                            SetButtonBluetoothAsAcquired();
                        } else {
                            skuDetail = inv.getSkuDetails("hr_bluetooth");
                            // Without details the button is left as it is.
                            if (skuDetail != null)
                                setBluetoothButtonPrice(skuDetail);
                        }

                        purch = inv.getPurchase("hr_classic");
                        if (purch != null && purch.getPurchaseState() == 0) {
                            SetButtonClassicAsAcquired();
                        } else {
                            skuDetail = inv.getSkuDetails("hr_classic");
                            if (skuDetail != null)
                                setClassicButtonPrice(skuDetail);
                        }

                    }
                    catch (IabException e)
                    {
                        Crashlytics.logException(e);

                        e.printStackTrace();

                        // The toast reports the response code carried by the exception's result,
                        // while other exceptions are only logged.
                        Toast.makeText(PremiumActivity.this, getString(R.string.cant_init_inap, e.getResult().getResponse()), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception f)
                    {
                        Crashlytics.logException(f);

                        f.printStackTrace();
                    }

                }
            }
        });




    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {


        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // On failure the store message is shown and the Bluetooth button is enabled again.
            if (result.isFailure()) {

                Toast.makeText(PremiumActivity.this,result.getMessage(),Toast.LENGTH_LONG).show();

                Log.e(TAG, result.getMessage());

                findViewById(R.id.buybutton).setEnabled(true);
                return;
            }

            // The SKU decides which flag is stored and which button is marked, and any other SKU
            // is ignored.
            if (purchase.getSku().equals("hr_bluetooth")) {
                InAppSettings.getInstance(PremiumActivity.this).inapp_setHRBluetooth(true);

                SetButtonBluetoothAsAcquired();
            } else if (purchase.getSku().equals("hr_classic")) {
                InAppSettings.getInstance(PremiumActivity.this).inapp_setHRClassic(true);

                SetButtonClassicAsAcquired();
            }

        }
    };






}
