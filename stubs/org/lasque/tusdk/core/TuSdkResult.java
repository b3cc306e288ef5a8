/* Stand-in for the photo SDK's component result: the picked or produced images. */
package org.lasque.tusdk.core;

import java.util.List;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class TuSdkResult {
    public List<ImageSqlInfo> images;
    public ImageSqlInfo imageSqlInfo;
}
