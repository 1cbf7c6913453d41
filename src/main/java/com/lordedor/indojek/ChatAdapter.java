package com.lordedor.indojek;

import adapter.DatabaseListAdapter;

import android.app.Activity;

import app.handlers.ChatMessage;

import database.CancelHandler;

/**
 * List adapter over ChatMessage items read from the given database reference.
 */
public final class ChatAdapter extends DatabaseListAdapter<ChatMessage> {

    public ChatAdapter(Activity activity, CancelHandler ref) {
        super(activity, ref);
    }

}
