/*
 * Adapts the framework AccessibilityNodeProvider to a compat object whose methods take and return
 * AccessibilityNodeInfoCompat. The no-argument constructor picks a framework subclass by SDK level
 * and keeps it in impl. The framework calls that subclass, which calls back into this object's
 * overridable methods and unwraps their results. Subclasses override getAccessibilityNodeInfo,
 * findAccessibilityNodeInfosByText, performAction and findFocusNodeInfo; the base versions here
 * return null or false.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Helper for accessing {@link android.view.accessibility.AccessibilityNodeProvider} in a
 * backwards compatible fashion.
 */
public class AccessibilityNodeProviderCompat {
    /**
     * Holds the framework provider made by the no-argument constructor, or whatever object was
     * passed to the other constructor; it is null below API 16.
     */
    private final Object impl;
    
    /**
     * Creates a new instance.
     */
    public AccessibilityNodeProviderCompat() {
        // API 19 and up gets KitKatProvider, so findFocus is also routed back here. API 16 to 18
        // get JellyBeanProvider. Below 16 there is no framework provider class, so impl stays
        // null.
        if (Build.VERSION.SDK_INT >= 19) {
            impl = new KitKatProvider(this);
        } else if (Build.VERSION.SDK_INT >= 16) {
            impl = new JellyBeanProvider(this);
        } else {
            impl = null;
        }
    }
    
    /**
     * @param provider The provider.
     */
    public AccessibilityNodeProviderCompat(Object provider) {
        impl = provider;
    }
    
    /**
     * Returns the provider.
     * 
     * @return The provider.
     */
    public Object getProvider() {
        // Callers must allow for null, which the no-argument constructor leaves on devices below
        // API 16.
        return impl;
    }
    
    /**
     * The default returns null, which JellyBeanProvider passes on to the framework as "no node".
     */
    public AccessibilityNodeInfoCompat getAccessibilityNodeInfo(int virtualViewId) {
        return null;
    }
    
    public AccessibilityNodeInfoCompat findFocusNodeInfo(int focus) {
        return null;
    }
    
    /**
     * A null result reaches the framework as null, not as an empty list.
     */
    public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        return null;
    }
    
    public boolean performAction(int virtualId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Passes framework calls on to the compat object and unwraps its AccessibilityNodeInfoCompat results.
     */
    static class JellyBeanProvider extends AccessibilityNodeProvider {
        /**
         * This is the compat object that every override forwards to. It is set once in the
         * constructor.
         */
        final AccessibilityNodeProviderCompat compat;

        JellyBeanProvider(AccessibilityNodeProviderCompat compat) {
            this.compat = compat;
        }
        
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            AccessibilityNodeInfoCompat info = compat.getAccessibilityNodeInfo(virtualViewId);
            
            if (info == null) {
                return null;
            }
            
            return info.unwrap();
        }
        
        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            List<AccessibilityNodeInfoCompat> r = compat.findAccessibilityNodeInfosByText(text, virtualViewId);
            if (r == null) {
                return null;
            }
            List<AccessibilityNodeInfo> rr = new ArrayList<AccessibilityNodeInfo>();
            // The size is read once into l, and each compat node is unwrapped in order, so rr has
            // the same length and order as r.
            for (int i=0, l=r.size(); i<l; ++i) {
                rr.add(r.get(i).unwrap());
            }
            return rr;
        }
        
        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return compat.performAction(virtualViewId, action, arguments);
        }
    }

    /**
     * Adds findFocus routing, which the framework calls from API 19. The other three calls are
     * inherited from JellyBeanProvider.
     */
    static class KitKatProvider extends JellyBeanProvider {
        KitKatProvider(AccessibilityNodeProviderCompat compat) {
            super(compat);
        }
        
        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            // focus is passed through unchanged, and a null answer stays null instead of being
            // unwrapped.
            AccessibilityNodeInfoCompat info = compat.findFocusNodeInfo(focus);
            
            if (info == null) {
                return null;
            }
            
            return info.unwrap();
        }
    }
}
