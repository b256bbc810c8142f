// Stand-in for Google's sign-in service: the local account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
