/*
 * Builds the home screen: the app version, the company name, and six buttons that each ask the
 * hosting HomeActivity to navigate to a section number. The new-order button reads "Continue
 * Order" when a last-edited-order id is stored in the default preferences. loadUserInfo runs on
 * creation and again on each resume, so the company name picks up later changes, and a missing
 * user triggers navigation to section 0.
 */
package com.android.reptime.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.reptime.CustomerActivity;
import com.android.reptime.HomeActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.db.mainoffice.PullOrderActivity;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

/**
 * A placeholder fragment containing the main view on the home page.
 */
public class HomeFragment extends Fragment {
    public static final int SECTION_NUMBER  = 5014;
    /**
     * Loaded in onCreateView, and loaded again in changeBackground before use.
     */
    Animation fadeIn;
    private HomeActivity homeActivity;
    private TextView txtVersion;
    private TextView companyName;
    private LinearLayout background;
    private TextView txtNewOrder;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears views left in the container before inflating; inflate runs with attachToRoot
        // false, leaving attaching to the fragment system.
        container.removeAllViews();

        // The host must be a HomeActivity, otherwise this cast fails.
        homeActivity = (HomeActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        InputMethodManager inputManager = (InputMethodManager)
                homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides any soft keyboard left open, using the decor view's window token.
        inputManager.hideSoftInputFromWindow(homeActivity.getWindow().getDecorView().getWindowToken(), 0);

        background = (LinearLayout) rootView.findViewById(R.id.background);

        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        txtVersion = (TextView) rootView.findViewById(R.id.home_app_name_version);

        try {
            // A versionName of 2.3 shows " v.2.3" with the leading space; if the package lookup
            // fails, the fixed " v1.0.0" is shown instead.
            txtVersion.setText(" v." + homeActivity.getPackageManager().getPackageInfo(homeActivity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText(" v1.0.0");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(homeActivity);
        // Any non-empty stored id changes the label; an empty or missing value keeps the layout's
        // default text.
        String GUID = prefs.getString("prefLastEditedOrder", "");
        txtNewOrder = (TextView) rootView.findViewById(R.id.home_new_order_button);

        if(!StringUtil.isEmptyString(GUID))
            txtNewOrder.setText("Continue Order");

        companyName = (TextView) rootView.findViewById(R.id.home_company_name_text);

        // Needs companyName, which is assigned just above.
        loadUserInfo();

        rootView.findViewById(R.id.home_new_order_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                homeActivity.navigateTo(OrdersActivity.SECTION_NUMBER);
            }
        });

        rootView.findViewById(R.id.home_new_customer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.navigateTo(CustomerActivity.SECTION_NUMBER);
            }
        });

        rootView.findViewById(R.id.home_search_orders_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_VIEW_ORDERS);
            }
        });

        rootView.findViewById(R.id.home_pull_orders_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.navigateTo(PullOrderActivity.SECTION_NUMBER);
            }
        });

        rootView.findViewById(R.id.home_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.navigateTo(ReportActivity.SECTION_NUMBER);
            }
        });

        rootView.findViewById(R.id.home_order_defaults_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.navigateTo(DefaultsFragment.SECTION_NUMBER);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so the name is current each time the screen returns.
        loadUserInfo();
        super.onResume();
    }

    private void changeBackground(View view, final int[] backgrounds) {
        // Created on the calling thread, which must have a Looper; the post below runs the view
        // change on that thread.
        final Handler handler = new Handler();

        final LinearLayout background = (LinearLayout) view.findViewById(R.id.background);

        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps on the new thread so the calling thread is not blocked; an interrupt
                    // only prints the stack trace, and the change still happens.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fade-in is set and road_2 is applied as the background on the
                        // handler's thread.
                        background.setAnimation(fadeIn);
                        background.setBackgroundResource(R.drawable.road_2);
                    }
                });
            }
        };

        new Thread(task).start();
    }

    public void loadUserInfo() {
        // With no current user it navigates to section 0 but does not return, so the company name
        // below is still set.
        if(homeActivity.getCurrentUser() == null)
            homeActivity.navigateTo(0);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(homeActivity);
        String img = sharedPrefs.getString(getString(R.string.preference_company_image), "");

        companyName.setText(ActivityUtil.getCompanyName(getContext()));
    }
}
