/*
 * Wraps a string list in a nested event class that stores and returns the same list reference.
 */
package com.draralor.bean.user;

import java.util.List;

public class ProvinceEvent {
    public static class ProvinceListEvent {
        private List<String> items;

        public ProvinceListEvent(List<String> items) {
            this.items = items;
        }

        public List<String> getItems() {
            return items;
        }
    }
}
