/*
 * Carries a success flag and two texts, message and error, through plain getters and setters.
 * Nothing is checked or derived here, so the code that fills it decides which text goes with which
 * outcome.
 */
package com.mitetro.bhealth.bean.response;

/**
 * The partner cloud's answer, as ParseObjectUtils.parseBodimetricsResponse reads it.
 */
public class BodimetricsResponse {
    private boolean success;
    private String message;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
