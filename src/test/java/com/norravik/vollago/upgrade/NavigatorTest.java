/*
 * Checks that Navigator grants the upgrade only once BillingClient.setPurchased has marked the sku
 * of UpgradeScreen as bought. checkUpgrade answers through a callback, and both answers are
 * collected in order and compared at the end.
 */
package com.norravik.vollago.upgrade;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @After
    public void unpay() {
        // Removes the sku from BillingClient's static purchase set and releases Navigator's shared
        // instance, so neither state carries over into later tests.
        BillingClient.setPurchased(new UpgradeScreen().getSku(), false);
        Navigator.getInstance().release();
    }

    @Test
    public void upgradeIsOnlyGrantedOnceBought() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Boolean> answers = new ArrayList<>();

        // The assertion follows with no waiting, so each answer must have arrived by the time
        // checkUpgrade returns.
        Navigator.getInstance().checkUpgrade(activity, new UpgradeScreen(), answers::add);

        BillingClient.setPurchased(new UpgradeScreen().getSku(), true);
        Navigator.getInstance().checkUpgrade(activity, new UpgradeScreen(), answers::add);

        assertEquals(Arrays.asList(false, true), answers);
    }
}
