package com.lanravo.model.events;

/**
 * Posted when the stored user has changed.
 */
public class UserUpdateEvent {
}
