/*
 * Supplies pager pages from a list held by reference, so changes to that list change what the
 * pager shows. Each element must be a Fragment, or getItem throws ClassCastException when it
 * casts.
 */
package com.talbetec.angelwx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter
{

	List<Object> mFragements;
	FragmentManager fm;
	public FragmentAdapter(FragmentManager fm,List<Object> fragments)
	{
		super(fm);
		this.mFragements = fragments;
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position)
	{
		return (Fragment) mFragements.get(position);
	}

	@Override
	public int getCount()
	{
		return mFragements.size();
	}

}
