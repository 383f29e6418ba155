/*
 * Process-wide entry point that exposes token queries, command transactions, authentication and
 * Android Keystore signatures. initialize must run before getInstance, and it installs the
 * singleton under double-checked locking. The singleton gets a supplier chain: PubKeySupplier
 * reads the app's pub_key meta-data, and NativeFactory passes that value, with the application
 * context, to a new HKENative. Instance methods obtain the native object through that supplier on
 * each call. getSignature does not use the native side and works only with the platform key
 * stores.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.log.LogConfig;
import cn.com.lorvatix.sdk.hke.log.Logger;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.Lazy;
import cn.com.lorvatix.sdk.hke.util.Preconditions;
import cn.com.lorvatix.sdk.hke.util.Supplier;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;

public class HKEManager {

    /**
     * Transaction type for the authenticate command in transact, and also the result code that
     * makes HKENative.authenticate remap the biometry state.
     */
    public static final int AUTHENTICATE_TXCODE = 6001;

    /**
     * Guards singleton creation. instance is volatile, so a thread that sees it non-null outside
     * the lock also sees a fully constructed manager.
     */
    public static final Object LOCK = new Object();
    public volatile static HKEManager instance;
    public final Supplier<HKENative> nativeSupplier;

    /**
     * Sets the logger to ERROR level on every call, even when the singleton already exists, and
     * later calls with another context change nothing else. The null check is repeated inside the
     * lock so two racing threads build only one manager.
     */
    public static void initialize(Context context) {
        (Logger.config = LogConfig.DEFAULT).level = Log.ERROR;
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    // PubKeySupplier and NativeFactory only store their inputs when constructed;
                    // reading meta-data and creating HKENative happen in their get methods.
                    Lazy<String> pubKey = new Lazy<>(new PubKeySupplier(context));
                    instance = new HKEManager(new Lazy<>(new NativeFactory(context, pubKey)));
                }
            }
        }
    }

    /**
     * Fails fast with IllegalStateException until initialize has run.
     */
    public static HKEManager getInstance() {
        if (null == instance) {
            throw new IllegalStateException("Please call initialize first");
        }
        return instance;
    }

    public HKEManager(Supplier<HKENative> nativeSupplier) {
        this.nativeSupplier = nativeSupplier;
    }


    public boolean hasKey(String tokenId) {
        return nativeSupplier.get()._1b96f6a29fc0fa106b7dd42e511380abe9e94fd0(tokenId);
    }

    /**
     * Returns a Signature ready to sign with the EC key stored for tokenId. It returns null below
     * API 23, when the AndroidKeyStoreBCWorkaround provider is not registered, or when a
     * GeneralSecurityException occurs, which is logged as a warning. Other exceptions propagate to
     * the caller.
     */
    public Signature getSignature(String tokenId, boolean create) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }
            if (Security.getProvider("AndroidKeyStoreBCWorkaround") == null) {
                return null;
            }
            Preconditions.checkArgument(!TextUtils.isEmpty(tokenId), 269561857);
            String alias = KeyStoreHelper.getAlias(tokenId);
            Signature signature = Signature.getInstance("SHA256withECDSA", "AndroidKeyStoreBCWorkaround");
            KeyStore keyStore = KeyStoreHelper.getKeyStore();
            // With create true, a fresh EC key pair is generated under the alias before initSign.
            // With false, initSign uses whatever key the alias already holds.
            if (create) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                KeyStoreHelper.generateKeyPair(generator, alias);
            }
            KeyStoreHelper.initSign(keyStore, signature, alias);
            return signature;
        } catch (GeneralSecurityException ex) {
            Logger.warn(HKEManager.class, ex.getLocalizedMessage());
        }
        return null;
    }

    public String transact(CommandRequest request) {
        return nativeSupplier.get().transact(request);
    }

    public HKEApiResult authenticate(TokenSession tokenSession) {
        return nativeSupplier.get().authenticate(tokenSession);
    }

    /**
     * Reads the pub_key string from the application's manifest meta-data. It returns an empty
     * string when there is no meta-data bundle or no such key, and a NameNotFoundException for the
     * app's own package becomes an IllegalStateException.
     */
    public static final class PubKeySupplier implements Supplier<String> {

        public final Context appContext;

        public PubKeySupplier(Context context) {
            // Keeps the application context so the supplier does not hold on to an Activity.
            appContext = context.getApplicationContext();
        }

        @Override
        public final String get() {
            String pubKey;
            try {
                Bundle bundle = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;

                if (bundle == null) {
                    pubKey = null;
                } else {
                    pubKey = bundle.getString("pub_key");
                }
            } catch (PackageManager.NameNotFoundException ex) {
                throw new IllegalStateException(ex.getLocalizedMessage());
            }
            return pubKey == null ? "" : pubKey;
        }

    }

    /**
     * Builds a new HKENative on each get, passing the application context and the key supplier's
     * current value. The HKENative constructor then loads and initialises the native side.
     */
    public static final class NativeFactory implements Supplier<HKENative> {

        public final Context appContext;

        public final Supplier<String> keySupplier;

        public NativeFactory(Context context, Supplier<String> keySupplier) {
            appContext = context.getApplicationContext();
            this.keySupplier = keySupplier;
        }

        @Override
        public final HKENative get() {
            return new HKENative(appContext, keySupplier.get());
        }
    }

}
