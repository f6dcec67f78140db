/*
 * Read-only holder of one route's balance as strings; Gson sets the private fields directly, so
 * there are no setters.
 */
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

    public String getBalance() {
        return balance;
    }

    public String getType() {
        return type;
    }
}
