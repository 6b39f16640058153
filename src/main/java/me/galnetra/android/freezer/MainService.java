package me.galnetra.android.freezer;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import me.galnetra.android.freezer.core.CoreService;

/**
 * Watches which app is in the foreground. When the app launched from the list leaves it, that
 * app is frozen again (CoreService checks the freeze-when-exit setting).
 */
public class MainService extends AccessibilityService {
    private String foregroundPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        if (!packageName.equals(foregroundPackage)) {
            if (foregroundPackage != null && foregroundPackage.equals(CoreService.launchedPackage)) {
                CoreService.launchedPackage = null;
                CoreService.requestFreezePackage(this, foregroundPackage);
            }
            foregroundPackage = packageName;
        }
    }

    @Override
    public void onInterrupt() {
    }
}
