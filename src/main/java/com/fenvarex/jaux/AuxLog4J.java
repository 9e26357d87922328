/*
 * Builds a Log4j2 configuration in code and installs it in place of the current one. Every call
 * sends output to standard output through a pattern layout, with the root logger at INFO. When a
 * file name is given, a second appender with the same layout writes to that file. A non-null
 * pattern passed to initialize is stored in the static field, so later calls that pass no pattern
 * reuse the last one given rather than the built-in default.
 */
package com.fenvarex.jaux;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class AuxLog4J {

    /**
     * Shared default layout pattern, overwritten by any initialize call that passes a non-null
     * pattern.
     */
    private static String cLogPattern = "%d{HH:mm:ss.SSS} %-5level (%t) %c{1} - %m%n";

    public static void initialize() {
        AuxLog4J.initialize( cLogPattern, null );
    }

    public static void initialize(String pLogPattern) {
        AuxLog4J.initialize( pLogPattern, null );
    }
    /**
     * Initialization
     *
     */
    public static void initialize(String pLogPattern, String pLogfilename ) {
         ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();

        // Turns off Log4j's own internal status messages while the configuration is built and
        // applied.
        builder.setStatusLevel( Level.OFF);
        builder.setConfigurationName("DefaultLogger");

        if (pLogPattern != null) {
            cLogPattern = pLogPattern;
        }
        // Console appender configuration
        AppenderComponentBuilder appenderBuilder = builder.newAppender("Console", "CONSOLE")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
        appenderBuilder.add( builder.newLayout("PatternLayout")
                .addAttribute("pattern",cLogPattern));
        // Only INFO and above pass the root logger; setLogLevel can change a named logger later.
        RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.INFO);
        rootLogger.add(builder.newAppenderRef("Console"));
        // The console appender is registered now because appenderBuilder is reassigned below for
        // the file appender.
        builder.add(appenderBuilder);

        if (pLogfilename != null) {
                LayoutComponentBuilder layoutBuilder =
                        builder.newLayout("PatternLayout")
                                .addAttribute("pattern", cLogPattern);
                // The file name is resolved once, here, so a run writes to one fixed file even if
                // the date pattern in it would later yield another value.
                appenderBuilder = builder.newAppender("LogToFile", "FILE")
                        .addAttribute("fileName", getLogFilename( pLogfilename  ))
                        .add(layoutBuilder);
                builder.add(appenderBuilder);
                rootLogger.add(builder.newAppenderRef("LogToFile"));
        }
        // The root logger is added after the appenders that it references.
        builder.add( rootLogger );
        // Replaces the active configuration, so loggers obtained earlier also switch to the new
        // appenders.
        Configurator.reconfigure( builder.build() );
    }

    /**
     * Turns "#datetime#" into "%d{yyyy-MM-dd_HHmmss}", then swaps the first "%d{...}" for the
     * current time formatted with SimpleDateFormat. For example "app_#datetime#.log" becomes
     * "app_" plus the formatted time plus ".log". The ".+" in the regex is greedy, so the match
     * runs to the last "}" in the name.
     */
    private static String getLogFilename( String pFilenamePattern ) {

        // Check for known overloading
        if (pFilenamePattern.contains("#datetime#")) {
            pFilenamePattern = pFilenamePattern.replace("#datetime#", "%d{yyyy-MM-dd_HHmmss}");
        }
        Pattern tDateTimePattern = Pattern.compile("%d\\{.+\\}");
        Matcher m = tDateTimePattern.matcher( pFilenamePattern );

        if (m.find()) {
            // start+3 skips the "%d{" and end-1 drops the closing "}", leaving only the date
            // format.
            String tDateTimePatternStr = pFilenamePattern.substring( m.start() + 3, m.end() - 1);
            SimpleDateFormat tSDF = new SimpleDateFormat( tDateTimePatternStr );
            return pFilenamePattern.substring(0,m.start()) + tSDF.format( System.currentTimeMillis()) + pFilenamePattern.substring( m.end());
        } else {
            return pFilenamePattern;
        }
    }

    /**
     * The level is set by logger name, so it applies to the matching entry in the active
     * configuration.
     */
    public static void setLogLevel( Logger pLogger, Level pLevel) {
        Configurator.setLevel(pLogger.getName(), pLevel);
    }

}
