/* Stand-in for the photo SDK's editor modules: the modules an editor option can turn off. */
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeSmudge,
    TypeVignette,
    TypeHolyLight,
    TypeHDR,
    TypeSharpness,
    TypeWipeFilter,
    TypeAperture
}
