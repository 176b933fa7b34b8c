/*
 * Builds the launcher screen. After the layout is set, it puts a new HomeScreenFragment into a
 * one-item list and gives that list, with the support fragment manager, to InitPagerAdapter on the
 * pager view. The layout has to be set first, or findViewById returns no pager.
 */
package com.ellavio.nemt_silver.Activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_silver.Adapters.InitPagerAdapter;
import com.ellavio.nemt_silver.Fragments.HomeScreenFragment;
import com.ellavio.nemt_silver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one pager whose only page is the home screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new HomeScreenFragment());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new InitPagerAdapter(getSupportFragmentManager(), fragments));
    }
}
