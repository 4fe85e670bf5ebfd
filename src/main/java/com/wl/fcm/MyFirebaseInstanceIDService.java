/*
 * When Firebase Cloud Messaging issues a new registration token, the token is stored through
 * AddressRepository and then written into the current Parse installation under the "GCMSenderId"
 * key, which is saved in the background.
 */
package com.wl.fcm;

import app.cart.AddressRepository;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AddressRepository.setPushToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        ParseObject installation = ParseInstallation.getCurrentInstallation();
        installation.put("GCMSenderId", token);
        installation.saveInBackground();
        System.out.println("sendRegistrationToServer: " + token);
    }
}
