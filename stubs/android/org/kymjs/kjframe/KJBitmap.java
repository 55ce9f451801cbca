/* Stand-in for KJFrame's KJBitmap: the project only creates one and calls nothing on it. */
package org.kymjs.kjframe;

public class KJBitmap {
}
