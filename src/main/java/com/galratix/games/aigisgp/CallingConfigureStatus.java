/*
 * Numbered states for configuration checking; MainActivity returns getNumber(), so these numbers
 * are what callers see.
 */
package com.galratix.games.aigisgp;

enum CallingConfigureStatus {
    None(0),
    InProgress(1),
    Succeeded(2),
    Failed(3),
    Canceled(4),
    ;

    private final int number;

    CallingConfigureStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
