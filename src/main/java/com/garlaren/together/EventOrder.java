/*
 * Filters event ids shaped sender:number, accepting one only when its number is greater than the
 * last accepted number from that sender; empty ids always pass and malformed ones never do.
 */
package com.garlaren.together;

import java.util.LinkedHashMap;

final class EventOrder {
    private final LinkedHashMap<String, Long> epochs = new LinkedHashMap<>();

    boolean accept(String eventId) {
        if (eventId.isEmpty()) return true;
        int separator = eventId.lastIndexOf(':');
        if (separator < 1) return false;
        try {
            String sender = eventId.substring(0, separator);
            long epoch = Long.parseLong(eventId.substring(separator + 1));
            long seen = epochs.getOrDefault(sender, 0L);
            if (epoch <= seen) return false;
            epochs.put(sender, epoch);
            while (epochs.size() > 8) epochs.remove(epochs.keySet().iterator().next());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
