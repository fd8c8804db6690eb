package com.mitetro.bhealth.stub;

import com.mitetro.bhealth.data.RemoteRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a user with a patient record on the LeanCloud stand-in and logs the app in as that user
 * through the app's own email login, as a user who logged in earlier would be.
 */
public final class Accounts {
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "Passw0rd1";

    private Accounts() {
    }

    /** Puts the user and its patient record on the server; returns the patient's objectId. */
    public static String onServer() {
        String userId = StandIns.leanCloud().addUser(EMAIL, PASSWORD);
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", "Ann Lee");
        patient.put("firstName", "Ann");
        patient.put("lastName", "Lee");
        patient.put("unitType", 1);
        patient.put("user", LeanCloudServer.pointer("_User", userId));
        return StandIns.leanCloud().save("Patients", patient);
    }

    /** Returns the patient's objectId. */
    public static String signedIn() {
        String patientId = onServer();
        final Throwable[] error = {null};
        final boolean[] done = {false};
        RemoteRepository.Companion.getInstance().loginWithEmail(EMAIL, PASSWORD)
                .subscribe(ok -> done[0] = true, e -> error[0] = e);
        AppHost.until(() -> done[0] || error[0] != null);
        if (error[0] != null) {
            throw new IllegalStateException("login failed", error[0]);
        }
        return patientId;
    }
}
