/* Stand-in for the EaseMob chat SDK (2.x): the error codes the stand-in reports. */
package com.easemob;

public class EMError {
    /** login with an empty user name or password */
    public static final int INVALID_PASSWORD_USERNAME = -1005;
    /** sending while nobody is logged in */
    public static final int UNABLE_CONNECT_TO_SERVER = -1003;
    /** the account logged in on another device */
    public static final int CONNECTION_CONFLICT = -1014;
}
