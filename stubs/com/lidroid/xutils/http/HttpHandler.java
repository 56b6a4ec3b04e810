// Stand-in for xUtils 2's HttpHandler: the app only names the type (an unused field).
package com.lidroid.xutils.http;

/**
 * Empty, unlike the library's handler, which can cancel its request.
 */
public class HttpHandler<T> {
}
