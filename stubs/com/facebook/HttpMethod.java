/* Stand-in for Facebook's Graph API methods. */
package com.facebook;

public enum HttpMethod {
    GET
}
