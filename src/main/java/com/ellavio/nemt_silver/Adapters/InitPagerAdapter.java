/*
 * Feeds a view pager from a fixed list of fragments: the page count is the list's size, and each
 * page is the fragment at that index, cast from the raw list.
 */
package com.ellavio.nemt_silver.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class InitPagerAdapter extends FragmentPagerAdapter
{
    private final List fragments;

    public InitPagerAdapter(FragmentManager fm, List fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return this.fragments.size();
    }
}
