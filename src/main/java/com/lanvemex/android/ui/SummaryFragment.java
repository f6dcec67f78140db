/*
 * Shows a pie chart of per-category counts for a chosen time range, built from JSON summaries
 * stored in preferences, with a spinner to pick the range and an overflow menu that opens the
 * account screen or an Intercom conversation list. onCreateView starts a Mint session, inflates
 * the layout and calls initFrag, which binds the views and wires the spinner so each selection
 * calls setData with the chosen position. onStart resets the spinner to the first range and
 * onResume redraws the current one, so setData can run several times each time the fragment
 * appears. setData maps positions 0 to 3 onto four stored summaries, turns each nonzero numeric
 * field into a slice and writes the "total" field into the chart description.
 */
package com.lanvemex.android.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.lanvemex.android.BuildConfig;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.view.TypefaceTextView;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends Fragment {

    /**
     * The four view fields are bound in initFrag during onCreateView, so onStart, onResume and
     * setData depend on the view having been created first.
     */
    TextView actionBarTitle;
    Spinner durationSpinner;
    PieChart chart;
    /**
     * Hidden when the selected summary has a non-null "total" and shown when that total is null.
     */
    TypefaceTextView empty;

    public SummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, before the layout is inflated.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.summary_fragment, container, false);
        initFrag(view);

        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click parameter shadows the fragment's view, so the lookup runs on the
                // clicked button itself and anchors the popup to it.
                PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.top_more_button));

                // The "whitelabel" build flavor inflates its own menu resource, but both menus go
                // through the same item switch below.
                if (BuildConfig.FLAVOR.equals("whitelabel")) {
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.home_overflow_menu, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.account:
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                break;

                            case R.id.intercom_help:
                                // The stored name is used as the Intercom user id, and the user is
                                // registered again each time this item is picked, right before the
                                // conversation list opens.
                                Registration registration = new Registration().withUserId(Prefs.getName(getActivity()));
                                Intercom.client().registerIdentifiedUser(registration);
                                Intercom.client().displayConversationsList();
                                break;
                        }
                        // Returns true for every item, so ids that match no case are still
                        // reported as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });
        return view;
    }

    /**
     * Binds the views, fills the range spinner and sets the action bar title font; it needs an
     * attached activity because it reads fonts from the activity's assets.
     */
    void initFrag(View v) {
        actionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        empty = (TypefaceTextView) v.findViewById(android.R.id.empty);

        durationSpinner = (Spinner) v.findViewById(R.id.duration_spinner);
        chart = (PieChart) v.findViewById(R.id.summary_chart);

        // The label order must match the cases in setData: position 0 reads the today summary, 1
        // yesterday, 2 the week and 3 the month. The list is final because the selection listener
        // reads from it for the log event.
        final List<String> arrayList = new ArrayList<>();
        arrayList.add("Today");
        arrayList.add("Yesterday");
        arrayList.add("Last 7 days");
        arrayList.add("Last 30 days");

        DurationSpinnerAdapter spinnerAdapter = new DurationSpinnerAdapter();
        spinnerAdapter.addItems(arrayList);

        durationSpinner.setAdapter(spinnerAdapter);
        // Each selection logs the label and its position to Mint, then redraws the chart for that
        // position.
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
                Mint.logEvent("Summary Spinner Selected", MintLogLevel.Info, arrayList.get(position), String.valueOf(position));
                setData(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

        // The same font file is loaded again by the adapter and by each setData call.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(tf);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resetting to position 0 means a range picked before the fragment stopped is not kept
        // when it starts again.
        durationSpinner.setSelection(0);
        setData(durationSpinner.getSelectedItemPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onStart, so after a start the chart is rebuilt at least twice
        // for the first range.
        setData(durationSpinner.getSelectedItemPosition());
    }

    /**
     * Uses one layout for the closed spinner and another for the dropdown rows, and tags each
     * inflated view so a recycled view of the other kind is inflated again instead of reused.
     */
    private class DurationSpinnerAdapter extends BaseAdapter {

        private List<String> mItems = new ArrayList<>();
        /**
         * Runs when the adapter is constructed, so getActivity must already return the host
         * activity at that point.
         */
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");

        public void addItems(List<String> items) {
            mItems.addAll(items);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, since the items have no other identity.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view tagged "NON_DROPDOWN" by getView is swapped for a fresh dropdown
            // layout here.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, parent, false);
                convertView.setTag("DROPDOWN");
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            textView.setTypeface(tf);
            return convertView;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // The mirror of the dropdown check: only views tagged "NON_DROPDOWN" are reused for
            // the closed spinner.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_actionbar, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(pos));
            textView.setTypeface(tf);
            return convertView;
        }

        private String getTitle(int position) {
            // Positions outside the list produce an empty label instead of an exception; for
            // example, -1 gives "".
            return position >= 0 && position < mItems.size() ? mItems.get(position) : "";
        }
    }

    /**
     * Rebuilds the chart for one range by reading that range's stored JSON, keeping nonzero
     * numeric fields as slices, then restyling the chart, legend and description.
     */
    private void setData(int position) {

        // The two lists are filled in parallel through one shared index, so the entry at index i
        // gets the label at index i.
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        // Stays 0 unless a non-null "total" is read for the chosen range.
        int totalValue = 0;
        // Cleared first, so a range without a readable total shows no count of another range.
        chart.setDescription("");
        switch (position) {
            case 0: //Today

                try {
                    // If the stored string does not parse as a JSON object, the catch below clears
                    // the chart data, but setData(data) after the switch still replaces it with
                    // whatever entries were collected before the failure.
                    JSONObject jsonObject = new JSONObject(Prefs.getTodaySummary(getActivity()));

                    // Keys come in the JSONObject's iteration order, which sets the slice order,
                    // the labels and which colour each slice gets.
                    Iterator<String> keys = jsonObject.keys();

                    int i = 0;

                    while (keys.hasNext()) {
                        String key = keys.next();

                        // The three aggregate keys and any null values are skipped. Every other
                        // key counts as a category.
                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total") && !jsonObject.isNull(key)) {
                            float balance = 0;
                            try {
                                // A value that is not numeric leaves balance at 0, so that key is
                                // dropped and a Mint event is logged.
                                balance = Float.parseFloat(jsonObject.getString(key));
                            } catch (Exception e) {
                                Mint.logEvent("Invalid auth key handled");
                            }

                            // Zero-valued categories get no slice, and i advances only for kept
                            // entries, so the x indexes stay contiguous: for a=5, b=0, c=2,
                            // entries are a at 0 and c at 1.
                            if (balance != 0) {
                                yVals1.add(i, new Entry(balance, i));
                                // Only the first letter is upper-cased: "DELIVERED" and
                                // "delivered" both become "Delivered".
                                xVals.add(i, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                i++;
                            }
                        }

                        // The empty view and the description change only when a "total" key is
                        // present. If the key is absent, the description stays cleared and the
                        // empty view keeps whatever an earlier call left.
                        if (key.equals("total")) {
                            if (!jsonObject.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                // "total" must be an integer string: "42" sets the description to
                                // "Total messages: 42".
                                totalValue = Integer.parseInt(jsonObject.getString(key));
                                chart.setDescription("Total messages: " + totalValue);
                            } else {
                                chart.setDescription("");
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;

            // Same logic as the today case, applied to the yesterday summary.
            case 1: //Yesterday

                try {
                    JSONObject jsonObject = new JSONObject(Prefs.getYesterdaySummary(getActivity()));

                    Iterator<String> keys = jsonObject.keys();

                    int i = 0;

                    while (keys.hasNext()) {
                        String key = keys.next();

                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total") && !jsonObject.isNull(key)) {
                            float balance = 0;
                            try {
                                // Unlike the today case, only NumberFormatException is caught
                                // here, and it is printed rather than logged to Mint.
                                balance = Float.parseFloat(jsonObject.getString(key));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (balance != 0) {
                                yVals1.add(i, new Entry(balance, i));
                                xVals.add(i, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                i++;
                            }
                        }

                        if (key.equals("total")) {
                            if (!jsonObject.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                totalValue = Integer.parseInt(jsonObject.getString(key));
                                chart.setDescription("Total messages: " + totalValue);
                            } else {
                                chart.setDescription("");
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;

            // Same logic, applied to the week summary.
            case 2: //Last 7 days

                try {
                    JSONObject jsonObject = new JSONObject(Prefs.getWeekSummary(getActivity()));

                    Iterator<String> keys = jsonObject.keys();

                    int i = 0;
                    while (keys.hasNext()) {
                        String key = keys.next();

                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total") && !jsonObject.isNull(key)) {
                            float balance = 0;
                            try {
                                balance = Float.parseFloat(jsonObject.getString(key));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (balance != 0) {
                                yVals1.add(i, new Entry(balance, i));
                                xVals.add(i, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                i++;
                            }
                        }

                        if (key.equals("total")) {
                            if (!jsonObject.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                totalValue = Integer.parseInt(jsonObject.getString(key));
                                chart.setDescription("Total messages: " + totalValue);
                            } else {
                                chart.setDescription("");
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;

            // Same logic, applied to the month summary.
            case 3: //Last 30 days

                try {
                    JSONObject jsonObject = new JSONObject(Prefs.getMonthSummary(getActivity()));

                    Iterator<String> keys = jsonObject.keys();
                    int i = 0;
                    while (keys.hasNext()) {
                        String key = keys.next();

                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total") && !jsonObject.isNull(key)) {
                            float balance = 0;
                            try {
                                balance = Float.parseFloat(jsonObject.getString(key));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (balance != 0) {
                                yVals1.add(i, new Entry(balance, i));
                                xVals.add(i, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                i++;
                            }
                        }

                        if (key.equals("total")) {
                            if (!jsonObject.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                totalValue = Integer.parseInt(jsonObject.getString(key));
                                chart.setDescription("Total messages: " + totalValue);
                            } else {
                                // Setting these in this order gives the same result as in the
                                // other cases.
                                empty.setVisibility(View.VISIBLE);
                                chart.setDescription("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;
        }

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");

        // A data set is built even when no category survived, so the chart then receives a data
        // set with no entries.
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);

        final ArrayList<Integer> colors = new ArrayList<>();
        // Seven colour resources are resolved and assigned to slices in entry order.
        int[] MATERIAL_COLORS = {R.color.green_500, R.color.orange_500, R.color.blue_500, R.color.teal_500, R.color.indigo_500, R.color.amber_500, R.color.cyan_500};
        for (int c : MATERIAL_COLORS) {
            // resolve the resource id to an actual colour value
            colors.add(getResources().getColor(c));
        }
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // With percent values turned on below, each slice shows its share of the sum of the slice
        // values, not of "total": values 30 and 10 show as 75 % and 25 %.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.white));
        data.setValueTypeface(tf);

        // Center text colour is set here even though this method sets no center text.
        chart.setCenterTextColor(getResources().getColor(R.color.black_light_alpha));
        chart.setData(data);
        chart.setDescriptionTypeface(tf);
        chart.setDescriptionTextSize(getResources().getDimension(R.dimen.abc_text_size_medium_material));
        // Both axes animate over 1000 ms each time the data is rebuilt, including the repeated
        // calls from onStart and onResume.
        chart.animateXY(1000, 1000);
        // Highlighting, focus, selection, rotation and clicks are all turned off, so the chart is
        // display-only.
        chart.setHighlightEnabled(false);
        chart.setFocusable(false);
        chart.dispatchSetSelected(false);
        chart.setFocusableInTouchMode(false);
        chart.setRotationEnabled(false);
        chart.setUsePercentValues(true);
        chart.getPercentOfTotal(totalValue);

        chart.setClickable(false);
        // Rotation is pinned at 0 degrees, so with rotation disabled the first slice always starts
        // at the same angle.
        chart.setRotationAngle(0f);
        // Forces a redraw with the new data and settings.
        chart.invalidate();

        // Legend entries come from the x labels and are drawn with their slice colours below the
        // chart, aligned right.
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setTextColor(getResources().getColor(R.color.black_light));
        l.setTypeface(tf);
        l.setXEntrySpace(9f);
        l.setYEntrySpace(9f);
    }
}
