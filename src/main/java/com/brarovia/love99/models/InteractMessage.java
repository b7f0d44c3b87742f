/*
 * Message record built either empty, leaving every field null, or from all seven values at once;
 * toString renders all seven.
 */
package com.brarovia.love99.models;

public class InteractMessage {
    public String content;

    public String id;

    public String pid;

    public String senderid;

    public String sender;

    public String time;

    public String pushType;

    /**
     * Argument order differs from field assignment order: content comes first in the parameters
     * and pushType last.
     */
    public InteractMessage(String content, String id, String pid, String senderid, String sender, String time,
                           String pushType) {
        this.pushType = pushType;
        this.content = content;
        this.id = id;
        this.pid = pid;
        this.senderid = senderid;
        this.sender = sender;
        this.time = time;
    }

    public InteractMessage() {
        super();
    }

    /**
     * pushType is printed without quotes while the rest are quoted, e.g. pushType=1, content='hi'.
     */
    @Override
    public String toString() {
        return "InteractMessage{" +
                "pushType=" + pushType +
                ", content='" + content + '\'' +
                ", id='" + id + '\'' +
                ", pid='" + pid + '\'' +
                ", senderid='" + senderid + '\'' +
                ", sender='" + sender + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

}
