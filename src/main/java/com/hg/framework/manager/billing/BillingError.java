package com.hg.framework.manager.billing;

/**
 * Why a purchase failed, as the billing back-ends report it to BillingManager.
 */
public class BillingError {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_USER_CANCELED = 1;
    public static final int ERROR_ITEM_UNAVAILABLE = 2;
    public static final int ERROR_ITEM_ALREADY_OWNED = 3;
    public static final int ERROR_ITEM_NOT_OWNED = 4;
    /** The purchase did not pass its signature check. */
    public static final int ERROR_DEVELOPER_ERROR = 5;
    /** The store cannot be reached (no billing module). */
    public static final int ERROR_BILLING_UNAVAILABLE = 6;
}
