/*
 * Event posted on EventBus when the update-profile screen is destroyed: the uploaded avatar file
 * path, or null when none was uploaded, and a flag saying whether profile info changed.
 */
package com.draralor.activity.user.info;

public class UserInfoChangedEvent {
    private String avatarPath;
    private boolean changed;

    public String getAvatarPath() {
        return avatarPath;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
