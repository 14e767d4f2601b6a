/*
 * Adapts a list of Language objects for a list view, showing each by its name in a row inflated
 * from country_item, whose root the cast below requires to be a TextView.
 */
package com.teltelin.eightball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each language of the list by its name.
 */
class CountryAdapter extends ArrayAdapter<Language> {

    CountryAdapter(Context context, List<Language> languages) {
        super(context, R.layout.country_item, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated against the parent for its layout
        // params, but not attached, since the list adds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
