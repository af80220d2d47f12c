/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
