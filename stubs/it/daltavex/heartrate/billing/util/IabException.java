/*
 * Stand-in for the in-app billing helper package: the phone's app store is not rebuilt here.
 * A billing call that failed, carrying its result.
 */
package it.daltavex.heartrate.billing.util;

public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
