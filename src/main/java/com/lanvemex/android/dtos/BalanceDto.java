package com.lanvemex.android.dtos;

/**
 * Balance of one route; filled by Gson from the stored balance array, so the field names are its keys.
 */
public class BalanceDto {

    private String route;
    private String balance;
    private String type;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
