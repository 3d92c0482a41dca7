/*
 * OLG id validation states; callers read getNumber() through
 * MainActivity.getOlgIdValidationStatus, and the login code sets InProgress, Valid and Failed.
 */
package com.galratix.games.aigisgp;

enum OlgIdValidationStatus {
    None(0),
    InProgress(1),
    Valid(2),
    FailedOnCheckingUser(3),
    FailedOnCallbackRequest(4),
    Failed(5),
    InProgressRegisterProfile(6),
    RegisteredUserProfile(7),
    ;

    private final int number;

    OlgIdValidationStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
