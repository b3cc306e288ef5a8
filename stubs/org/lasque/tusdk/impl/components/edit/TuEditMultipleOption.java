/* Stand-in for the photo SDK's editor options: album saving and turned-off modules. */
package org.lasque.tusdk.impl.components.edit;

import java.util.EnumSet;
import java.util.Set;

import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * Holds the album flag and a set of disabled editor modules.
 */
public class TuEditMultipleOption {
    private boolean saveToAlbum;
    private final Set<TuEditActionType> disabled = EnumSet.noneOf(TuEditActionType.class);

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    public void disableModule(TuEditActionType type) {
        disabled.add(type);
    }
}
