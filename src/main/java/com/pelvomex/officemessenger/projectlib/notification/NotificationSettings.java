package com.pelvomex.officemessenger.projectlib.notification;

import android.content.Context;
import android.media.AudioManager;

/**
 * Every toggle defaults to on, and volume defaults to 0. canRing and canVibrate also check the
 * device's ringer mode as well as the stored toggle.
 */
public class NotificationSettings {

    private boolean alertEnabled = true;
    private boolean notifyEnabled = true;

    private boolean previewEnabled = true;
    private boolean badgeEnabled = true;
    private boolean lockScreenEnabled = true;

    private boolean ringEnabled = true;

    private boolean vibrateEnabled = true;

    private boolean soundEnabled = true;
    private int volume = 0;

    public void setNotifyEnabled(boolean b) {
        this.notifyEnabled = b;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setAlertEnabled(boolean b) {
        this.alertEnabled = b;
    }


    public boolean isAlertEnabled() {
        return alertEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isRingEnabled() {
        return ringEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }


    /**
     * True only when ringing is enabled here and the ringer mode is NORMAL. Vibrate mode, silent
     * mode or a missing audio service all give false.
     */
    public boolean canRing(final Context context) {
        if (!isRingEnabled()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void setPreviewEnabled(boolean b) {
        this.previewEnabled = b;
    }



    public void setLockScreenEnabled(boolean b) {
        this.lockScreenEnabled = b;
    }


    public boolean isLockScreenEnabled() {
        return lockScreenEnabled;
    }

    public void setBadgeEnabled(boolean b) {
        this.badgeEnabled = b;
    }

    public void setSoundEnabled(boolean b) {
        this.soundEnabled = b;
    }

    public void setRingEnabled(boolean b) {
        this.ringEnabled = b;
    }

    public void setVibrateEnabled(boolean b) {
        this.vibrateEnabled = b;
    }

    /**
     * Unlike canRing, this also allows vibrate mode. Only silent mode or a missing audio service
     * block it.
     */
    public boolean canVibrate(final Context context) {
        if (!isVibrateEnabled()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Not checked against any volume range.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

}
