/*
 * Copies the product fields into plain public finals, so the game never handles Play's
 * ProductDetails.
 */
package com.lormevel.sdk.billingUtil;

import com.android.billingclient.api.ProductDetails;

/**
 * A one-time product as the store describes it, handed to onSDKQueryProductSuccess.
 */
public class BillingProductModel {
    public final String productId;
    public final String name;
    public final String description;
    public final String formattedPrice;
    /**
     * Micros are millionths of the currency unit, so a price of 1.99 is stored as 1990000.
     */
    public final long priceAmountMicros;
    public final String priceCurrencyCode;

    public BillingProductModel(ProductDetails productDetails) {
        // Precondition: the product must have a one-time purchase offer, because all three price
        // fields are read from that offer.
        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
        this.productId = productDetails.getProductId();
        this.name = productDetails.getName();
        this.description = productDetails.getDescription();
        this.formattedPrice = offer.getFormattedPrice();
        this.priceAmountMicros = offer.getPriceAmountMicros();
        this.priceCurrencyCode = offer.getPriceCurrencyCode();
    }
}
