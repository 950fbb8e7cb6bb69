package com.lanlarex.tiyatir.model;

/**
 * Invite binding state, with the inviter's id and the invite date.
 */
public class SPBindState {
    public boolean state;
    public int inviter_id;
    public String invite_date;
}
