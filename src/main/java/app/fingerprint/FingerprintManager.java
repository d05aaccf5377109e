/*
 * Chooses one fingerprint back end per process and routes availability checks and authentication
 * to it. init picks a module by platform level, and setModule keeps that module only when its
 * hardware is present. The query and authenticate calls read that shared module field, and while
 * it is null they return false or report a failure. The stored application context is used only to
 * load failure messages.
 */
package app.fingerprint;

import android.content.Context;
import android.os.Build;

import androidx.core.os.CancellationSignal;

import com.pelvomex.officemessenger.solution.R;

import java.util.concurrent.atomic.AtomicReference;

enum FingerprintManager {

    INSTANCE;

    /**
     * Replaces a null logger passed to init, so the modules built there always receive a non-null
     * logger.
     */
    public static final Fingerprint.Logger defaultLogger = new NoOpLogger();
    private FingerprintModule module;
    /**
     * Holds the signal of the latest authenticate call; each call replaces it with a new one.
     */
    private AtomicReference<CancellationSignal> cancellationSignal;
    private Context context;

    FingerprintManager() {
        this.cancellationSignal = new AtomicReference<>();
    }

    /**
     * Loads the Spass module by reflection. Any failure, such as the class being absent, is
     * swallowed and leaves the current module unchanged.
     */
    private void loadSpassModule(Context context, Fingerprint.Logger logger) {
        try {
            FingerprintModule module =  (FingerprintModule) Class.forName("com.github.ajalt.reprint.module.spass.SpassReprintModule").getConstructor(new Class[]{Context.class, Fingerprint.Logger.class}).newInstance(new Object[]{context, logger});

            setModule(module);
        } catch (Exception e) {
        }
    }

    public void init(Context context, Fingerprint.Logger logger) {
        // Stored before the early return, so message lookups work even when init is repeated or
        // the platform is too old for a module.
        this.context = context.getApplicationContext();
        // Once a module is set, later init calls only refresh the context. Below API 17, init
        // chooses no module at all.
        if (module != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            return;
        }
        if (logger == null) {
            logger = defaultLogger;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadSpassModule(context, logger);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            MarshmallowFingerprintModule mod = new MarshmallowFingerprintModule(context, logger);
            // On API 23 exactly, a device whose Marshmallow module sees no hardware falls back to
            // Spass. Above 23 the Marshmallow module is offered even without hardware, and
            // setModule then drops it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && !mod.isHardwarePresent()) {

                loadSpassModule(context, logger);
            } else {

                setModule(mod);
            }
        }
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintModule current = module;
        return current != null && current.hasFingerprintRegistered();
    }

    public boolean isHardwarePresent() {
        FingerprintModule current = module;
        return current != null && current.isHardwarePresent();
    }

    public void setModule(FingerprintModule module) {
        // A null module is ignored. A module whose tag equals the current one's is also ignored,
        // so it cannot replace the active module.
        if (module != null && (this.module == null || module.tag() != this.module.tag())) {
            // Modules without hardware are never stored, so module stays null on such devices.
            if (module.isHardwarePresent()) {

                this.module = module;
            }
        }
    }

    public void authenticate(AuthCallback authCallback, Fingerprint.RetryPolicy retryPolicy) {
        FingerprintModule current = module;
        if (current == null || !current.isHardwarePresent()) {
            // The failure is reported on the caller's thread with the hardware message, or with
            // null if init never stored a context.
            authCallback.onFailure(FingerprintError.NO_HARDWARE, true, getString(R.string.fingerprint_error_hw_not_available), 0, 0);
        } else if (module.hasFingerprintRegistered()) {

            // Each authentication gets a new signal, which replaces the previous reference.
            cancellationSignal.set(new CancellationSignal());
            module.authenticate(cancellationSignal.get(), authCallback, retryPolicy);
        } else {
            authCallback.onFailure(FingerprintError.NO_FINGERPRINTS_REGISTERED, true, getString(R.string.fingerprint_not_recognized), 0, 0);
        }
    }

    private String getString(int resId) {
        Context current = this.context;
        // Returns null instead of throwing when init has not stored a context.
        return current == null ? null : current.getString(resId);
    }
}
