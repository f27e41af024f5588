// Stand-in for Restlet's org.restlet.data.ChallengeScheme (Restlet is not served): the HTTP Basic scheme alone.
package org.restlet.data;

public final class ChallengeScheme {

    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme();

    private ChallengeScheme() {
    }
}
