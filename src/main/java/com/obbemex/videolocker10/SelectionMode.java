/*
 * Integer constants that tell a create mode (0) apart from an open mode (1).
 */
package com.obbemex.videolocker10;

public class SelectionMode {

	public final static int MODE_CREATE = 0;

	public final static int MODE_OPEN = 1;

}
