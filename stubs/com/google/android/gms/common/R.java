// Stand-in for the R class that an app build generates for play-services-basement, whose AAR
// ships none: StringResourceValueReader reads this string's package. The id is pinned in
// src/main/res/values/public.xml.
package com.google.android.gms.common;

public final class R {
    private R() {
    }

    public static final class string {
        public static int common_google_play_services_unknown_issue = 0x7f100000;

        private string() {
        }
    }
}
