/*
 * Wraps a native library that is loaded once when the class loads; libLoaded records whether
 * loading succeeded, so callers can avoid native calls that would fail. decryptApi turns a Base64
 * string into text by XOR with a key from native code. fullSecurityCheck compares a hash of the
 * app's signing certificate with a fixed value, then runs the native self-check.
 */
package com.cydanix.app;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Native 安全校验 — JNI
 */
public class NativeSecurity {

    private static boolean libLoaded = false;

    static {
        try {
            // Throwable is caught because a missing or incompatible library raises an Error, not
            // an Exception.
            System.loadLibrary("native_security");
            libLoaded = true;
        } catch (Throwable e) {
            libLoaded = false;
        }
    }

    // ===== JNI 原生方法 =====

    public static native String nativeGetEncryptedKey();

    /** 返回 XOR 密钥，供 decryptApi 解密使用 */
    private static native byte[] nativeGetXorKey();

    public static native String nativeGetConfigUrl();

    // ===== API 响应解密 =====

    public static String decryptApi(String base64Encrypted) {
        if (base64Encrypted == null || base64Encrypted.isEmpty()) return null;
        if (!libLoaded) return null;

        try {
            byte[] xorKeyBytes = nativeGetXorKey();
            byte[] encrypted = Base64.decode(base64Encrypted, Base64.NO_WRAP);
            byte[] decrypted = new byte[encrypted.length];
            for (int i = 0; i < encrypted.length; i++) {
                // The key repeats over the data: byte i uses key byte i mod key length, so with a
                // 4-byte key, byte 9 uses key byte 1. Any failure, including bad Base64 input,
                // ends in the catch and returns null.
                decrypted[i] = (byte) (encrypted[i] ^ xorKeyBytes[i % xorKeyBytes.length]);
            }
            return new String(decrypted, "UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    // ===== 安全自检 =====

    public static native int nativeSecurityCheck(Context context);

    // ===== 完整安全检查 (签名 + Native 自检) =====

    private static final String EXPECTED_SIGNATURE_SHA1 = "80DFF333C7EC709E93AAECD758CABB5A91052D42";

    public static boolean fullSecurityCheck(Context context) {
        // 1. Java 层签名校验（快速，无需 Native）
        try {
            android.content.pm.PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES);
            android.content.pm.Signature[] sigs = pkgInfo.signatures;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // Only the first signature is hashed. Each digest byte becomes two uppercase hex
            // digits to match the format of the constant.
            byte[] digest = md.digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            if (!sb.toString().equals(EXPECTED_SIGNATURE_SHA1)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // 2. Native 层校验（需确认 lib 已加载成功后才调用）
        if (libLoaded) {
            try {
                // A nonzero native result fails the check. If the native method cannot be linked,
                // the error is ignored and the Java-side result alone decides.
                int result = nativeSecurityCheck(context);
                if (result != 0) {
                    Log.e("NativeSecurity", "Check failed: " + result);
                    return false;
                }
            } catch (UnsatisfiedLinkError ignored) {}
        }

        return true;
    }

    public static boolean isLibLoaded() {
        return libLoaded;
    }
}
