/*
 * Declares an empty interface with no methods or constants.
 */
package com.stfalcon.imageviewer.c;

public interface a {

}
