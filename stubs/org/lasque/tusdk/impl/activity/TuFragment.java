/* Stand-in for the photo SDK's fragment base: a plain screen description. */
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}
