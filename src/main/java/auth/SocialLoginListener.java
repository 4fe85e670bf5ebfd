/*
 * Callbacks for the possible endings of a social sign-in, including two that need another step
 * from the user.
 */
package auth;

/**
 * How a Google or Facebook sign-in ended.
 */
public interface SocialLoginListener {
    void onError(String message);

    /** Signed in; the account still needs a phone number. */
    void onPhoneRequired();

    /** The email belongs to an account with a password, which the social account must join. */
    void onConnectRequired(String email);

    void onFinished();
}
