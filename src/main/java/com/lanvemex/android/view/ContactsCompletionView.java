/*
 * Renders each Person token as a plain padded TextView showing the person's name, and turns text
 * that matches no contact into a new Person.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvemex.android.dtos.Person;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Recipient field: each chosen contact, typed number or group shows as a token with its name.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Person person) {
        TextView token = new TextView(getContext());
        token.setText(person.getName());
        token.setPadding(8, 4, 8, 4);
        return token;
    }

    /**
     * Typed text that matches no contact becomes a token of its digits.
     */
    @Override
    protected Person defaultObject(String completionText) {
        // The typed text stays as the name and only its digits form the number: "+12 345-67" gives
        // "1234567", and text without digits gives an empty number.
        return new Person(completionText, completionText.replaceAll("[^0-9]", ""));
    }
}
