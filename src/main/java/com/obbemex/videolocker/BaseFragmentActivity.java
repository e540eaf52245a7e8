/*
 * Activity base that caches the support FragmentManager in onCreate and offers shortcuts to find,
 * add and remove fragments. The helpers rely on that cached manager, so they can only be used
 * after onCreate has run.
 */
package com.obbemex.videolocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseFragmentActivity extends MyFragmentActivity {

    protected FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }
    
    public Fragment findFragmentById(int id) {
    	return mFragmentManager.findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    public void addFragment(int containerId, Fragment fragment) {
    	// commit schedules the transaction rather than running it, so a lookup right after this
    	// call may not see the fragment yet.
    	mFragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
    
    /**
     * Adds the fragment under a tag but with no container, so it gets no view in the layout.
     */
    public void addFragment(String tag, Fragment fragment) {
    	mFragmentManager.beginTransaction().add(fragment, tag).commit();
    }
    
    public void removeFragment(Fragment frag) {
    	mFragmentManager.beginTransaction().remove(frag).commit();
    }
    
    public void removeFragmentIfExist(String tag) {
    	Fragment frag = findFragmentByTag(tag);
    	if (frag != null) {
    		removeFragment(frag);
    	}
    }
    
    public boolean isFragmentExist(String tag) {
    	return findFragmentByTag(tag) != null;
    }
}
