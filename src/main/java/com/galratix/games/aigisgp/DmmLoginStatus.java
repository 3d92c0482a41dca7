/*
 * DMM login states, exposed as getNumber() values through MainActivity.getDmmLoginActivityStatus.
 */
package com.galratix.games.aigisgp;

enum DmmLoginStatus {
    None(0),
    InProgress(1),
    LoggedIn(2),
    Failed(3),
    Canceled(4),
    ;

    private final int number;

    private DmmLoginStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
