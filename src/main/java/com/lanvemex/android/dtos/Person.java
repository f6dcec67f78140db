/*
 * Immutable pair of a display name and a recipient value.
 */
package com.lanvemex.android.dtos;

/**
 * A recipient token: a contact's name and digits-only number, or a group's name twice. The token
 * listener adds toString() to the recipients, so it gives the number.
 */
public class Person {

    private String name;
    private String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * equals and hashCode are not overridden, so two tokens with the same values are different
     * objects to collections.
     */
    @Override
    public String toString() {
        return email;
    }
}
