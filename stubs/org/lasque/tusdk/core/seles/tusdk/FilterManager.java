/* Stand-in for the photo SDK's filter manager: the plain renderer has no filters to load. */
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager {
    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }
}
