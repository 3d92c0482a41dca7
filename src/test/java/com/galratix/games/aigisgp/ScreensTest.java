/*
 * Checks MainActivity's own UI answers under Robolectric: the exit dialog on back, the spinner
 * across pause and resume, the text input overlay with its filter and length cap, the browser and
 * mail intents, and the signature getters. Most UI changes are posted to the main looper, so each
 * test idles it before looking at dialogs or views. The controller is kept so that tests can drive
 * the lifecycle.
 */
package com.galratix.games.aigisgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The activity's own screens and answers: exit dialog, spinner, text input, browser, mailer, signature. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume; the controller is kept for the pause and resume
        // below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void backAsksAndOkFinishes() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The latest shown dialog is the exit prompt, and clicking its positive button finishes
        // the activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spinnerShowsHidesAndComesBackOnResume() {
        activity.showProgress();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isProgressShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        // A second showProgress dismisses the first dialog and shows a new one.
        activity.showProgress();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        first = ShadowDialog.getLatestDialog();

        // After pause and resume the spinner shows again in a different dialog instance.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isProgressShowing());
        assertTrue(ShadowDialog.getLatestDialog() != first);

        activity.hideProgress();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isProgressShowing());
    }

    private ViewGroup showKeyboard(int filterType, int maxLength) {
        activity.showKeyboard("", "name", filterType, maxLength);
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the last child added to the content view. Its first child is the EditText
        // and its second the done button.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void keyboardFiltersCutsAndCompletes() {
        // Filter type 1 accepts "abc123" but drops the whole "ab-c" append, so the text stays
        // "abc123". maxLength 0 sets no cap here.
        ViewGroup overlay = showKeyboard(1, 0);
        EditText editText = (EditText) overlay.getChildAt(0);
        editText.append("abc123");
        editText.append("ab-c");
        assertEquals("abc123", activity.getInputText());
        assertFalse(activity.isInputCompleted());

        Button done = (Button) overlay.getChildAt(1);
        assertEquals("完了", done.getText().toString());
        // Done marks the input complete and removes the overlay, and the text is kept.
        done.performClick();
        assertTrue(activity.isInputCompleted());
        assertNull(overlay.getParent());
        assertEquals("abc123", activity.getInputText());

        // Filter type 0 lets the hyphen through, and maxLength 4 cuts "ab-cdef" to "ab-c". Opening
        // another keyboard resets completion and removes the previous overlay.
        overlay = showKeyboard(0, 4);
        editText = (EditText) overlay.getChildAt(0);
        assertFalse(activity.isInputCompleted());
        editText.append("ab-cdef");
        assertEquals("ab-c", activity.getInputText());
        showKeyboard(0, 0);
        assertNull(overlay.getParent());
    }

    @Test
    public void browserAndMailer() {
        activity.openURL("https://example.invalid/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.invalid/news"), view.getData());

        // The send intent is wrapped in a chooser, and its selector holds a bare mailto: URI.
        activity.launchMailer("support@example.invalid", "subject", "text");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"support@example.invalid"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("mailto:"), send.getSelector().getData());
    }

    @Test
    public void signatureAnswers() {
        // Robolectric's package info is edited in place so that the activity reads this signature.
        // gD0AA0AEF_2B7F10C4 returns the same string the signature was built from, and
        // g2DC8F395_2B7F10C4 returns its hashCode.
        Signature signature = new Signature("308201a2a003020102");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {signature};
        assertEquals(signature, activity.getPackageSignature());
        assertEquals("308201a2a003020102", activity.gD0AA0AEF_2B7F10C4());
        assertEquals(signature.hashCode(), activity.g2DC8F395_2B7F10C4());
    }
}
