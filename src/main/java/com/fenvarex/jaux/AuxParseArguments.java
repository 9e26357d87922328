/*
 * Reads named options from a command-line array. Each element is compared, ignoring case and one
 * leading dash, against the attribute name, and the element after the first match is taken as the
 * value. Typed methods convert that text with the matching wrapper parse method and either fall
 * back to a default or return an Optional that is empty when no value was found. Text that is not
 * a valid number makes the numeric parsers throw NumberFormatException.
 */
package com.fenvarex.jaux;

import java.util.Optional;

public class AuxParseArguments {

    /**
     * Example: args {"-Port","8080"} with attribute "port" gives "8080". The first match wins. A
     * match in the last position gives null. Only one dash is stripped, so "--port" does not match
     * "port". Any element can match, values included. pAttribute must be non-null whenever pArgs
     * has elements.
     */
    private static String commonParse( String[] pArgs, String pAttribute )
    {
        if (pArgs == null) {
            return null;
        }
        for( int i = 0; i < pArgs.length; i++) {
            String tCommand = pArgs[i].startsWith("-") ? pArgs[i].substring( 1 ) : pArgs[i];
            String tAttr = pAttribute.startsWith("-") ? pAttribute.substring( 1 ) : pAttribute;
            if (tCommand.compareToIgnoreCase( tAttr ) == 0) {
                return (i + 1 < pArgs.length) ? pArgs[i+1] : null;
            }
        }
        return null;
    }

    /**
    * Parse attribute String value overloaded
    * @return the default if not found
    **/
    public static String parse( String[] pArgs, String pAttribute, String pDefault )
    {
        String tValue = commonParse( pArgs, pAttribute );
        // The default is used only when no value was found. With a null default the result is
        // null.
        if ((tValue == null) && (pDefault != null)) {
            return pDefault;
        }
        return tValue;
    }

    public static Optional<String> parse( String[] pArgs, String pAttribute ) {
        String tValue = commonParse( pArgs, pAttribute );
        return Optional.ofNullable( tValue );
    }

    /**
    *   Parse attribute boolean value overloaded
    *   @return the default if not found
    **/
    public static boolean parseBoolean( String[] pArgs, String pAttribute, Boolean pDefault )
    {
        // Boolean.parseBoolean returns true only for "true" in any case. Any other text, or no
        // value with a null default, gives false.
        String tValue = commonParse( pArgs, pAttribute );
        if ((tValue == null) && (pDefault != null)) {
            return pDefault;
        }
        return Boolean.parseBoolean( tValue );
    }

    public static Optional<Boolean> parseBoolean( String[] pArgs, String pAttribute ) {

        String tValue = commonParse( pArgs, pAttribute );

        if (tValue != null) {
            // A value is present whenever the option has a following element, and any text other
            // than "true" yields false.
            return Optional.ofNullable( Boolean.parseBoolean( tValue ));
        } else {
            return Optional.ofNullable( null );
        }
    }

    /**
    *   Parse attribute long value overloaded
    *   @return the default if not found
    **/
    public static long parseBoolean( String[] pArgs, String pAttribute, Long pDefault )
    {
        // This overload returns a long. If no value is found and the default is null,
        // Long.parseLong(null) throws NumberFormatException.
        String tValue = commonParse( pArgs, pAttribute );
        if ((tValue == null) && (pDefault != null)) {
            return pDefault;
        }
        return Long.parseLong( tValue );
    }

    public static Optional<Long> parseLong( String[] pArgs, String pAttribute ) {

        String tValue = commonParse( pArgs, pAttribute );

        if (tValue != null) {
            return Optional.ofNullable( Long.parseLong( tValue ));
        } else {
            return Optional.ofNullable( null );
        }
    }



    /**
    *   Parse attribute long value overloaded
    *   @return the default if not found
    **/
    public static long parseLong( String[] pArgs, String pAttribute,Long pDefault ) {
        // If no value is found and pDefault is null, unboxing the default throws
        // NullPointerException.
        String tValue = commonParse( pArgs, pAttribute );
        if (tValue != null) {
            return  Long.parseLong( tValue );
        } else {
            return pDefault;
        }
    }


    /**
    *   Parse attribute int value overloaded
    *   @return the default if not found
    **/
    public static int parseInt( String[] pArgs, String pAttribute, Integer pDefault )
    {
        // If no value is found and the default is null, Integer.parseInt(null) throws
        // NumberFormatException.
        String tValue = commonParse( pArgs, pAttribute );
        if ((tValue == null) && (pDefault != null)) {
            return pDefault;
        }
        return Integer.parseInt( tValue );
    }


    public static Optional<Integer> parseInt( String[] pArgs, String pAttribute ) {
        String tValue = commonParse( pArgs, pAttribute );

        if (tValue != null) {
            return Optional.ofNullable( Integer.parseInt( tValue ));
        } else {
            return Optional.ofNullable( null );
        }
    }


    /**
    *   Parse attribute double value overloaded
    *   @return the default if not found
    **/
    public static double parseDouble( String[] pArgs, String pAttribute, Double pDefault )
    {
        // If no value is found and the default is null, Double.parseDouble(null) throws
        // NullPointerException.
        String tValue = commonParse( pArgs, pAttribute );
        if ((tValue == null) && (pDefault != null)) {
            return pDefault;
        }
        return Double.parseDouble( tValue );
    }


    public static Optional<Double> parseDouble( String[] pArgs, String pAttribute ) {
        String tValue = commonParse( pArgs, pAttribute );
        if (tValue != null) {
            return Optional.ofNullable( Double.parseDouble( tValue ));
        } else {
            return Optional.ofNullable( null );
        }
    }


}
