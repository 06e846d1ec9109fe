package de.renrira.onedrive;

/**
 * All the scopes in OneDrive user needs to login to.
 */
public final class OneDriveScopes {
    /**
     * All three scopes are requested together at sign-in.
     */
    public static final String[] SCOPES = { "wl.signin", "wl.skydrive_update", "wl.offline_access" };
}
