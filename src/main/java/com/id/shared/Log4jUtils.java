package com.id.shared;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.OptionConverter;

/**
 *
 * <p>Titel: Log4jUtils</p>
 * <p>Beschreibung: Hilfsklasse, um bei Bedarf zur Laufzeit Loggings zu
 * aktivieren oder die Konfiguration zu ändern</p>
 *
 */
public class Log4jUtils {


    public final static String LOG4J_PROPERTIES = "log4j.properties";
    /**
     * %C and %L look up the caller class and line for every event, which makes this the most
     * expensive of the three patterns.
     */
    public final static String LONG_LOG_PATTERN = "%d %5p (%C.java:%L) - %m%n";
    public final static String MEDIUM_LOG_PATTERN = "%d %5p - %m%n";
    /**
     * The short pattern has no timestamp.
     */
    public final static String SHORT_LOG_PATTERN = "%5p %m%n";


    /**
     *
     * Flag, ob log4j bereits konfiguriert wurde oder nicht.
     */
    private static boolean configured = false;

    /**
     *
     * @return Flag, ob der Logger bereits konfiguriert wurde oder nicht.
     */
    public static boolean isConfigured() {
        return configured;
    }

    /**
     *
     * @param filename String Name der Konfigurationsdatei
     */
    public static void configure(String filename) {

        PropertyConfigurator.configure(filename);
        // The flag is set whatever happened to the file, so a later configure() call will skip the
        // default file.
        configured = true;

    }

    public static void configure() {
        if (isConfigured()) {
            return;
        }

        // The relative file name is resolved against the working directory, not the classpath. If
        // the file is absent, nothing is configured and the flag stays false.
        if (new File(LOG4J_PROPERTIES).exists()) {
            configure(LOG4J_PROPERTIES);
            Logger log = Logger.getLogger("com.id.shared.Log4jUtils");
            
            log.info("-------------------------------------------------------------------------");
            log.info("");
            log.info("Logging aktiviert. Konfigurationsdatei: " + LOG4J_PROPERTIES);
            log.info("");
            log.info("-------------------------------------------------------------------------");
        }
    }

    /**
     *
     * @param appenderName Name des neuen Appenders
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     * @param filename String
     */
    public static void addFileAppender(String appenderName, final String loggerName, String level,
            String pattern,
            String filename) {
        addFileAppender(appenderName, loggerName, level, pattern, filename, false);
    }


    /**
     *
     * @param appenderName Name des neuen Appenders
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     * @param filename String
     * @param additive boolean
     */
    public static void addFileAppender(String appenderName, final String loggerName, String level,
            String pattern,
            String filename, boolean additive) {

        addFileAppender(appenderName, loggerName, level, pattern, filename, additive,
                false);
    }


    /**
     *
     * @param appenderName Name des neuen Appenders
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     * @param file String
     * @param additive boolean
     * @param append boolean
     */
    public static void addFileAppender(String appenderName, final String loggerName, String level,
            String pattern,
            String file, boolean additive, boolean append) {

        Properties property = new Properties();

        property.put("log4j.logger." + loggerName, level + ", " + appenderName);
        // With additivity false, events stop at this logger and do not also reach the appenders of
        // parent loggers such as root.
        property.put("log4j.additivity." + loggerName, (additive ? "true" : "false"));

        property.put("log4j.appender." + appenderName, "org.apache.log4j.FileAppender");
        property.put("log4j.appender." + appenderName + ".File", file);
        // With append false, an existing file is truncated when the appender opens it.
        property.put("log4j.appender." + appenderName + ".Append", (append ? "true" : "false"));
        // The threshold equals the logger level, so the appender drops anything below that level.
        property.put("log4j.appender." + appenderName + ".Threshold", level);
        property.put("log4j.appender." + appenderName + ".layout", "org.apache.log4j.PatternLayout");
        property.put("log4j.appender." + appenderName + ".layout.ConversionPattern", pattern);

        // The properties built above are applied on top of the running configuration. Loggers and
        // appenders that are not named here keep their settings.
        PropertyConfigurator.configure(property);

    }



    /**
     *
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     * @param filename String
     *
     */
    public static void addFileAppender(String loggerName, String level,
                                       String pattern,
                                       String filename) {

        addFileAppender(loggerName, level, pattern, filename, false);
    }


    /**
     *
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     * @param filename String
     * @param additive boolean
     *
     */
    public static void addFileAppender(String loggerName, String level,  String pattern, String filename, boolean additive) {

        // The appender name is the current time in milliseconds, so two calls within the same
        // millisecond produce the same name and define the same appender twice.
        String appenderName = String.valueOf(System.currentTimeMillis());
        addFileAppender(appenderName, loggerName, level, pattern, filename, additive);
    }



    /**
     *
     * @param appenderName Name des neuen Appenders
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     */
    public static void addConsoleAppender(String appenderName, final String loggerName,
            final String level,
            String pattern) {
        Properties property = new Properties();

        property.put("log4j.logger." + loggerName, level + ", " + appenderName);
        // Console appenders are always non-additive, so the events are not also printed by the
        // parent loggers' appenders.
        property.put("log4j.additivity." + loggerName, "false");

        property.put("log4j.appender." + appenderName, "org.apache.log4j.ConsoleAppender");
        property.put("log4j.appender." + appenderName + ".Threshold", level);
        property.put("log4j.appender." + appenderName + ".layout", "org.apache.log4j.PatternLayout");
        property.put("log4j.appender." + appenderName + ".layout.ConversionPattern", pattern);

        PropertyConfigurator.configure(property);
    }




    /**
     *
     * @param loggerName Logger, der den Appender benutzen soll
     * @param level Loglevel des Appenders
     * @param pattern Logging-Pattern
     */
    public static void addConsoleAppender(final String loggerName, final String level,
            String pattern) {

        // The name is the current time in milliseconds, so two calls within the same millisecond
        // yield the same appender name.
        String appenderName = String.valueOf(System.currentTimeMillis());
        addConsoleAppender(appenderName, loggerName, level, pattern);

    }




    /**
     *
     * @param appenderName Name eines vorhandenen Appenders
     * @param level Loglevel des Appenders
     */
    public static void setThreshold(String appenderName, String level) {
        // The appender of that name on the root logger or on any current logger gets the level,
        // read as PropertyConfigurator reads a Threshold.
        Level threshold = OptionConverter.toLevel(level, Level.DEBUG);
        List loggers = Collections.list(LogManager.getCurrentLoggers());
        loggers.add(Logger.getRootLogger());
        for (Object logger : loggers) {
            Appender appender = ((Logger) logger).getAppender(appenderName);
            if (appender instanceof AppenderSkeleton) {
                ((AppenderSkeleton) appender).setThreshold(threshold);
            }
        }
    }

    public static void reset() {
        if (Logger.getRootLogger() != null) {
            // This clears all appenders and levels and the configured flag, so a later configure()
            // call loads log4j.properties again.
            LogManager.resetConfiguration();
            configured = false;
        }
    }

    public static void addRootConsoleAppender(String priority, String pattern) {
        // A priority string that is not recognised falls back to INFO.
        addRootConsoleAppender(Priority.toPriority(priority, Priority.INFO), pattern);
    }

    public static void addRootConsoleAppender(Priority priority, String pattern) {

        if (Logger.getRootLogger() != null) {
            PatternLayout layout = new PatternLayout(pattern);
            ConsoleAppender appender = new ConsoleAppender(layout);
            appender.setThreshold(priority);
            // The appender is added next to the existing ones, so every call attaches another
            // appender and repeated calls duplicate the output.
            Logger.getRootLogger().addAppender(appender);
        }
    }

    /**
     * Any IOException is returned, not thrown. Null means success, or that no root logger was
     * found.
     */
    public static Exception addRootFileAppender(String priority, String pattern, String filename) {
        return addRootFileAppender(Priority.toPriority(priority, Priority.INFO), pattern, filename);
    }

    public static Exception addRootFileAppender(Priority priority, String pattern, String filename) {
        if (Logger.getRootLogger() != null) {

            PatternLayout layout = new PatternLayout(pattern);
            try {
                // The file is opened here, so an IOException surfaces at this point and no
                // appender is added.
                FileAppender appender = new FileAppender(layout, filename);
                appender.setThreshold(priority);
                Logger.getRootLogger().addAppender(appender);
            } catch (IOException ex) {
                return ex;
            }

        }
        return null;
    }

    public static Logger getNamedLogger(String name, Class logWithClassIfNotConfigured) {

        Logger logger = Logger.getLogger(name);

        // The fallback is also taken when the named logger has only inherited appenders, because
        // getAllAppenders lists only its own.
        if (logger == null || (!logger.getAllAppenders().hasMoreElements())) {
            logger = Logger.getLogger(logWithClassIfNotConfigured);
        }

        return logger;
    }

    /**
     * Loglevel für einen (zuvor definierten) Logger setzen bzw. ändern
     * 
     * @param className String Name der Klasse, für die logging aktiviert werden
     *        soll
     * @param level Level Loglevel
     */
    public static void setLogLevel(String className, Level level) {
        Logger logger = Logger.getLogger(className);
        if (logger != null) {
            logger.setLevel(level);
        }
    }

    /**
     * Loglevel eines (zuvor definierten) Loggers ermitteln
     * 
     * @param className String
     * @return Level
     */
    public static Level getLogLevel(String className) {
        Logger logger = Logger.getLogger(className);
        if (logger == null) {
            logger = Logger.getRootLogger();
        }
        // getLevel returns null when the logger inherits its level instead of having one set.
        return logger.getLevel();
    }

}
