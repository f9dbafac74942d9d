/*
 * Builds a text fingerprint of the app's signing certificates from its own package info, and
 * returns an empty string if the package or the digest algorithm cannot be found.
 */
package app.signing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureHasher {
    public static final SignatureHasher INSTANCE = new SignatureHasher();

    private SignatureHasher() {
    }

    // Base64 SHA-1 digests of the app's signing certificates, joined by ':'
    public static final String getSignatureHash(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            StringBuilder sb = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            for (Signature signature : signatures) {
                md.update(signature.toByteArray());
                // digest() resets the MessageDigest, so each certificate is hashed on its own;
                // Base64.DEFAULT ends each encoding with a newline, which sits before each colon.
                sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
                sb.append(":");
            }
            // Drops the trailing colon; with no signatures the builder stays empty and an empty
            // string is returned.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
