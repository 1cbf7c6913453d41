// Stand-in for an R8-renamed Firebase Messaging internal that FirebaseMessaging.m holds (never used here).
package com.google.firebase.messaging;

public final class a_2 {
    private a_2() {
    }
}
