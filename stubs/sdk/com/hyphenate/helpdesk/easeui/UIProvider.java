// Stand-in for the Hyphenate customer-service (helpdesk) SDK's UI kit, which no registry here
// serves: holds the provider the chat screen asks to fill each message's avatar and nickname.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

public class UIProvider {

    public interface UserProfileProvider {
        void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView);
    }

    private static final UIProvider INSTANCE = new UIProvider();

    private UserProfileProvider userProfileProvider;

    private UIProvider() {
    }

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(UserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }

    public UserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }
}
