// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// a part of a chart that can be switched off. a(boolean) = setEnabled.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** setEnabled */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
