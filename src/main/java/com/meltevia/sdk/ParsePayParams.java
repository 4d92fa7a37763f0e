/*
 * Builds PayParams from the game's two JSON strings: the order (orderId, productId, productName or
 * else productDesc, money, gameExInfo kept as a JSON string) and the paying role (serverId,
 * serverName, roleId, roleName, roleLevel, vipLevel). Bad JSON gives null.
 */
package com.meltevia.sdk;

import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePayParams {

    public static PayParams parse(String payJson, String roleJson) {
        try {
            JSONObject pay = new JSONObject(payJson);
            JSONObject role = new JSONObject(roleJson);
            RoleParams roleParams = new RoleParams();
            roleParams.setServerId(role.optString("serverId", null));
            roleParams.setServerName(role.optString("serverName", null));
            roleParams.setRoleId(role.optString("roleId", null));
            roleParams.setRoleName(role.optString("roleName", null));
            roleParams.setRoleLevel(role.optString("roleLevel", null));
            roleParams.setVipLevel(role.optInt("vipLevel"));

            PayParams params = new PayParams();
            params.setOrderId(pay.optString("orderId", null));
            params.setProductId(pay.optString("productId", null));
            params.setProductName(pay.optString("productName", pay.optString("productDesc", null)));
            params.setMoney(pay.optString("money", null));
            params.setGameExInfo(pay.optString("gameExInfo", null));
            params.setRoleParams(roleParams);
            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
