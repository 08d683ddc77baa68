package com.beldaria.learning;

import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

/**
 * The host's part that Robolectric (SDK 35) lacks: it parses an APK archive but cannot read its
 * signing certificates. getPackageArchiveInfo returns the parsed archive with the signers of its v1
 * signature, verified by java.util.jar (null, as on a device, when an entry is unsigned, altered or
 * signed by others), and signInstalledApp gives the installed app the certificate of the key that
 * signs the update (target/stand-ins/signing.cer). Use with {@code @Config(shadows = ArchiveSigners.class)}.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ArchiveSigners extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNING_CERTIFICATES);
        if (info == null || (flags & PackageManager.GET_SIGNING_CERTIFICATES) == 0) return info;
        Set<Signature> signers = v1Signers(path);
        if (signers == null) return null;
        info.signingInfo = signingInfo(signers.toArray(new Signature[0]));
        return info;
    }

    public static void signInstalledApp(Context context) throws IOException {
        Signature certificate = new Signature(Files.readAllBytes(Path.of(System.getProperty("stand-ins.dir"), "signing.cer")));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signingInfo =
                signingInfo(certificate);
    }

    private static Set<Signature> v1Signers(String path) {
        Set<Signature> signers = null;
        try (JarFile jar = new JarFile(path, true)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                // Reading the entry to its end checks its digest against the signed manifest.
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                CodeSigner[] codeSigners = entry.getCodeSigners();
                if (codeSigners == null) return null;
                Set<Signature> entrySigners = new HashSet<>();
                for (CodeSigner signer : codeSigners) {
                    entrySigners.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                }
                if (signers != null && !signers.equals(entrySigners)) return null;
                signers = entrySigners;
            }
        } catch (IOException | GeneralSecurityException | SecurityException e) {
            return null;
        }
        return signers;
    }

    private static SigningInfo signingInfo(Signature... signers) {
        SigningInfo info = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info)).setSignatures(signers);
        return info;
    }
}
