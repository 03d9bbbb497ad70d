/*
 * Wraps one address-book contact and turns it into React Native bridge values. The createContact
 * factory passes each input through a private setter that replaces a null string with "" and a
 * null array with a one-element array holding "". asWritableMap then copies the fields into a
 * bridge map, and asWritableArray applies that to every contact in a list.
 */
package com.lanravo.model;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;

/**
 * The class declares no constructor, so the implicit public one can leave every field null;
 * asWritableMap guards against that.
 */
public class Contact {

    private String fullName;
    private String firstName;
    private String lastName;
    private String[] phoneNumbers;
    private String[] emails;
    private String contactId;

    /**
     * The arrays passed in are stored by reference, not copied, so later changes to them also
     * change this contact.
     */
    public static Contact createContact(String fullName, String firstName, String lastName, String[] phoneNumbers, String[] emails, String contactId) {
        Contact contact = new Contact();

        contact.setFullName(fullName);
        contact.setFirstName(firstName);
        contact.setLastName(lastName);
        contact.setPhoneNumbers(phoneNumbers);
        contact.setEmails(emails);
        contact.setContactId(contactId);

        return contact;
    }

    private void setFullName(String fullName) {
        if (fullName != null) {
            this.fullName = fullName;
        } else {
            this.fullName = "";
        }
    }

    private void setFirstName(String firstName) {
        if (firstName != null) {
            this.firstName = firstName;
        } else {
            this.firstName = "";
        }
    }

    private void setLastName(String lastName) {
        if (lastName != null) {
            this.lastName = lastName;
        } else {
            this.lastName = "";
        }
    }

    /**
     * A null input becomes {""}, which asWritableMap sends as [""] (one empty string), not as an
     * empty array.
     */
    private void setPhoneNumbers(String[] phoneNumbers) {
        if (phoneNumbers != null) {
            this.phoneNumbers = phoneNumbers;
        } else {
            this.phoneNumbers = new String[]{""};
        }
    }

    private void setEmails(String[] emails) {
        if (emails != null) {
            this.emails = emails;
        } else {
            this.emails = new String[]{""};
        }
    }

    private void setContactId(String contactId) {
        if (contactId != null) {
            this.contactId = contactId;
        } else {
            this.contactId = "";
        }
    }

    public String getFullName() { return this.fullName; }
    public String getFirstName() { return this.firstName; }
    public String getLastName() { return this.lastName; }
    /**
     * Returns the stored array itself, so a caller that writes into it changes this contact.
     */
    public String[] getPhoneNumbers() { return this.phoneNumbers; }
    public String[] getEmails() { return this.emails; }
    public String getContactId() { return this.contactId; }

    /**
     * The key names are fixed strings that the JavaScript side reads by name. Each string falls
     * back to "" again here because a contact built with new Contact() never went through the
     * setters.
     */
    public WritableMap asWritableMap() {
        WritableMap contactData = new WritableNativeMap();

        contactData.putString("full_name", (this.fullName != null) ? this.fullName : "");
        contactData.putString("first_name", (this.firstName != null) ? this.firstName : "");
        contactData.putString("last_name", (this.lastName != null) ? this.lastName: "");
        contactData.putString("contact_id", (this.contactId != null) ? this.contactId : "");

        // The array keys are added only when the array is non-null, which is always true after
        // createContact. Null elements are dropped, so {"555", null} becomes ["555"].
        if(this.phoneNumbers != null) {
            WritableArray phoneNumbersWrapper = new WritableNativeArray();
            for(String phoneNumber : this.phoneNumbers) {
                if (phoneNumber != null) {
                    phoneNumbersWrapper.pushString(phoneNumber);
                }
            }
            contactData.putArray("phone_numbers", phoneNumbersWrapper);
        }

        if (this.emails != null) {
            WritableArray emailsWrapper = new WritableNativeArray();
            for(String email : this.emails) {
                if(email != null) {
                    emailsWrapper.pushString(email);
                }
            }
            contactData.putArray("emails", emailsWrapper);
        }

        return contactData;
    }

    /**
     * Keeps the list order; the list and each of its elements must be non-null, or a
     * NullPointerException is thrown.
     */
    public static WritableArray asWritableArray(ArrayList<Contact> contacts) {
        WritableArray contactsList = new WritableNativeArray();

        for (Contact contact : contacts) {
            contactsList.pushMap(contact.asWritableMap());
        }

        return contactsList;
    }

}
