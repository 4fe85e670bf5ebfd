/*
 * Matches the whole address against Android's built-in email pattern; the address must not be
 * null.
 */
package app.order;

import android.util.Patterns;

/** Checks the form of an email address. */
public class EmailValidator {
    public boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
