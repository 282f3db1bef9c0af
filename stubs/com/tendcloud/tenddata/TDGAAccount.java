/*
 * Stand-in for the TalkingData game analytics service (not rebuilt): it logs what it is given,
 * under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS,
        REGISTERED
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    /**
     * This stub only logs and wraps the id; TalkingData's SDK reports the account to its service.
     */
    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String name) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " name=" + name);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " type=" + type);
    }

    public void setGameServer(String server) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " server=" + server);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " level=" + level);
    }
}
