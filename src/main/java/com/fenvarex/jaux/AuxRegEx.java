/*
 * Holds one compiled pattern together with the matcher from the last match(String) call. The
 * no-argument methods and the group getters act on that stored matcher, and they return false,
 * null or empty until match(String) has run. Typed getters parse a group's text and throw the
 * wrapper's parse exception for text that does not fit. The static methods compile the pattern on
 * each call and keep no state.
 */
package com.fenvarex.jaux;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuxRegEx {

    Pattern             mPattern;
    Matcher             mMatcher;

    public AuxRegEx( String pPattern ) {
        mPattern = Pattern.compile( pPattern );
        mMatcher = null;
    }

    /**
     * matches() needs the whole string to fit the pattern. Every call replaces the stored matcher.
     */
    public boolean match( String pString ) {
        mMatcher = mPattern.matcher( pString );
        return mMatcher.matches();
    }

    public boolean match() {
        if (mMatcher == null) {
            return false;
        }
        return mMatcher.matches();
    }

    public boolean find() {
        if (mMatcher == null) {
            return false;
        }
        return mMatcher.find();
    }

    /**
     * Group numbers above groupCount give null. Matcher.group still throws if the last match
     * attempt failed. Example: pattern "(\\d+)-(\\d+)" matched against "3-4" gives
     * getGroupInteger(2) = 4.
     */
    public String getGroup( int i ) {
        if (mMatcher == null) {
            return null;
        }
        if (mMatcher.groupCount() < i) {
            return null;
        }
        return mMatcher.group( i );
    }

    /**
     * A group that took no part in the match also yields empty.
     */
    public Optional<String> getGroupString( int i ) {
        return Optional.ofNullable( getGroup( i ) );
    }

    public Optional<Integer> getGroupInteger( int i ) {
        String tValue = getGroup( i );
        return (tValue == null) ? Optional.ofNullable( null ) : Optional.ofNullable( Integer.parseInt( tValue ));
    }

    public Optional<Double> getGroupDouble( int i ) {
        String tValue = getGroup( i );
        return (tValue == null) ? Optional.ofNullable( null ) : Optional.ofNullable( Double.parseDouble( tValue ));
    }

    public Optional<Boolean> getGroupBoolean( int i ) {
        String tValue = getGroup( i );
        return (tValue == null) ? Optional.ofNullable( null ) : Optional.ofNullable( Boolean.parseBoolean( tValue ));
    }


    public Optional<Long> getGroupLong( int i ) {
        String tValue = getGroup( i );
        return (tValue == null) ? Optional.ofNullable( null ) : Optional.ofNullable( Long.parseLong( tValue ));
    }



    /**
     * Compiles the pattern on every call. An instance keeps the compiled pattern for reuse.
     */
    public static boolean match( String pPattern, String pString ) {
        Pattern tPattern = Pattern.compile( pPattern );
        Matcher tMatcher = tPattern.matcher( pString );
        return tMatcher.matches();
    }

    public static boolean find( String pPattern, String pString ) {
        Pattern tPattern = Pattern.compile( pPattern );
        Matcher tMatcher = tPattern.matcher( pString );
        return tMatcher.find();
    }
}
