/*
 * Shared string keys: a preference flag for whether the token reached the server, and a local
 * broadcast action for registration completion.
 */
package elvora.com.cracknel.gcm;

public class QuickstartPreferences {
    public static final java.lang.String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
