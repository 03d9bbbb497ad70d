package com.lanravo.model.events;

/**
 * Posted when the balance footer has to be redrawn.
 */
public class FooterUpdateEvent {
}
