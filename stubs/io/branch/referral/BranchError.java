// Stand-in for Branch's BranchError: the error type of a referral callback (none is ever made).
package io.branch.referral;

public class BranchError {
}
