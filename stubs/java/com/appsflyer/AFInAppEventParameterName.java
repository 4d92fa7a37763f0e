/*
 * Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: the parameter names the project uses.
 */
package com.appsflyer;

public interface AFInAppEventParameterName {
    String PRICE = "af_price";
    String REVENUE = "af_revenue";
    String CONTENT_TYPE = "af_content_type";
    String CONTENT_ID = "af_content_id";
    String CURRENCY = "af_currency";
}
