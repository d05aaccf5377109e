/*
 * Keeps the user's notification toggles and popup type in memory, and combines the sound and
 * vibrate toggles with the device ringer mode. Each setter writes only its own field. The master
 * notificationsEnabled flag is not consulted by the other getters or by canRing and canVibrate, so
 * any combining is left to callers.
 */
package com.pelvomex.officemessenger.projectlib.notification;

import android.content.Context;
import android.media.AudioManager;

/**
 * Every toggle defaults to on, and popupType defaults to 0. canRing and canVibrate also check the
 * device's ringer mode as well as the stored toggle.
 */
public class NotificationSettings {

    private boolean notificationsEnabled = true;
    private boolean chatNotifyEnabled = true;

    private boolean messageNotifyEnabled = true;
    private boolean noticeNotifyEnabled = true;
    private boolean messageReadNotifyEnabled = true;

    /**
     * Besides its getter, only canRing reads this toggle. canVibrate looks at vibrateEnabled
     * alone, so sound and vibration are decided independently.
     */
    private boolean soundEnabled = true;

    private boolean vibrateEnabled = true;

    /**
     * Stored apart from popupType, so turning popups off leaves the chosen type intact.
     */
    private boolean popupEnabled = true;
    private int popupType = 0;

    public void setChatNotifyEnabled(boolean b) {
        this.chatNotifyEnabled = b;
    }

    public boolean isChatNotifyEnabled() {
        return chatNotifyEnabled;
    }

    public boolean isMessageNotifyEnabled() {
        return messageNotifyEnabled;
    }

    public void setNotificationsEnabled(boolean b) {
        this.notificationsEnabled = b;
    }


    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isNoticeNotifyEnabled() {
        return noticeNotifyEnabled;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }


    /**
     * True only when sound is enabled here and the ringer mode is NORMAL. Vibrate mode, silent
     * mode or a missing audio service all give false.
     */
    public boolean canRing(final Context context) {
        if (!isSoundEnabled()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void setMessageNotifyEnabled(boolean b) {
        this.messageNotifyEnabled = b;
    }



    public void setMessageReadNotifyEnabled(boolean b) {
        this.messageReadNotifyEnabled = b;
    }


    public boolean isMessageReadNotifyEnabled() {
        return messageReadNotifyEnabled;
    }

    public void setNoticeNotifyEnabled(boolean b) {
        this.noticeNotifyEnabled = b;
    }

    public void setPopupEnabled(boolean b) {
        this.popupEnabled = b;
    }

    public void setSoundEnabled(boolean b) {
        this.soundEnabled = b;
    }

    public void setVibrateEnabled(boolean b) {
        this.vibrateEnabled = b;
    }

    /**
     * True when vibration is enabled here and the ringer mode is anything but SILENT, so both
     * NORMAL and VIBRATE modes allow it; a missing audio service gives false. Unlike in canRing,
     * normal ring mode does not block this.
     */
    public boolean canVibrate(final Context context) {
        if (!isVibrateEnabled()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With the toggle on, VIBRATE mode gives true here but false from canRing, while SILENT
        // gives false from both.
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public int getPopupType() {
        return popupType;
    }

    /**
     * Not checked against the known popup types.
     */
    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

}
