package ru.pelraro.mrgservice.authentication.mygames.internal;

/**
 * The OAuth sign-in page of each service, production and dev.
 */
public enum AuthVariant {
    MY_GAMES("https://account.my.games/oauth2/"),
    MY_GAMES_DEV("https://account-dev.my.games/oauth2/"),
    VK_PLAY("https://account.vkplay.ru/oauth2/"),
    VK_PLAY_DEV("https://account-dev.vkplay.ru/oauth2/");

    public final String baseUrl;

    AuthVariant(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
