package com.brivavik.cloudoor.fragment.base;

import android.os.Bundle;

public abstract class BackHandledFragment extends BaseFragment {

    protected BackHandledInterface host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.host = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        host.setSelectedFragment(this);
    }

    /**
     * put the logic you want to do onBackPressed in the method of your fragments
     * 
     * @return true if you want to consume this event, false if you let the Activity manages it (and press Back one more
     *         time to display the next Fragment in the stack)
     */
    public abstract boolean onBackPressed();
}
