/*
 * One purchase as the game orders it (built by ParsePayParams): the game's order id, product,
 * price, the game's extra info as a JSON string, and the paying role.
 */
package com.meltevia.integrate.bean;

public class PayParams {
    private String orderId;
    private String productId;
    private String productName;
    private String money;
    private String gameExInfo;
    private RoleParams roleParams;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getGameExInfo() {
        return gameExInfo;
    }

    public void setGameExInfo(String gameExInfo) {
        this.gameExInfo = gameExInfo;
    }

    public RoleParams getRoleParams() {
        return roleParams;
    }

    public void setRoleParams(RoleParams roleParams) {
        this.roleParams = roleParams;
    }
}
