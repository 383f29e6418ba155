// Stand-in for androidx.biometric.BiometricPrompt, which no reachable registry serves. It hands on
// to the framework's android.hardware.biometrics.BiometricPrompt; the negative button reports
// ERROR_NEGATIVE_BUTTON through onAuthenticationError, as the androidx prompt does.
package androidx.biometric;

import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import java.security.Signature;
import java.util.concurrent.Executor;

public class BiometricPrompt {
    public static final int ERROR_NEGATIVE_BUTTON = 13;

    private final FragmentActivity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(FragmentActivity activity, Executor executor,
            AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo info, CryptoObject crypto) {
        android.hardware.biometrics.BiometricPrompt prompt =
                new android.hardware.biometrics.BiometricPrompt.Builder(activity)
                        .setTitle(info.title)
                        .setNegativeButton(info.negativeButtonText, executor, (dialog, which) ->
                                callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON,
                                        info.negativeButtonText))
                        .setConfirmationRequired(info.confirmationRequired)
                        .build();
        prompt.authenticate(
                new android.hardware.biometrics.BiometricPrompt.CryptoObject(crypto.signature),
                new CancellationSignal(), executor,
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            android.hardware.biometrics.BiometricPrompt.AuthenticationResult r) {
                        // The framework's result is dropped, and this stub's AuthenticationResult
                        // is empty, unlike androidx's, which carries the CryptoObject so the
                        // unlocked Signature can be fetched.
                        callback.onAuthenticationSucceeded(new AuthenticationResult());
                    }
                });
    }

    /**
     * Only a Signature can be wrapped here and it has no getter, unlike androidx, whose
     * CryptoObject also takes a Cipher or Mac and offers getSignature().
     */
    public static class CryptoObject {
        private final Signature signature;

        public CryptoObject(Signature signature) {
            this.signature = signature;
        }
    }

    public static class AuthenticationResult {
        AuthenticationResult() {
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationFailed() {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }

    public static class PromptInfo {
        private final CharSequence title;
        private final CharSequence negativeButtonText;
        private final boolean confirmationRequired;

        PromptInfo(CharSequence title, CharSequence negativeButtonText,
                boolean confirmationRequired) {
            this.title = title;
            this.negativeButtonText = negativeButtonText;
            this.confirmationRequired = confirmationRequired;
        }

        public static class Builder {
            private CharSequence title;
            private CharSequence negativeButtonText;
            private boolean confirmationRequired = true;

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence negativeButtonText) {
                this.negativeButtonText = negativeButtonText;
                return this;
            }

            public Builder setConfirmationRequired(boolean confirmationRequired) {
                this.confirmationRequired = confirmationRequired;
                return this;
            }

            /** Without a negative button text the prompt cannot be built. */
            public PromptInfo build() {
                // Only the negative text is checked in this stub; androidx's build also throws
                // when the title is empty.
                if (negativeButtonText == null || negativeButtonText.length() == 0) {
                    throw new IllegalArgumentException("Negative text must be set and non-empty.");
                }
                return new PromptInfo(title, negativeButtonText, confirmationRequired);
            }
        }
    }
}
