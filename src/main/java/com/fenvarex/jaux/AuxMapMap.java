/*
 * Keeps a two-level map in which the first key selects an inner map and the second key selects the
 * value. The outer map is a HashMap, and each inner map is a LinkedHashMap that keeps its second
 * keys in insertion order. put and putAll(key, map) create an inner map on first use. remove and
 * clear(key) leave the inner map in place even when it is empty, so size() and containsKey(key)
 * still count that first key. Most parameters are typed Object and are cast to the generic types
 * without a check.
 */
package com.fenvarex.jaux;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AuxMapMap<K1,K2,V> {


    /**
     * Iteration over first keys has no set order. Each inner map keeps its entries in insertion
     * order.
     */
    private Map<K1,LinkedHashMap<K2,V>>   mMap;




    /**
     * Construct an empty map with the specified initial
     * capacity and the default load factor (0.75).
     *
     * @param pSize the initial capacity
     * @throws IllegalArgumentException if the initial capacity is negative
     */
    public AuxMapMap( int pSize ) {

        // HashMap rejects a negative capacity with IllegalArgumentException.
        mMap = new HashMap<>( pSize );
    }

    /**
    * Constructs an empty map with the default initial capacity
    * (16) and the default load factor (0.75).
    */
    public AuxMapMap() {
        this( 16 );
    }

    /**
     * Counts first keys only, including those whose inner map is empty, not the total number of
     * values.
     */
    public int size() {
        return mMap.size();
    }

    /**
     * Number of entries under one first key, or 0 if that key has no inner map.
     */
    public int size( K1 pKey ) {
        return (mMap.get( pKey) != null) ? mMap.get( pKey ).size() : 0;
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public boolean containsKey(Object pKey1) {
        return mMap.containsKey( pKey1);
    }


    public boolean containsKey( Object pKey1, Object pKey2) {
        Map<K2,V> tMap = mMap.get(pKey1);
        return (tMap == null) ? false : tMap.containsKey( pKey2 );
    }

    public boolean containsValue( K1 pKey, Object pValue ) {
        Map<K2,V> tMap = mMap.get( pKey );
        if (tMap == null) {
            return false;
        }
        return tMap.containsValue( pValue );
    }

    /**
     * Returns the whole inner map for the first key, not a single value.
     */
    public Object get( Object pKey) {
        return mMap.get( pKey );
    }

    public Object get( Object pKey1, Object pKey2) {
        Map<K2,V> tMap = mMap.get( pKey1 );
        return  (tMap == null) ? null :tMap.get( pKey2 );
    }



    /**
     * Reuses or creates the inner map, then puts it back under the first key. Returns the given
     * value, not the one it replaced. The casts are unchecked.
     */
    public Object put( Object pKey1, Object pKey2, Object pValue) {
        LinkedHashMap<K2,V> tMap = mMap.get( pKey1 );
        if (tMap == null) {
            tMap = new LinkedHashMap<K2,V>();
        }
        tMap.put( (K2) pKey2, (V) pValue );
        mMap.put( (K1) pKey1, tMap );
        return pValue;
    }




    /**
     * Removes only the inner entry. The first key stays even when its inner map becomes empty.
     */
    public  Object remove( Object pKey1, Object pKey2 ) {
        Map<K2,V> tMap = mMap.get( pKey1 );

        if (tMap == null) {
            return null;
        }
        return tMap.remove( pKey2 );
    }


    /**
     * Entries of m go straight into the outer map, so its values must be LinkedHashMap instances.
     * Each one replaces a whole inner map.
     */
    public void putAll( Map m ) {
        mMap.putAll( m );
    }


    /**
     * Merges m into the existing inner map instead of replacing it.
     */
    public void putAll( Object pKey1, Map m ) {
        LinkedHashMap<K2,V> tMap = mMap.get( pKey1 );
        if (tMap == null) {
            tMap = new LinkedHashMap<K2,V>();
        }
        tMap.putAll( m );
        mMap.put( (K1) pKey1,tMap  );

    }


    public void clear() {
        mMap.clear();
    }


    /**
     * Empties the inner map but keeps the first key.
     */
    public void clear( Object pKey1 ) {
        LinkedHashMap<K2,V> tMap = mMap.get( pKey1 );
        if (tMap != null) {
            tMap.clear();
        }
    }


    public Set keySet() {
        return mMap.keySet();
    }

    /**
     * Returns the inner map's live key view, or null if the first key is absent.
     */
    public Set keySet( Object pKey1 ) {
        LinkedHashMap<K2,V> tMap = mMap.get( pKey1 );
        if (tMap != null) {
            return tMap.keySet();
        } else {
            return null;
        }
    }

    public Collection values() {
        return mMap.values();
    }

    public Collection values( Object pKey1 ) {
        LinkedHashMap<K2,V> tMap = mMap.get( pKey1 );
        if (tMap != null) {
            return tMap.values();
        } else {
            return null;
        }
    }

    public Set<Map.Entry<K1, LinkedHashMap<K2,V>>> entrySet() {
        return mMap.entrySet();
    }

    /**
     * Returns the live entry view of one inner map, or null if the first key is absent.
     */
    public Set<Map.Entry<K2,V>> entrySet( K1 pKey1 ) {
        LinkedHashMap<K2,V> tMap = mMap.get( pKey1 );
        if (tMap != null) {
            return tMap.entrySet();
        } else {
            return null;
        }
    }

}
