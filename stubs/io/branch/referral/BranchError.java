// Stand-in for the Branch SDK's BranchError: the error a session init may answer with (the
// stand-in's session never fails).
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
