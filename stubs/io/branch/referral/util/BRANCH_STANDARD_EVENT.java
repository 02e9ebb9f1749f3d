// Stand-in for the Branch SDK's BRANCH_STANDARD_EVENT: the standard events the code logs.
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    PURCHASE
}
