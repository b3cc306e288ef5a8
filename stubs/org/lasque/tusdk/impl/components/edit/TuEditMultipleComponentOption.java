/* Stand-in for the photo SDK's editor component options: holds the editor option. */
package org.lasque.tusdk.impl.components.edit;

public class TuEditMultipleComponentOption {
    private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();

    public TuEditMultipleOption editMultipleOption() {
        return editMultipleOption;
    }
}
