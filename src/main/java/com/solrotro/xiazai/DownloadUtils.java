/*
 * Declares an empty utility class with no fields or methods.
 */
package com.solrotro.xiazai;

public class DownloadUtils {
}
