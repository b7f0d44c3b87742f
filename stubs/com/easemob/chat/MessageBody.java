// Stand-in for the Easemob IM SDK's message body base type (com.easemob.chat.MessageBody).
package com.easemob.chat;

import java.io.Serializable;

/** toString() gives the text shown for the message. */
public abstract class MessageBody implements Serializable {
}
