/*
 * A MutableLiveData that sets an atomic pending flag to true before each setValue is passed on to
 * the normal implementation.
 */
package com.billing;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent extends MutableLiveData {

    private final AtomicBoolean mPending = new AtomicBoolean(false);



    @Override
    public void setValue(Object o) {
        mPending.set(true);
        super.setValue(o);
    }

}
