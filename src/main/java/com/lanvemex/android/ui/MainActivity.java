/*
 * The page list is built once in onCreate and served unchanged by the pager adapter, so page
 * positions depend on the stored user type. The PIN screen is started on top only on a fresh
 * start. Back first goes through PhonebookFragment's static layout state before the default
 * handling.
 */
package com.lanvemex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.util.CustomPinActivity;

import java.util.ArrayList;

/**
 * The home screen: campaigns, phonebook, clients (not for user type "3") and summary, one page
 * each. With the PIN check on it asks for the PIN first, or to set one when none is set.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        final ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(SMSFragment.newInstance());
        pages.add(new PhonebookFragment());
        // With user type "3" there is no clients page, so the summary becomes the third page
        // instead of the fourth.
        if (!Prefs.getUserType(this).equals("3")) {
            pages.add(new ClientsFragment());
        }
        pages.add(new SummaryFragment());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A limit equal to the page count keeps every page alive, so swiping never destroys and
        // recreates a page's views.
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance; FragmentPagerAdapter asks only when it holds no
                // fragment for that position yet.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        // savedInstanceState is null only on a fresh start, so a rotation does not ask for the PIN
        // again.
        if (savedInstanceState == null && Prefs.getPinCheck(this)) {
            AppLock appLock = LockManager.getInstance().getAppLock();
            // Uses UNLOCK_PIN when a passcode already exists, otherwise ENABLE_PINLOCK so the user
            // creates one first.
            startActivity(new Intent(this, CustomPinActivity.class).putExtra(AppLock.EXTRA_TYPE,
                    appLock.isPasscodeSet() ? AppLock.UNLOCK_PIN : AppLock.ENABLE_PINLOCK));
        }
    }

    @Override
    public void onBackPressed() {
        // While the phonebook's extra layout is open, back only closes it and keeps the activity.
        if (PhonebookFragment.getLayoutVisibility()) {
            PhonebookFragment.hideLayout();
        } else {
            super.onBackPressed();
        }
    }
}
