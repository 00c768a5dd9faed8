/*
 * Routes lifecycle events to a BillingClientLifecycle: ON_CREATE calls create and ON_DESTROY calls
 * destroy. Each call happens when no MethodCallsLogger is given or the logger approves it. All
 * other events, and every onAny pass, do nothing.
 */
package com.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingClientLifecycle_LifecycleAdapter implements GeneratedAdapter {
    final BillingClientLifecycle mReceiver;

    BillingClientLifecycle_LifecycleAdapter(BillingClientLifecycle receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass has nothing to call, because create and destroy are bound only to their
        // specific events.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                // A logger that has already recorded this method returns false from approveCall,
                // which stops a repeated call for the same event.
                if (!hasLogger || logger.approveCall("create", 1)) {
                    mReceiver.create();
                }

            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.approveCall("destroy", 1)) {
                    mReceiver.destroy();
                }

            }
        }
    }
}
