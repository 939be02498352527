package com.example.administrator.feituapp.bean;

/**
 * EventBus message carrying the phone number from the number screen to the password screen.
 */
public class PhoneBean {

    /**
     * Set only in the constructor; there is no setter.
     */
    private String phoneNumber;

    public PhoneBean(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
