// Stand-in for Branch's BranchUniversalObject: the content type of a referral callback (none is ever made).
package io.branch.indexing;

public class BranchUniversalObject {
}
