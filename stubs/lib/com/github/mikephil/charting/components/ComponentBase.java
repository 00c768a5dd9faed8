// Stand-in for MPAndroidChart's chart component base (the served library is not available): a part of the
// chart that can be switched on and off. Only the members the app calls.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
