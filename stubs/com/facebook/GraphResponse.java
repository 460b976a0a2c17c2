/* Stand-in for a Facebook Graph API response; none comes here (see GraphRequest). */
package com.facebook;

public class GraphResponse {
}
