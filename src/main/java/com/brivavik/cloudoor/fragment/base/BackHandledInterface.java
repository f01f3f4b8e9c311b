/*
 * Implemented by activities that host a BackHandledFragment, which reports itself from onStart.
 */
package com.brivavik.cloudoor.fragment.base;

public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
