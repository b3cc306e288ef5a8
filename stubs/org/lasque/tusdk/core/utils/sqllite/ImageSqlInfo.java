/* Stand-in for the photo SDK's image record: an image file on disk. */
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public String path;
}
