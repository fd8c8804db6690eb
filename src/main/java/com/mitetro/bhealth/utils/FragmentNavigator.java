/*
 * Wraps one FragmentManager and one pending FragmentTransaction so that callers can queue add,
 * show and hide steps by tag and then commit them as one batch. beginTransaction must run first,
 * because every add, show and hide call writes into mFragmentTransaction. commitAllowingStateLoss
 * closes the batch.
 */
package com.mitetro.bhealth.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentNavigator {
    public FragmentTransaction mFragmentTransaction;
    public FragmentManager mFragmentManager;

    public FragmentNavigator(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    private void addFragment(FragmentTransaction ft, int container, Fragment fragment, String name) {
        ft.add(container, fragment, name);
    }

    public void beginTransaction() {
        mFragmentTransaction = mFragmentManager.beginTransaction();
    }

    public void commitAllowingStateLoss() {
        mFragmentTransaction.commitAllowingStateLoss();
    }

    public void hideFragment(String tag) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            hideFragment(fragment);
        }
    }

    /**
     * If no fragment already carries the tag, the given fragment is added to the container under
     * that tag. Otherwise the existing fragment is shown and the passed instance is ignored.
     */
    public void showFragment(String tag, Fragment fragment, int container) {
        Fragment temp = mFragmentManager.findFragmentByTag(tag);
        if (null == temp) {
            addFragment(mFragmentTransaction, container, fragment, tag);
        } else {
            showFragment(temp);
        }
    }

    public void hideFragment(Fragment fragment) {
        mFragmentTransaction.hide(fragment);
    }

    public void showFragment(Fragment fragment) {
        mFragmentTransaction.show(fragment);
    }
}
