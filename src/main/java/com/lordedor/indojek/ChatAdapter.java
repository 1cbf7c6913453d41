/*
 * Adapts ChatMessage items under a Firebase database reference for a list view, handing the
 * activity and reference to DatabaseListAdapter.
 */
package com.lordedor.indojek;

import adapter.DatabaseListAdapter;

import android.app.Activity;

import app.handlers.ChatMessage;

import com.google.firebase.database.DatabaseReference;

public final class ChatAdapter extends DatabaseListAdapter<ChatMessage> {

    public ChatAdapter(Activity activity, DatabaseReference ref) {
        super(activity, ref);
    }

}
