// Stand-in for Play Billing (a store service, not reachable here): nothing is ever paid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
