/*
 * Turns LeanCloud numeric error codes into Android string resource ids for the message a screen
 * shows, and hands exception parsing to ParseObjectUtils. The named constants are the codes the
 * switch recognises, several of them share one message, and any other code gets the unknown-error
 * string.
 */
package com.mitetro.bhealth.api;

import androidx.annotation.StringRes;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.ParseObjectUtils;

/**
 * LeanCloud error codes and the message shown for each.
 */
public class LCStatusCode {
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_EMAIL = 125;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_TAKEN = 203;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_NOT_FOUND = 211;
    public static final int EMAIL_NOT_VERIFIED = 216;
    public static final int TOO_MANY_LOGIN_FAILURES = 219;

    public static String parseException(Throwable throwable) {
        return ParseObjectUtils.parseException(throwable);
    }

    @StringRes
    public static int getCodeMessage(int code) {
        // Grouped cases share a message: INVALID_EMAIL and EMAIL_NOT_FOUND both give
        // email_invalid, USERNAME_TAKEN and EMAIL_TAKEN both give lc_error_email_taken, and
        // OBJECT_NOT_FOUND gives the same text as USER_NOT_FOUND. A code not listed, such as 999
        // or a negative value, returns lc_error_unknown.
        switch (code) {
            case CONNECTION_FAILED:
                return R.string.lc_error_connection;
            case INVALID_EMAIL:
            case EMAIL_NOT_FOUND:
                return R.string.email_invalid;
            case USERNAME_TAKEN:
            case EMAIL_TAKEN:
                return R.string.lc_error_email_taken;
            case USERNAME_PASSWORD_MISMATCH:
                return R.string.lc_error_password;
            case OBJECT_NOT_FOUND:
            case USER_NOT_FOUND:
                return R.string.lc_error_user_not_found;
            case EMAIL_NOT_VERIFIED:
                return R.string.lc_error_email_not_verified;
            case TOO_MANY_LOGIN_FAILURES:
                return R.string.email_to_many;
            default:
                return R.string.lc_error_unknown;
        }
    }
}
