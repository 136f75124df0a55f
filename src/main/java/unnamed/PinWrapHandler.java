/*
 * Both calls check their arguments on the calling thread. The key derivation and cipher then run
 * on one worker thread, so calls finish one at a time in arrival order, and the outcome is posted
 * to the main looper. wrap draws a new random salt and nonce on each call and packs them in front
 * of the ciphertext. unwrap splits the blob at the same offsets and derives the key again, and
 * GCM's tag check fails for any other PIN.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pin_wrap channel: wrap seals a secret under a PIN (a PBKDF2 key, AES-GCM), unwrap opens it.
 * The work runs on executor and the reply comes on the main thread; a wrong PIN or a damaged
 * blob replies the error "bad_pin".
 */
public final class PinWrapHandler implements CallHandler {
    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PinWrapHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        boolean wrap = call.method.equals("wrap");
        if (!wrap && !call.method.equals("unwrap")) {
            result.notImplemented();
            return;
        }
        // wrap reads the secret argument and unwrap reads the wrapped one, so a single null check
        // covers both.
        String key = wrap ? "secret" : "wrapped";
        String pin = call.argument("pin");
        String value = call.argument(key);
        if (pin == null || value == null) {
            result.error("bad_args", "pin and " + key + " are required", null);
            return;
        }
        executor.execute(() -> {
            try {
                String out = wrap ? wrap(pin, value) : unwrap(pin, value);
                handler.post(() -> result.success(out));
            } catch (GeneralSecurityException | RuntimeException e) {
                handler.post(() -> result.error("bad_pin", "the PIN does not open this secret", null));
            }
        });
    }

    private static Cipher cipher(int mode, String pin, byte[] salt, byte[] iv) throws GeneralSecurityException {
        // 20000 rounds of PBKDF2 with HMAC-SHA256 over the PIN and salt give a 256-bit AES key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 20000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag is appended on encrypt and checked on decrypt, where a wrong key throws
        // AEADBadTagException.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** Base64 of salt (16 bytes), nonce (12 bytes) and the sealed secret. */
    public static String wrap(String pin, String secret) throws GeneralSecurityException {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, pin, salt, iv).doFinal(secret.getBytes(Charsets.UTF_8));
        // 28 is the salt plus nonce length (16 + 12); for example, a 5-byte secret seals to 21
        // bytes, which gives a 49-byte blob.
        return Base64.encodeToString(ByteBuffer.allocate(28 + sealed.length).put(salt).put(iv).put(sealed).array(), Base64.NO_WRAP);
    }

    public static String unwrap(String pin, String wrapped) throws GeneralSecurityException {
        byte[] blob = Base64.decode(wrapped, Base64.NO_WRAP);
        // A blob shorter than the salt and nonce cannot be split, so it fails before any key
        // derivation.
        if (blob.length < 28) throw new GeneralSecurityException("too short");
        byte[] salt = Arrays.copyOfRange(blob, 0, 16);
        byte[] iv = Arrays.copyOfRange(blob, 16, 28);
        byte[] secret = cipher(Cipher.DECRYPT_MODE, pin, salt, iv).doFinal(blob, 28, blob.length - 28);
        return new String(secret, Charsets.UTF_8);
    }
}
