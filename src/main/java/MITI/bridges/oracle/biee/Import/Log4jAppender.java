/*
 * Adapts log4j events to the bridge logger. The constructor starts the appender so that it accepts
 * events at once. append maps each event's level onto one of four MIRLogger levels, then forwards
 * the formatted message and any throwable.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.util.log.MIRLogger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Hands the log4j events of the web service libraries to the bridge logger.
 */
public class Log4jAppender extends AbstractAppender
{
    private final MIRLogger logger;

    public Log4jAppender(MIRLogger logger)
    {
        // Takes no filter and no layout, and passes true for ignoreExceptions, so errors raised
        // while appending are not propagated to the logging caller.
        super("MIRLogger", null, null, true, Property.EMPTY_ARRAY);
        this.logger = logger;
        start();
    }

    @Override
    public void append(LogEvent event)
    {
        Level level = event.getLevel();
        int mirLevel = MIRLogger.DEBUG;
        // isMoreSpecificThan is true for the same or more severe levels. So FATAL and ERROR give
        // ERROR, WARN gives WARNING and INFO gives INFO, while DEBUG and TRACE keep the DEBUG
        // default.
        if (level.isMoreSpecificThan(Level.ERROR)) {
            mirLevel = MIRLogger.ERROR;
        } else if (level.isMoreSpecificThan(Level.WARN)) {
            mirLevel = MIRLogger.WARNING;
        } else if (level.isMoreSpecificThan(Level.INFO)) {
            mirLevel = MIRLogger.INFO;
        }
        this.logger.log(mirLevel, event.getMessage().getFormattedMessage(), event.getThrown());
    }
}
