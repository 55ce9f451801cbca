/* Stand-in for KJFrame's KJDB: the project only declares a field of this type and never opens one. */
package org.kymjs.kjframe;

public class KJDB {
}
