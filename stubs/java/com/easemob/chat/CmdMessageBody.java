/* Stand-in for the EaseMob chat SDK (2.x): the body of a command (CMD) message: its action; the values travel as
 * the message's attributes. */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
