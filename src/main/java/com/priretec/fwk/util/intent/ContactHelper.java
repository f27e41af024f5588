package com.priretec.fwk.util.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer or the mail app for a contact.
 */
public final class ContactHelper {

    private ContactHelper() {
    }

    public static void call(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void sendMail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
