// Stand-in for the store behind In-app Billing v3: it answers unpaid. It describes every SKU asked
// for at one plain price, owns nothing until a test calls addPurchase, and sells nothing: a buy
// request answers RESPONSE_CODE 3 (BILLING_UNAVAILABLE) with no BUY_INTENT.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private final ArrayList<String> purchaseTypes = new ArrayList<String>();
    private final ArrayList<String> purchaseSkus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();

    /** Records an owned purchase of the given type ("inapp" or "subs"); only tests call this. */
    public void addPurchase(String type, String purchaseJson) throws JSONException {
        purchaseSkus.add(new JSONObject(purchaseJson).getString("productId"));
        purchaseTypes.add(type);
        purchaseData.add(purchaseJson);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "0.99 EUR")
                        .put("title", sku).put("description", sku).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < purchaseData.size(); i++) {
            if (purchaseTypes.get(i).equals(type)) {
                skus.add(purchaseSkus.get(i));
                data.add(purchaseData.get(i));
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
