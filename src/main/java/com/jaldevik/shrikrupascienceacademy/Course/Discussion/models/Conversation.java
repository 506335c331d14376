package com.jaldevik.shrikrupascienceacademy.Course.Discussion.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one course discussion, in the order they arrived.
 */
public class Conversation {
    private final List<Message> listMessageData = new ArrayList<>();

    public List<Message> getListMessageData() {
        return listMessageData;
    }
}
