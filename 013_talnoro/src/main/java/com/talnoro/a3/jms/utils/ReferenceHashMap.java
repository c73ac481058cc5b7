/*
 * Implements a Map that counts how often each key has been put and keeps the key until it has been
 * removed as many times. Entries live in a list searched linearly with equals. Every operation
 * locks that list, so put and remove can check for a key and then update it without another thread
 * interleaving. The key, value and entry views are copies taken under the lock, and size counts
 * distinct keys, not references.
 */
package com.talnoro.a3.jms.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The only differnece between the ReferenceHashMap and HashMap is that 
 * the ReferenceHashMap will book keep the number of 'put' actions relative
 * to the number of 'remove' actions.
 * 
 * If a string is 'put' 4 times and only removed 3 times, the string will
 * still reside in the Map (while the count >= 1).
 * 
 */
public class ReferenceHashMap implements Map {

    /**
     *  we store entries in a plain list : lookups are linear.
     */ 
    private final ArrayList m_entries = new ArrayList();
    
    /**
     * Clear this map.
     */
    public void clear() {
        // Drops every entry regardless of its reference count.
        synchronized (m_entries) {
            m_entries.clear();
        }
    }
    
    /**
     * Check if this map contains a particular key.
     */
    public boolean containsKey(Object key) {
        synchronized (m_entries) {
            for (int i = 0; i < m_entries.size(); i++) {
                HashMapEntry he = (HashMapEntry) m_entries.get(i);
                if (he.getKey().equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Check if this map contains a value.
     */
    public boolean containsValue(Object value) {
        synchronized (m_entries) {
            for (int i = 0; i < m_entries.size(); i++) {
                HashMapEntry he = (HashMapEntry) m_entries.get(i);
                if (he.getValue().equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    public Set entrySet() {
        synchronized (m_entries) {
            // The set holds the live entry objects, so setValue on one changes the map.
            // HashMapEntry does not override equals or hashCode, so the HashSet tells entries
            // apart by identity.
            Set entries = new HashSet();
            for (int i = 0; i < m_entries.size(); i++) {
                Map.Entry helper = (Map.Entry) m_entries.get(i);
                entries.add(helper);
            }
            return entries;
        }
    }
    
    /**
     * Is this map empty.
     */
    public boolean isEmpty() {
        synchronized (m_entries) {
            return m_entries.size() == 0;
        }        
    }

    /**
     * Get the set of keys as a Set.
     */
    public Set keySet() {
        synchronized (m_entries) {
            // Keys are copied into a new HashSet, so later changes to the map do not show in the
            // returned set, and removing from the set leaves the map untouched.
            Set keys = new HashSet();
            for (int i = 0; i < m_entries.size(); i++) {
                HashMapEntry he = (HashMapEntry) m_entries.get(i);
                keys.add(he.getKey());
            }
            return keys;
        }        
    }

    /**
     * Get the values as a Collection
     * @return Collection
     */
    public Collection values() {
        synchronized (m_entries) {
            List values = new ArrayList();
            for (int i = 0; i < m_entries.size(); i++) {
                HashMapEntry he = (HashMapEntry) m_entries.get(i);
                values.add(he.getValue());
            }
            return values;
        }        
    }    
    
    /**
     * Return the size of this map.
     * @return the size
     */
    public int size() {
        synchronized (m_entries) {
            // Counts distinct keys; a key put three times still adds only one.
            return m_entries.size();
        }        
    }

    /**
     * Put an object in this map. A null value is not possible.
     */
    public Object put(Object key, Object value) {
        synchronized (m_entries) {
            // Putting an existing key only raises its count and returns the stored value; the new
            // value is discarded. The nested containsKey and X_get calls take the same lock again,
            // which Java allows because monitors are reentrant.
            if (this.containsKey(key)) {
                HashMapEntry he = X_get(key);
                he.setReferences(he.getReferences() + 1);
                return he.getValue();
            } else {
                // A new key starts with a reference count of 1, and the method returns null as
                // Map.put does for an absent key.
                m_entries.add(new HashMapEntry(key, value));                
                return null;
            }
        }
    }

    /**
     * Remove an object.
     * @return the object removed.
     */
    public Object remove(Object key) {
        synchronized (m_entries) {
            if (containsKey(key)) {
                HashMapEntry he = X_get(key);
                // Only the last reference removes the entry: after four puts and three removes the
                // count is 1 and get still finds the value. The value is returned in both
                // branches, so a non-null result does not mean the key is gone.
                if (he.getReferences() == 1) {
                    m_entries.remove(he);
                } else {
                    he.setReferences(he.getReferences() - 1);
                }
                return he.getValue();
            }
            return null;
        }
    }

    public void putAll(Map t) {
        // Bulk insertion is not supported and always throws.
        throw new UnsupportedOperationException();  
    }
    
    
    /**
     * Get an object from this map.
     */
    public Object get(Object key) {
        synchronized (m_entries) {
            for (int i = 0; i < m_entries.size(); i++) {
                HashMapEntry he = (HashMapEntry) m_entries.get(i);
                if (he.getKey().equals(key)) {
                    return he.getValue();
                }
            }
            return null;
        }
    }


    /**
     * Returns the HashMapEntry according to the key.
     */
    private HashMapEntry X_get(Object key) {
        // Returns the entry rather than its value, so put and remove can change its reference
        // count; returns null when the key is absent.
        synchronized (m_entries) {
            for (int i = 0; i < m_entries.size(); i++) {
                HashMapEntry he = (HashMapEntry) m_entries.get(i);
                if (he.getKey().equals(key)) {
                    return he;
                }
            }
            return null;
        }
    }
    
    /**
     * This is a non-static inner class, so each entry also holds a reference to its enclosing map.
     */
    private class HashMapEntry implements Map.Entry {
        private Object m_key;
        private Object m_value;
        /**
         * Starts at 1 on the first put. put adds one and remove subtracts one, until a remove at 1
         * deletes the entry instead.
         */
        private int m_references = 1;
        
        public HashMapEntry(Object key, Object value) {
            m_key = key;
            m_value = value;
        }
        public Object getKey() {
            return m_key;
        }
        public int getReferences() {
            return m_references;
        }
        public Object getValue() {
            return m_value;
        }
        public void setReferences(int references) {
            m_references = references;
        }
        public Object setValue(Object value) {
            Object oldVal = m_value;
            m_value = value;
            return oldVal;
        }
    }
}
