/*
 * Immutable player record with the id and nick parsed from a user response; either one is null
 * when the response lacked it.
 */
package ru.pelraro.mrgservice.authentication;

public final class MRGSUser {
    private final String userId;
    private final String nick;

    public MRGSUser(String userId, String nick) {
        this.userId = userId;
        this.nick = nick;
    }

    public String getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }
}
