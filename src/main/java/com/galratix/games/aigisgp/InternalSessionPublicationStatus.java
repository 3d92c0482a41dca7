/*
 * Numbered states for internal session publication, separating API failure from SDK failure.
 */
package com.galratix.games.aigisgp;

enum InternalSessionPublicationStatus {
    None(0),
    InProgress(1),
    Published(2),
    ApiFailed(3),
    SdkFailed(4),
    ;

    private final int number;

    private InternalSessionPublicationStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
