// Stand-in for Firebase Auth's GoogleAuthCredential: a Google ID token to sign in with.
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {
    final String idToken;

    public GoogleAuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
    }
}
