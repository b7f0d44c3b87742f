package com.easemob.chatuidemo.domain;

import com.easemob.easeui.domain.EaseUser;

/**
 * 陌生人访问
 */
public class VisitorRecord extends EaseUser {
    /**
     * Hands the visitor's username to the EaseUser constructor.
     */
    public VisitorRecord(String username) {
        super(username);
    }

}
