/* Stand-in for a Google Play services API that a client adds. */
package com.google.android.gms.common.api;

public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
