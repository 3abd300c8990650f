/*
 * Single-method callback that is handed a long count through transferred.
 */
package com.calvovan.utils;

public interface ProgressListener {
    void transferred(long num);

}
