package com.syneria.application;

/**
 * The product keys of the gateways this app works with; MainActivity asks the SDK for the bound
 * devices of these keys. The key is a placeholder, like the product-name rule that tests for
 * "YOUR_PRODUCT_KEY": put the gateway's real product key here.
 */
public class Api {
    public static final String[] AppProductkey = {"YOUR_PRODUCT_KEY"};
}
