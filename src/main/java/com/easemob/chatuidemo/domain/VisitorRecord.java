package com.easemob.chatuidemo.domain;

import com.brarovia.love99.FreshApplication;
import com.easemob.easeui.domain.EaseUser;

/**
 * 陌生人访问
 */
public class VisitorRecord extends EaseUser {
    /**
     * Hands the current FreshApplication token to the EaseUser constructor.
     */
    public VisitorRecord(String username) {
        super(FreshApplication.getsInstance().getToken());
    }

}
